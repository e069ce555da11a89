package de.jalberex.AppFramework;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 *	The default basic view class. Handles a Component with a 
 *  default border.  
 */
public class ApplicationView extends View {

	/**
	 * Creates a View with a default border.
	 * @param name The name of the view.
	 * @param panel The main panel of the view.
	 */
	public ApplicationView(String name, ViewMainPanel panel) {
		// The name is passed as both of View's first two arguments.
		super(name, name, panel);
	}

	/**
	 * Sets the contentPane. Gives <code>comp</code> a gray line border.
	 * @param comp The content component.
	 */
	public void setContentPane(JComponent comp){
		// Replaces any border comp already had before it becomes the content pane.
		Border normalBorder = new LineBorder(Color.gray,1);
		// set View Border
		comp.setBorder(normalBorder);
		super.setContentPane(comp);
	}
    
}
