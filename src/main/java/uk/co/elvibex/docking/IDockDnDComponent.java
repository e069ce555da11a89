package uk.co.elvibex.docking;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * 
 * This interface wraps a component that produces a visual effect that holds
 * many others. In the case of a tabbedpane this would look like
 * 
 * JPanel DockingDnDTab ...TabPane ...Panel ...Panel ...Panel ...Panel
 * 
 * The DockingDnDTabPane is the component that this functionality will operate
 * on and this interface provides methods for dnd to perform a particular
 * operation.
 * 
 * This interface is aimed at wrapping flipper panes tabbedpanes/docking panes.
 */

public interface IDockDnDComponent {

    /**
     * Modifications to the docked components are usually performed on this
     * container.
     * 
     * @return One of the visible wrapped internal containers.
     *         i.e. the component that has the transferhandler on it.
     * 
     */

    public JComponent getDockContainer ();

    /**
     * A count of 0 blocks dragging, and once a removal reaches 0 the holder reverses its split.
     */
    public int getDockingTabCount ();

    public void addDockingTab (String title, java.awt.Component comp);

    /**
     * This must be a valid index for getTitleAt whenever the count is above 0.
     */
    public int getSelectedIndex ();

    public String getTitleAt (int index);

    /**
     * @return dockingComponent at selected index
     */
    public JComponent getSelectedDockingComponent ();

    /**
     * The docked component must come from this container. The count drops by one afterwards.
     */
    public void removeDocked (JComponent dockedComponent);

    public void setSelectedDockingComponent (JComponent selectedComponent);
}
