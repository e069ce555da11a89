package de.jalberex.util;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Text Field for numbers within a range
 * 
 * 
 */
public class DoubleRangeTextField extends DoubleTextField implements
	FocusListener {

    /** UID */
    private static final long serialVersionUID = 1L;

    /** the minimum value */
    private double vmin = 0;

    /** the maximum value */
    private double vmax = 0;

    /**
     * @see DoubleTextField#DoubleTextField()
     * @param vmin
     * @param vmax
     */
    public DoubleRangeTextField(double vmin, double vmax) {
	super();
	this.vmin = vmin;
	this.vmax = vmax;

	getDocument().addDocumentListener(this);
	addActionListener(this);
	// Losing focus runs the same range check as pressing Enter.
	addFocusListener(this);
    }

    /**
     * @see DoubleTextField#DoubleTextField(String)
     * @param vmin
     * @param vmax
     */
    public DoubleRangeTextField(double vmin, double vmax, String str) {
	super(str);
	this.vmin = vmin;
	this.vmax = vmax;

	getDocument().addDocumentListener(this);
	addActionListener(this);
	addFocusListener(this);
    }

    /**
     * set the range
     * 
     * @param min
     *                the new minimum
     * @param max
     *                the new maximum
     */
    public void setRange(double min, double max) {
	vmin = min;
	vmax = max;
	// A value outside the new range is reset to the new minimum. For example, value 5 with
	// setRange(0, 3) becomes 0.
	if (getValue() > max || getValue() < min)
	    setValue(min);
    }

    /**
     * parse the input and set the value if it is in range. If false, then the
     * value is not set, the text is selected, then the field gets the focus.
     */
    public void parse() {
	try {
	    double value = Double.parseDouble(getText());
	    // Both bounds are inclusive. NaN fails both comparisons, so it is rejected. A rejected
	    // entry keeps the old value, is selected, and pulls the focus back.
	    if (value >= vmin && value <= vmax)
		setValue(value);
	    else {
		// select Text and get focus
		select(0, getText().length());
		requestFocus();
	    }
	} catch (NumberFormatException e) {
	    // select Text and get focus
	    select(0, getText().length());
	    requestFocus();
	}
    }

    /* (non-Javadoc)
     * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
     */
    public void focusGained(FocusEvent e) {
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    public void focusLost(FocusEvent e) {
	// Because a rejected entry calls requestFocus, the user cannot leave the field with an
	// out-of-range or unparsable value and lose track of it.
	parse();
    }
}
