package de.jalberex.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field that parses lists of integers and issues property change
 * events.
 * <P>
 * If an invalid string is entered, the supplied values are selected.
 */
public class IntListTextField extends JTextField implements ActionListener, DocumentListener, FocusListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until the first successful parse or setValue.
	 */
	private IntList value;

	private String separator = ",";
	
	/**
	 * Creates a new integer list text field using the specified
	 * separator.
	 */
	public IntListTextField(String separator) {
		// The document callbacks are empty, so parsing happens only on Enter or on focus loss.
		getDocument().addDocumentListener(this);
		addActionListener(this);
		addFocusListener(this);
		this.separator = separator;
	}

	/**
	 * Called when the user enters a value.
	 */
	public void actionPerformed(ActionEvent event) {
		parse();
	}

	/**
	 * Does nothing.
	 */
	public void changedUpdate(DocumentEvent event) {
	}

	/**
	 * Gets the current value.
	 */
	public IntList getValue() {
		return value;
	}

	/**
	 * Does nothing.
	 */
	public void insertUpdate(DocumentEvent event) {
	}

	/*
	 * Parses the value of the text field - either informs listeners
	 * or selects invalid text.
	 */
	private void parse() {
		try {
			// IntList skips wrong entries: check each one first
			for (String entry : getText().split(Pattern.quote(separator)))
				if (entry.trim().length() != 0)
					Integer.parseInt(entry.trim());
			setValue(new IntList(getText(), separator));
		}
		catch (NumberFormatException e) {
			select(0, getText().length());
		}
	}

	/**
	 * Does nothing.
	 */
	public void removeUpdate(DocumentEvent event) {
	}

	/**
	 * Sets the value of this object.
	 */
	public void setValue(IntList newValue) {
		IntList oldValue = value;
		value = newValue;
		// The text is rewritten in normal form, so " 1 , 2" becomes "1,2". newValue must not be
		// null.
		setText("" + value.toString(separator));
		// No event fires when the old and new lists are equal, and IntList.equals compares
		// contents.
		firePropertyChange("value", oldValue, newValue);
	}

	/**
	 * Do nothing on focus gained!
	 */
	public void focusGained(FocusEvent event) {
	}

	/**
	 * When the text field loses focus, parse value.
	 */
	public void focusLost(FocusEvent event) {
		parse();
	}
}
