/*
 * Tests the application's views through the Swing UI of a new document, finding each view in the
 * active panel on the event dispatch thread. The two package-visible helpers find a view by type
 * or by title and close a view's tab through the tab pane's own close action. Several tests close
 * a view, reopen it from the View menu, a command or showView, and where they check, the same
 * instance returns. Other tests drag a tab with a real Robot, fold task components with their
 * check boxes, and poll with waitFor until printed text or bus messages show up in their views.
 */
package de.jalberex.AppFramework;

import static de.jalberex.AppFramework.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.help.JHelp;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.JViewport;

import org.junit.Test;

import de.jalberex.AppFramework.plugins.BusMessageView;
import de.jalberex.AppFramework.plugins.SystemOutputView;
import de.jalberex.AppFramework.plugins.TaskComponent;
import de.jalberex.AppFramework.plugins.TaskView;
import uk.co.elvibex.docking.DockingDnDTabPane;

/** The views of a document and the framework's own views. */
public class ViewsTest {

	/**
	 * Returns the first view of the given type in the active panel, or null when there is none.
	 * The search runs on the EDT so the component tree is read where Swing changes it.
	 */
	static <T extends View> T view(Class<T> type) throws Exception {
		return AppTestSupport.onEdt(() -> {
			List<T> found = AppTestSupport.find(Application.getInstance().getActivePanel(), type);
			return found.isEmpty() ? null : found.get(0);
		});
	}

	/**
	 * Matches titles exactly with equals and returns the first match in find order, or null. A
	 * view whose title is null makes getTitle().equals throw.
	 */
	static View view(String title) throws Exception {
		return AppTestSupport.onEdt(() -> {
			for (View v : AppTestSupport.find(Application.getInstance().getActivePanel(), View.class)) {
				if (v.getTitle().equals(title)) {
					return v;
				}
			}
			return null;
		});
	}

	/** Presses the close button of the view's tab. */
	static void closeTab(final View v) throws Exception {
		AppTestSupport.onEdt(() -> {
			// Assumes the view sits directly in a DockingDnDTabPane; any other parent fails the
			// cast, and a view with no parent makes tabs null.
			DockingDnDTabPane tabs = (DockingDnDTabPane) v.getParent();
			tabs.getCloseTabAction().act(tabs, tabs.indexOfComponent(v));
			return null;
		});
	}

	@Test
	public void closedViewComesBackFromTheViewMenu() throws Exception {
		AppTestSupport.newDocument();
		View tasks = view(TaskView.class);
		closeTab(tasks);
		assertNull(view(TaskView.class));
		AppTestSupport.onEdt(() -> {
			// Walks every item of the View menu and clicks each one titled like the task view.
			// getItem gives null for entries that are not menu items, hence the null check.
			for (int i = 0; i < Application.getInstance().getDocMenuBar().getMenu("View").getItemCount(); i++) {
				JMenuItem item = Application.getInstance().getDocMenuBar().getMenu("View").getItem(i);
				if (item != null && item.getText().equals(TaskView.TITLE)) {
					item.doClick();
				}
			}
			return null;
		});
		// Reopening must hand back the instance that was closed, not a new view.
		assertSame(tasks, view(TaskView.class));
	}

	@Test
	public void helpContentsShowsTheHelpView() throws Exception {
		AppTestSupport.newDocument();
		String contents = "de.jalberex.AppFramework.plugins.HelpViewPlugin$ContentsCommand";
		assertTrue(AppTestSupport.execute(contents)); // the last run may have closed it
		View help = view("Help");
		// The first JHelp inside the view must already have a help set loaded.
		assertNotNull(AppTestSupport.find(help, JHelp.class).get(0).getModel().getHelpSet());
		closeTab(help);
		assertNull(view("Help"));
		assertTrue(AppTestSupport.execute(contents));
		// Running the command again shows the same Help view instance rather than building
		// another.
		assertSame(help, view("Help"));
	}

