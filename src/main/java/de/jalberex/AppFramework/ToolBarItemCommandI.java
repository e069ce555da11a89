package de.jalberex.AppFramework;

import javax.swing.JButton;

/**
 * Interface that marks a command to be able to set its own ToolBar button.
 */
public interface ToolBarItemCommandI {
	/**
	 * Sets own button for ToolBar. 
	 * @param button
	 */
	public void setBarItem(JButton button);
}
