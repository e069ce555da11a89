package uk.co.elvibex.docking;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Implemented by components that will be holding other components for docking.
 * This is exposed for a container that will hold other containers. This allows
 * actions to be performed on the child docking containers.
 */

public interface IDockingPaneHolder {

	/**
	 * @return this as a component.
	 */
	public javax.swing.JPanel getJPanel ();

	/**
	 * Add a tab to this docking component.
	 * 
	 * @param tabName
	 *            Title of tab.
	 * @param comp
	 *            Component to add to this split pane.
	 */
	void addTab (String tabName, java.awt.Component comp);

	/**
	 * @param direction
	 *            Split direction , e.g. VERTICAL_SPLIT
	 * @return A reference to the new docking pane holder.
	 */
	IDockingPaneHolder split (int direction);

	/**
	 * @param direction
	 *            Split direction, e.g. VERTICAL_SPLIT
	 * @return A reference to the new docking pane holder.
	 */
	IDockingPaneHolder split (int direction, boolean aboveOrLeft);

	/**
	 * @param direction
	 *            Split direction , e.g. VERTICAL_SPLIT
	 * @param proportion
	 *            Divider location proportion.
	 * @return A reference to the new docking pane holder.
	 */
	IDockingPaneHolder split (int direction, double proportion, boolean aboveOrLeft);

	/**
	 * @param direction
	 *            Split direction , e.g. VERTICAL_SPLIT
	 * @param proportion
	 *            Divider location proportion e.g. 0.5.
	 * @return A reference to the new docking pane holder.
	 */
	IDockingPaneHolder split (int direction, double proportion, boolean aboveOrLeft, int reverseDirection);

	/**
	 * Reversal of previous 'split(int,double,boolean,int)' action.
	 */
	void reverseSplit ();

	/**
	 * Retrieve disposal state.
	 */
	public boolean isDisposable ();

	/**
	 * Mark this docking component as disposable/not disposable.
	 */
	public void setDisposable (boolean b);

	/**
	 * If a splitPane, then set as having components placed top left else bottom
	 * right.
	 */
	public void setLeftOrTopPosition (boolean posLeftOrTop);

	/**
	 * Sets the parent of this docking component as a docking split pane.
	 */
	public void setParentSplitPane (DockingSplitPane parentSplitPane);

	/**
	 * @return An IDockDndComponent, most likely a dockingDnDTabPane, of which
	 *         this dockingholder's docking component is a member.
	 */
	public IDockDnDComponent getIDockDndComponent ();

	/**
	 * @return The primary docking container of this holder, removed from the
	 *         holder until it is taken back.
	 * 
	 * @see #takeContainerBack()
	 */
	public JComponent lendContainer ();

	/** Take back the lent container. */
	public void takeContainerBack ();

}
