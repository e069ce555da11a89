package de.jalberex.AppFramework;

import de.jalberex.util.closabletabbedpane.ClosableTabbedPane;
import de.jalberex.util.closabletabbedpane.CloseTabAction;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.elvibex.docking.DockingDnDTabPane;

/**
 * Framework component that displays information of a document.
 * Views are specially dockable, they are always surrounded by a special
 * JTabbedPane, which is tracked in "parent" property.
 * 
 */
public class View extends JComponent {
	/** 
	 * Title of View.
	 */
	private String title;
	
	/** 
	 * ID of this View.
	 */
	private final String id;
	
	/** 
	 * If this View has a ContentPane, it's referenced here.
	 */
	private JComponent content;
	
	/**
	 * Document view this View is part of.
	 */
	private ViewMainPanel viewManager;
	
	/**
	 * A listener that activates this view as soon, as it or one of its parents is clicked.
	 */
	private MouseListener mouseLis;
	
	/**
	 * Listens to activations of the tab.
	 * Updates the active View in the viewManager.
	 */
	private ChangeListener tabListener = new ChangeListener() {
		// Only the selected tab activates its view; selection of other tabs in the same pane is
		// ignored here.
		public void stateChanged(ChangeEvent arg0) {
			if(parent.getSelectedComponent() == View.this ) {
				viewManager.setActive(View.this );
			}
		}		
	};

	/**
	 * Reference to the parent tabbed pane.
	 */
	private DockingDnDTabPane parent = null;
	
	/**
	 * To add tab close button.
	 */
	private CloseTabAction closeAction = new CloseTabAction() {
		// Closes through the view manager rather than removing the tab directly, so the manager
		// stores the view's path and hidden state.
		public void act(ClosableTabbedPane dockingPane, int selectedTab) {
			View closingView = (View)dockingPane.getComponentAt(selectedTab);
			viewManager.closeView(closingView);
		}		
	};

	/**
	 * Creates the view component.
	 * @param id the view id
	 * @param title the view title
	 * @param viewManager the document this view is displayed in
	 */
	public View(String id, String title, ViewMainPanel viewManager) {
		this.id = id;
		this.title = title;
		this.viewManager = viewManager;
	
		setLayout(new BorderLayout());
		init();
	}

	/**
	 * View initialization code.
	 * Add hierarchy listener that listens for docking. 
	 */
	private void init() {
		//if added to a Docking TabbedPane, trace this pane
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				// Reacts only when moved into a different docking tab pane. Other hierarchy
				// changes keep the previous parent reference.
				if(getParent() instanceof DockingDnDTabPane
					&& getParent() != parent) {
					
					// Unhooks the old pane, so it no longer reports selection or closes tabs
					// through this view.
					if(parent != null) { //do not use a tab pane twice
						parent.removeChangeListener(tabListener);
						parent.setDefaultCloseTabAction();
					}

					parent = (DockingDnDTabPane)getParent();
					parent.addChangeListener(tabListener);
					parent.setCloseTabAction(closeAction);
					
				}
			}			
		});
	}
	
	/**
	 * Gets the title of this view.
	 * @return  the title of this view as String.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title.
	 * @param title to be set
	 */
	public void setTitle(String title) {
		this.title = title;
		if(getParent() instanceof DockingDnDTabPane) {
			DockingDnDTabPane tabPane = (DockingDnDTabPane)getParent();
			// The tab title follows only while docked; otherwise just the field changes.
			tabPane.setTitleAt(tabPane.indexOfComponent(this), title);
		}
	}
	
	/**
	 * Gets ID
	 * @return String containing ID of view
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * Sets the main content panel of this view.
	 * @param content the main content panel
	 */
	public void setContentPane(JComponent content) {
		// Only one content component sits in CENTER; the previous one is removed first.
		if(this.content != null) {
			remove(this.content);
		}
		this.content = content;
		
		add(this.content, BorderLayout.CENTER);
	}

	/**
	 * Activates this view.
	 * If it is part of the JTabbedPane view component, 
	 * it is brought to the front.
	 */
	public void toFront() {
		Container parent = getParent();
		if(parent != null && parent instanceof JTabbedPane) {
			JTabbedPane tabPane = (JTabbedPane)parent;
			tabPane.setSelectedComponent(this);
		}
	}	
	
	/**
	 * Sets this view to active state.
	 * If it is part of the JTabbedPane view component, 
	 * it is brought to the front.
	 * @param active whether this view in frond or not
	 */
	public void setActive(boolean active) {
		Container parent = getParent();
		if(parent != null && parent instanceof DockingDnDTabPane) {
			DockingDnDTabPane tabPane = (DockingDnDTabPane)parent;
			if(active) {
				tabPane.setActive(tabPane.indexOfComponent(this));
				tabPane.setSelectedComponent(this);
			}
			else {
				// On deactivation the pane's active mark goes back to whichever tab is selected.
				tabPane.setActive(tabPane.getSelectedIndex());
			}
		}
	}	
}
