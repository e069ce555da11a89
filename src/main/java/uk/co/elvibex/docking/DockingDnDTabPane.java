/*
 * A closable tabbed pane that serves as a docking container, mapping each docking call onto the
 * matching JTabbedPane call. The constructors default to tabs on top with the scrolling layout.
 */
package uk.co.elvibex.docking;

import de.jalberex.util.closabletabbedpane.ClosableTabbedPane;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class DockingDnDTabPane
	extends ClosableTabbedPane
	implements IDockDnDComponent
{
	public DockingDnDTabPane()
	{
		this(JTabbedPane.TOP);
	}

	public DockingDnDTabPane(int tabPlace)
	{
		this(tabPlace, JTabbedPane.SCROLL_TAB_LAYOUT);
	}

	public DockingDnDTabPane(int tabPlace, int scrollPolicy)
	{
		super(tabPlace);
		setTabLayoutPolicy(scrollPolicy);
	}

	public JComponent getDockContainer()
	{
		return this;
	}

	public int getDockingTabCount()
	{
		return getTabCount();
	}

	public void addDockingTab(String title, Component component)
	{
		addTab(title, component);
	}

	public JComponent getSelectedDockingComponent()
	{
		// Returns null when there are no tabs; the cast fails if the selected component is not a
		// JComponent.
		return (JComponent)getSelectedComponent();
	}

	public void removeDocked(JComponent child)
	{
		remove(child);
	}

	public void setSelectedDockingComponent(JComponent child)
	{
		setSelectedComponent(child);
	}

	/**
	 * On Java 1.4 runtimes the wrap layout is always used.
	 */
	public void setTabLayoutPolicy(int scrollPolicy)
	{
		String version = System.getProperty("java.version");
		// Any other version string passes scrollPolicy through unchanged.
		if (version.startsWith("1.4"))
			super.setTabLayoutPolicy(WRAP_TAB_LAYOUT);
		else
			super.setTabLayoutPolicy(scrollPolicy);

	}
	public void addTab(String title, Component component)
	{
		super.addTab(title, component);
			// Every newly added tab becomes the selected one, including tabs added through
			// addDockingTab.
			setSelectedComponent(component);
	}
}