	@Test
	public void tabDocksElsewhereWhenDragged() throws Exception {
		AppTestSupport.newDocument();
		final View tasks = view(TaskView.class);
		// On the EDT, gets the task tab's bounds and the whole pane's bounds, both in screen
		// coordinates: at[0] is the tab and at[1] the pane.
		final Rectangle[] at = AppTestSupport.onEdt(() -> {
			// Brings the frame to the front so the Robot's real mouse events land on it.
			Application.getInstance().getMainFrame().toFront();
			DockingDnDTabPane tabs = (DockingDnDTabPane) tasks.getParent();
			tabs.setSelectedComponent(tasks);
			Rectangle tab = tabs.getBoundsAt(tabs.indexOfComponent(tasks));
			Point p = tabs.getLocationOnScreen();
			tab.translate(p.x, p.y);
			return new Rectangle[] { tab, new Rectangle(p, tabs.getSize()) };
		});
		final DockingDnDTabPane before = (DockingDnDTabPane) tasks.getParent();
		// With more than one tab, the old pane still holds tabs after the drag, so it must stay
		// showing.
		assertTrue(before.getTabCount() > 1);
		Robot robot = new Robot();
		robot.setAutoDelay(40);
		robot.mouseMove(at[0].x + 10, at[0].y + at[0].height / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Twenty steps run from 10 px inside the tab toward the pane's horizontal middle and near
		// its bottom. For a 600x400 pane and a tab at (0,0), step i goes to x=10+i*290/20 and
		// y=i*380/20, ending at (300,380).
		for (int i = 1; i <= 20; i++) {
			robot.mouseMove(at[0].x + 10 + i * (at[1].width / 2 - 10) / 20,
					at[0].y + i * (at[1].height - 20) / 20);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// The drag counts as docked once the view has a different parent pane.
		waitFor(() -> tasks.getParent() != before);
		assertTrue(tasks.isShowing());
		assertTrue(before.isShowing());
	}

	@Test
	public void tasksFoldOpenAndShut() throws Exception {
		AppTestSupport.newDocument();
		TaskView tasks = view(TaskView.class);
		List<TaskComponent> components = AppTestSupport.find(tasks, TaskComponent.class);
		// There is one TaskComponent in the view for each task component in the registry.
		assertEquals(Application.getInstance().getViewFacRegistry().getTaskComponents().size(), components.size());
		for (final TaskComponent tc : components) {
			// The fold control is the first check box in the component's parent, labelled with the
			// task name.
			final JCheckBox fold = AppTestSupport.find(tc.getParent(), JCheckBox.class).get(0);
			assertEquals(tc.getTaskName(), fold.getText());
			assertFalse(tc.isVisible());
			// Each click toggles visibility: the component starts hidden, and two clicks leave it
			// hidden again.
			AppTestSupport.onEdt(() -> { fold.doClick(); return null; });
			assertTrue(tc.isVisible());
			AppTestSupport.onEdt(() -> { fold.doClick(); return null; });
			assertFalse(tc.isVisible());
		}
	}

	@Test
	public void systemOutputShowsWhatIsPrinted() throws Exception {
		AppTestSupport.newDocument();
		final JTextPane out = AppTestSupport.find(view(SystemOutputView.class), JTextPane.class).get(0);
		System.out.println("printed by the test");
		// The view may show the line only after println returns, so the check goes through waitFor
		// instead of a single assertion.
		waitFor(() -> out.getText().contains("printed by the test"));
	}

	@Test
	public void busMessagesViewListsTheMessages() throws Exception {
		final AppDocument doc = AppTestSupport.newDocument();
		final JTextPane list = AppTestSupport.find(view(BusMessageView.class), JTextPane.class).get(0);
		Application.getInstance().getBus().send("application message");
		doc.getBus().send("document message");
		// Messages from the application bus and from the document bus both end up in the same
		// view.
		waitFor(() -> list.getText().contains("application message") && list.getText().contains("document message"));
	}

	@Test
	public void closeButtonClosesATabScrolledIntoView() throws Exception {
		AppTestSupport.newDocument();
		final DockingDnDTabPane tabs = (DockingDnDTabPane) view(TaskView.class).getParent();
		// Takes the last tab of the pane holding the task view.
		final View last = (View) tabs.getComponentAt(tabs.getTabCount() - 1);
		AppTestSupport.onEdt(() -> { tabs.setSelectedComponent(last); return null; });
		final JViewport strip = AppTestSupport.find(tabs, JViewport.class).get(0);
		// Selecting the last tab scrolls the tab strip; the click below is only meaningful once
		// the viewport has moved right.
		waitFor(() -> strip.getViewPosition().x > 0);
		AppTestSupport.onEdt(() -> {
			Rectangle tab = tabs.getBoundsAt(tabs.getTabCount() - 1);
			// Sends a synthetic click 10 px left of the tab's right edge at half its height. The
			// bounds are read after scrolling, so they are where the tab is now drawn.
			tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_CLICKED, 0, 0,
					tab.x + tab.width - 10, tab.y + tab.height / 2, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		// A closed view is removed from its pane and left with no parent.
		assertNull(last.getParent());
		AppTestSupport.onEdt(() -> {
			// Shows the closed view again in the active panel by its class name.
			Application.getInstance().getActivePanel().showView(last.getClass().getName());
			return null;
		});
	}
}
