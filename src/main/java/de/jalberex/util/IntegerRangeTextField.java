package de.jalberex.util;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public class IntegerRangeTextField extends IntegerTextField implements FocusListener { 

  private static final long serialVersionUID = 1L;
  
	/**
	 * The value inherited from IntegerTextField starts at 0 and is not checked against the range
	 * until the first parse.
	 */
	private int vmin=0,vmax=0;

  /**
     * Creates an IntegerRangeTextField object.
     */

  public IntegerRangeTextField(int vmin, int vmax) { 
    super();
    this.vmin = vmin;
    this.vmax = vmax;
    getDocument().addDocumentListener(this);
    addActionListener(this);
    addFocusListener(this);
  } 


  /**
   * Creates an IntegerRangeTextField object.
   */

  public IntegerRangeTextField(int vmin, int vmax,String text) { 
    super(text);
    this.vmin = vmin;
    this.vmax = vmax;
    getDocument().addDocumentListener(this);
    addActionListener(this);
    addFocusListener(this);
  } 

  /**
   * Set new Range.
   */

  public void setRange(int vmin, int vmax) { 
    this.vmin= vmin;
    this.vmax= vmax;
    // A value outside the new range is reset to vmin, which fires a property change. vmin must not
    // exceed vmax.
    if (getValue()>vmax || getValue()<vmin) {
      setValue(vmin);
    }
  } 

 /**
   * Parses the value of the text field - either informs listeners
   * or selects invalid text.
   */
  public void parse() {
    try {
      int n;
      n = Integer.parseInt(getText());
      // Both bounds are inclusive. With range 1..10, "0" and "11" are refused, and "10" is
      // accepted. A refused entry is not stored; its text is selected and focus is requested back.
      if (n<vmin || n>vmax) { 
	select(0, getText().length()); requestFocus(); 
      }
      else { 
	setValue(n); 
      }
    }
    catch (NumberFormatException e) {
      select(0, getText().length()); requestFocus();
    }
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



/* 
   Local Variables: 
   mode:java 
   c-basic-offset:2 
   comment-column:40 
   comment-start: "// " 
   comment-end: "" 
   end: 
*/
