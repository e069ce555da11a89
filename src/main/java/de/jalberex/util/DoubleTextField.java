package de.jalberex.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * DoubleTextField, a text field holding a double value
 * 
 * @see javax.swing.JTextField
 */
public class DoubleTextField extends JTextField implements ActionListener,
        DocumentListener {

    /** UID */
    private static final long serialVersionUID = 1L;

    /** the associated value */
    private double value;

    /**
     * create an empty DoubleTextField
     */
    public DoubleTextField() {
        super();
        // The document callbacks are all empty, so the text is parsed only on Enter (the action
        // event), and in the subclass on focus loss.
        this.getDocument().addDocumentListener(this);
        this.addActionListener(this);
    }

    /**
     * create a DoubleTextField connected with a size
     */
    public DoubleTextField(int columns) {
        super(columns);
        this.getDocument().addDocumentListener(this);
        this.addActionListener(this);
    }

    /**
     * create a DoubleTextField connected with a string
     */
    public DoubleTextField(String str) {
        super(str);
        this.getDocument().addDocumentListener(this);
        this.addActionListener(this);
    }

    /**
     * create a DoubleTextField connected with a string and a columm number
     */
    public DoubleTextField(String str, int columns) {
        super(str, columns);
        this.getDocument().addDocumentListener(this);
        this.addActionListener(this);
    }

    /**
     * create a DoubleTextField connected with a document, a string and a column
     * number
     */
    public DoubleTextField(Document doc, String str, int columns) {
        super(doc, str, columns);
        this.getDocument().addDocumentListener(this);
        this.addActionListener(this);
    }

    /**
     * ActionPerformed parses the text when the user hits return
     */
    public void actionPerformed(ActionEvent aev) {
        this.parse();
    } // actionPerformed(ActionEvent)

    /** DocumentListener implementation */
    public void changedUpdate(DocumentEvent evt) {
        // do nothing;
    }

    /** return the value currently stored in the DoubleTextField */
    public double getValue() {
        // Stays 0 until parse or setValue runs, even if the constructor was given other text.
        return value;
    }

    /** DocumentListener implementation */
    public void insertUpdate(DocumentEvent evt) {
        // do nothing;
    }

    /**
     * parse the input. If false, then the value is not set and the text is
     * selected.
     */
    protected void parse() {
        try {
            // On success the text is rewritten in Double.toString form, so "1e3" becomes "1000.0".
            // On failure the stored value is unchanged.
            this.setValue(Double.parseDouble(this.getText()));
        } catch (NumberFormatException nfe) {
            // select Text
            this.select(0, this.getText().length());
        }
    }

    /** DocumentListener implementation */
    public void removeUpdate(DocumentEvent evt) {
        // do nothing;
    }

    /** set the Textfield's value */
    public void setValue(double value) {
        double oldValue = this.value;
        this.value = value;
        // setText raises document events, but this field's own document handlers do nothing, so
        // they cause no parse loop.
        this.setText("" + value);
        // Listeners hear of the change only when the new value differs from the old one.
        this.firePropertyChange("value", oldValue, value);
    }
}
