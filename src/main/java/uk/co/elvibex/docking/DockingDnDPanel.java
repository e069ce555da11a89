package uk.co.elvibex.docking;

import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * This is the top level panel for each part of the program ie. java debugging
 * It is also the top level panel for docking components at the top
 * It hold a nested JPanel with docking panels at the top level
 */
public class DockingDnDPanel extends JPanel
{

	private static final String CARDLAYOUT_DOCKING_VIEW_LABLE = "cardLayoutDockingViewLabel";

	private static final String CARDLAYOUT_MAX_VIEW_LABEL = "cardLayoutMaxViewLabel";

	CardLayout cardLayout = new CardLayout();

	IDockingPaneHolder dockingPaneHolder;

	DockingSplitPane dockingPane;

	boolean maxView = false;

	JPanel maxViewPanel;

	/**
	 * Constructor DockingDnDPanel.
	 */
	public DockingDnDPanel()
	{
		// Two cards: the docking layout and a maximised view. The docking layout is shown first.
		setLayout(cardLayout);
		add(dockingPane = new DockingSplitPane(JSplitPane.HORIZONTAL_SPLIT),
				CARDLAYOUT_DOCKING_VIEW_LABLE);
		// A 1x1 grid makes the lent container fill the whole panel.
		add(maxViewPanel = new JPanel(new GridLayout(1, 1)), CARDLAYOUT_MAX_VIEW_LABEL);
		cardLayout.show(this, CARDLAYOUT_DOCKING_VIEW_LABLE);

		dockingPaneHolder = new DockingPaneHolder(this);
		dockingPane.setLeftComponent(dockingPaneHolder.getJPanel());
		// The holder is told its parent split pane and side so it knows where it sits.
		dockingPaneHolder.setParentSplitPane(dockingPane);
		dockingPaneHolder.setLeftOrTopPosition(true);
	}

	public IDockingPaneHolder getDockingPaneHolder()
	{
		return dockingPaneHolder;
	}

	/**
	 * This class is responsible for Maximising and restoring Tabbed panes based
	 * around clickCount of a mouselistener
	 * MIGHT NEED TO FACTOR THIS INTO ITS OWN CLASS LATER
	 */
	public class MaxRestoreListener extends MouseAdapter
	{
		/**
		 * Each listener acts on the holder it was created for, not the panel's root holder.
		 */
		IDockingPaneHolder dockingPaneHolder;

		MaxRestoreListener(IDockingPaneHolder dh)
		{
			dockingPaneHolder = dh;
		}

		public void mouseClicked(MouseEvent event)
		{
			int clickCount = event.getClickCount();
			// Only an exact double click toggles; higher click counts are ignored.
			if (clickCount == 2)
			{
				// maxView belongs to the enclosing panel and is shared by all of its listeners.
				if (maxView)
				{
					restore2DockingView();
				}

				else
					// Second Click, show maximized tab pane
				{
					showCurrentTabPaneInMaxView();
				}

			}
		}

		void restore2DockingView()
		{
			// Cleared first so the max view holds nothing once the container goes back to its
			// holder.
			maxViewPanel.removeAll();
			dockingPaneHolder.takeContainerBack();
			cardLayout.show(DockingDnDPanel.this, CARDLAYOUT_DOCKING_VIEW_LABLE);
			maxView = false;
		}

		void showCurrentTabPaneInMaxView()
		{
			JComponent jc = dockingPaneHolder.lendContainer();
			// Adding it here takes it out of its docked parent, since a Swing component has one
			// parent.
			maxViewPanel.add(jc);

			cardLayout.show(DockingDnDPanel.this, CARDLAYOUT_MAX_VIEW_LABEL);
			maxView = true;

		}
	}
}
