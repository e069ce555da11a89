package de.jalberex.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * A text field that parses integers and issues property change
 * events.
 * <P>
 * If an invalid string is entered, the supplied value is selected.
 */

public class IntegerTextField
	extends JTextField
	implements ActionListener, DocumentListener {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts at 0 even when text is passed to a constructor, because that text is only parsed on
	 * Enter.
	 */
	private int value;

	/**
	 * Creates a new integer text field.
	 */
	public IntegerTextField() {
		// The document callbacks are empty, so only Enter triggers parsing.
		getDocument().addDocumentListener(this);
		addActionListener(this);
	}


	/**
	 * Creates a new integer text field.
	 * 
	 * @param columns int
	 */
	public IntegerTextField(int columns) {
		super(columns);
		getDocument().addDocumentListener(this);
		addActionListener(this);
	}

	/**
	 * Creates a new integer text field.
	 * 
	 * @param text String
	 */
	public IntegerTextField(String text) {
		super(text);
		getDocument().addDocumentListener(this);
		addActionListener(this);
	}

	/**
	 * Creates a new integer text field.
	 * 
	 * @param text String
	 * @param columns int
	 */
	public IntegerTextField(String text, int columns) {
		super(text, columns);
		getDocument().addDocumentListener(this);
		addActionListener(this);
	}

	/**
	 * Creates a new integer text field.
	 * 
	 * @param doc Document
	 * @param text String
	 * @param columns int
	 */
	public IntegerTextField(Document doc, String text, int columns) {
		super(doc, text, columns);
		getDocument().addDocumentListener(this);
		addActionListener(this);
	}

	/**
	 * Called when the user enters a value.
	 */
	public void actionPerformed(ActionEvent event) {
		parse();
	}

	/**
	 * Does nothing.
	 * 
	 * @param event DocumentEvent
	 */
	public void changedUpdate(DocumentEvent event) {
	}

	/**
	 * Gets the current value.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Does nothing.
	 * 
	 * @param event DocumentEvent
	 */
	public void insertUpdate(DocumentEvent event) {
	}

	/*
	 * Parses the value of the text field - either informs listeners
	 * or selects invalid text.
	 */
	protected void parse() {
		try {
			// parseInt allows no blanks, so " 5" is refused. A leading sign is accepted, and
			// values beyond the int range are refused.
			setValue(Integer.parseInt(getText()));
		}
		catch (NumberFormatException e) {
			// On invalid input the value stays unchanged and no event fires. The text is selected
			// so typing replaces it.
			select(0, getText().length());
		}
	}

	/**
	 * Does nothing.
	 * 
	 * @param event DocumentEvent
	 */
	public void removeUpdate(DocumentEvent event) {
	}

	/**
	 * Sets the value of this object.
	 * 
	 * @param newValue int
	 */
	public void setValue(int newValue) {
		int oldValue = value;
		value = newValue;
		// The text is rewritten in normal form, so "007" becomes "7" and "+5" becomes "5".
		setText("" + newValue);
		// The ints are boxed and compared by value, so no event fires when the value is unchanged.
		firePropertyChange("value", oldValue, newValue);
	}
}

/* 
   Local Variables: 
   mode:java 
   c-basic-offset:2 
   comment-column:40 
   comment-start: "// " 
   comment-end: "" 
   end: 
*/
