/*
 * Drives the active document's Tasks, Event and System views the way a user does, then checks the
 * event and system model parts. Actions go through tool-bar buttons found by tool tip, modal
 * dialogs found by title or button text, and diagram mouse events fed straight to the
 * `DiagramComponent`. Diagram points are given unzoomed and scaled by the current zoom in `at`.
 * `pressInDialog` and `closeDialog` open a dialog with `invokeLater`, poll with `waitFor` until it
 * shows, and fill and close it on the event thread. They then queue one empty task, so the code
 * that opened the dialog has finished before the test reads the model. Each test starts with
 * `AppTestSupport.newDocument()`, and the lookup helpers search the active panel, so they act on
 * the newest document.
 */
package de.jalberex.cosyra.view;

import static de.jalberex.AppFramework.AppTestSupport.find;
import static de.jalberex.AppFramework.AppTestSupport.onEdt;
import static de.jalberex.AppFramework.AppTestSupport.type;
import static de.jalberex.AppFramework.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.AppTestSupport;
import de.jalberex.AppFramework.Application;
import de.jalberex.cosyra.Event.EventPanel;
import de.jalberex.cosyra.Event.raEvent;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.FTA.SystemView;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.model.diagram.raSystem;
import de.jalberex.cosyra.model.diagram.raSystemRBD;

/** Events and systems as a user works with them: Tasks view, Event view and System view. */
public class EventAndSystemJobsTest {

	@Test
	public void eventsAreAddedCopiedEditedAndDeleted() throws Exception {
		AppDocument doc = AppTestSupport.newDocument();
		final raEventBase base = doc.getPart(raEventBase.class);
		// Returns null when the active panel has no task component with this title.
		DataBaseTaskComponent events = task("Events");
		final boolean[] shown = new boolean[1];
		pressInDialog(button(events, "Add Event"), "OK", new Consumer<Container>() {
			public void accept(Container dialog) {
				// The layout is checked before typing. Text field 2 is the one whose text becomes
				// the event's info.
				shown[0] = allFieldsShow(dialog);
				type(find(dialog, JTextField.class).get(2), "main feed");
			}
		});
		assertTrue("a field of the Data dialog is out of view", shown[0]);
		assertEquals("main feed", base.getById(1).getInfo());
		// closing the Data dialog of the event with the window's close control drops the edit, as Cancel does
		final JTree tree = find(events, JTree.class).get(0);
		closeDialog(new Runnable() {
			public void run() {
				// Row 0 of the tree is the event just added, with id 1. Its editor is the Data
				// dialog that `closeDialog` waits for.
				task("Events").showEditor(tree.getPathForRow(0).getLastPathComponent());
			}
		}, "Data", new Consumer<Container>() {
			public void accept(Container dialog) {
				type(find(dialog, JTextField.class).get(2), "spare feed");
			}
		});
		assertEquals("main feed", base.getById(1).getInfo());
		// the copy is stored and selected, and the Event view edits the stored one
		pressInDialog(button(events, "Copy Data"), "OK");
		assertEquals(2, base.size());
		// Waits until the active panel holds exactly one `EventPanel` and that panel shows event
		// 2.
		final EventPanel panel = waitFor(new Callable<EventPanel>() {
			public EventPanel call() {
				List<EventPanel> panels = find(Application.getInstance().getActivePanel(), EventPanel.class);
				return panels.size() == 1 && panels.get(0).getEvent().getId() == 2 ? panels.get(0) : null;
			}
		});
		assertSame(base.getById(2), panel.getEvent());
		onEdt(new Callable<Object>() {
			public Object call() {
				// Choosing "Weibull" in the panel's first combo box changes the stored event at
				// once, with no OK step.
				find(panel, JComboBox.class).get(0).setSelectedItem("Weibull");
				return null;
			}
		});
		assertEquals(raEvent.WEIBULL, base.getEventById(2).getDistribution());
		// The Delete button opens no dialog, so `invokeAndWait` is enough, and the size can be
		// read as soon as it returns.
		SwingUtilities.invokeAndWait(button(events, "Delete Data"));
		assertEquals(1, base.size());
	}

	@Test
	public void plotShowsTheDistributionChart() throws Exception {
		AppTestSupport.newDocument();
		pressInDialog(button(task("Events"), "Add Event"), "OK");
		final EventPanel panel = waitFor(new Callable<EventPanel>() {
			public EventPanel call() {
				List<EventPanel> panels = find(Application.getInstance().getActivePanel(), EventPanel.class);
				// The panel must be showing before its Plot button is clicked.
				return panels.isEmpty() || !panels.get(0).isShowing() ? null : panels.get(0);
			}
		});
		final boolean[] shown = new boolean[1];
		pressInDialog(new Runnable() {
			public void run() {
				for (AbstractButton b : find(panel, AbstractButton.class))
					if ("Plot".equals(b.getText()))
						b.doClick();
			}
		}, "OK", new Consumer<Container>() {
			public void accept(Container dialog) {
				shown[0] = allFieldsShow(dialog);
				List<JTextField> fields = find(dialog, JTextField.class);
				// The third value, 2000, is the one the chart's last x value is checked against
				// below.
				type(fields.get(0), "0");
				type(fields.get(1), "500");
				type(fields.get(2), "2000");
			}
		});
		assertTrue("a field of the plot dialog is out of view", shown[0]);
		JDialog chart = waitFor(new Callable<JDialog>() {
			public JDialog call() {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().equals("Distribution Event 1"))
						return (JDialog) w;
				return null;
			}
		});
		XYDataset points = ((ChartPanel) chart.getContentPane()).getChart().getXYPlot().getDataset();
		// Takes x of the last point of series 0, matched exactly to the 2000 typed in the dialog.
		assertEquals(2000, points.getXValue(0, points.getItemCount(0) - 1), 0);
		chart.dispose();
	}

	@Test
	public void faultTreeIsDrawnWithGateBlocksConnectionsAndData() throws Exception {
		AppDocument doc = AppTestSupport.newDocument();
		// Event 7 is the only event, so it is the data that the selected block gets when the Data
		// dialog is confirmed with OK.
		doc.getPart(raEventBase.class).put(new raEvent(7));
		final SystemBase systems = doc.getPart(SystemBase.class);
		// The new fault-tree system is looked up as id 2.
		pressInDialog(button(task("Systems"), "Add FT System"), "OK");
		final SystemView view = viewOf(systems.getSystemById(2));
		final DiagramComponent d = view.getDiagram();
		onEdt(new Callable<Object>() {
			public Object call() {
				// The mode letters are used as they stand. After 'o', a press at (300, 350) makes
				// the node that is later checked to be an OR gate. The 'b' presses place two
				// blocks, 'c' connects from the press point to the release point, and 'e' selects.
				// (300, 200) is a point the new tree already holds.
				view.setMode('o');
				press(d, 300, 350);
				view.setMode('b');
				press(d, 190, 500);
				press(d, 418, 500);
				view.setMode('c');
				connect(d, 300, 200, 300, 350);
				connect(d, 300, 350, 190, 500);
				connect(d, 300, 350, 418, 500);
				view.setMode('e');
				// Selects the left block, so that `selectData` applies to it.
				press(d, 190, 500);
				return null;
			}
		});
		pressInDialog(new Runnable() {
			public void run() {
				view.selectData();
			}
		}, "OK");
		raSystem ft = systems.getSystemById(2);
		assertEquals(3, ft.getConnections().size());
		// The first connection runs into the gate. Its two outgoing connections are the ones to
		// the blocks.
		raNode or = (raNode) ft.getConnections().get(0).getIn();
		assertEquals(raNode.GATEOR, or.getGate());
		assertEquals(2, ft.getConnectedOut(or).size());
		assertEquals(7, ((DataNode) d.getSingleSelected()).getDataId());
	}

	@Test
	public void systemBlocksStepDownAndUpAndAreMarked() throws Exception {
		AppDocument doc = AppTestSupport.newDocument();
		raEventBase events = doc.getPart(raEventBase.class);
		events.put(new raEvent(1));
		SystemBase systems = doc.getPart(SystemBase.class);
		raSystemRBD sub = new raSystemRBD(2);
		sub.initialize();
		systems.put(sub);
		final SystemView view = viewOf(systems.getSystemById(1));
		final DiagramComponent d = view.getDiagram();
		// The top-level system is kept so that returning to it after `stepUp` can be checked.
		final raSystem top = d.getSystem();
		final DataNode[] blocks = onEdt(new Callable<DataNode[]>() {
			public DataNode[] call() {
				view.setMode('s');
				press(d, 190, 250);
				view.setMode('b');
				press(d, 418, 250);
				view.setMode('e');
				// `select` takes screen coordinates, so the model points go through `at`.
				DataNode system = (DataNode) d.select(at(d, 190), at(d, 250));
				DataNode event = (DataNode) d.select(at(d, 418), at(d, 250));
				// The system block refers to system 2 (`sub`) and the event block to event 1.
				system.setDataId(2);
				event.setDataId(1);
				paint(d);
				// The system block must be selected for `stepDown` to open system 2.
				press(d, 190, 250);
				view.stepDown();
				return new DataNode[] { system, event };
			}
		});
		assertSame(systems.getSystemById(2), view.getSystem());
		onEdt(new Callable<Object>() {
			public Object call() {
				view.stepUp();
				DiagramComponent up = view.getDiagram();
				paint(up);
				// Re-selects the system block in the diagram shown after `stepUp`, because
				// `maskSystem` marks the selected block.
				press(up, 190, 250);
				view.maskSystem(true);
				// A press on the event block in `FAILED` mode sets event 1's fail state. The
				// `UNFAILABLE` press later turns it into `UNFAILED`.
				up.setMode(DiagramComponent.FAILED);
				press(up, 418, 250);
				return null;
			}
		});
		assertSame(top, view.getSystem());
		assertTrue(blocks[0].isMaskSystem());
		assertEquals(raEvent.FAILED, events.getEventById(1).getFailState());
		onEdt(new Callable<Object>() {
			public Object call() {
				DiagramComponent up = view.getDiagram();
				up.setMode(DiagramComponent.UNFAILABLE);
				press(up, 418, 250);
				// Selecting the system block again means the block scale below applies to it.
				up.setMode(DiagramComponent.EDIT);
				press(up, 190, 250);
				return null;
			}
		});
		assertEquals(raEvent.UNFAILED, events.getEventById(1).getFailState());
		pressInDialog(new Runnable() {
			public void run() {
				// This dialog's button reads "Ok", and `pressInDialog` matches the text exactly.
				view.setBlockScale();
			}
		}, "Ok", new Consumer<Container>() {
			public void accept(Container dialog) {
				find(dialog, JSlider.class).get(0).setValue(3);
			}
		});
		assertEquals(3.0, blocks[0].getBlockScale(), 0);
	}

	@Test
	public void zoomCommandsScaleTheSystemView() throws Exception {
		AppTestSupport.newDocument();
		final DiagramComponent d = systemView().getDiagram();
		// The command name ends in the zoom level. Since 0.25, 1 and 0.5 are exact in binary, `==`
		// is a fair test of the value set.
		AppTestSupport.execute("de.jalberex.cosyra.commands.DiagramZoom.SystemView.025");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return d.zoom == 0.25;
			}
		});
		// the item labelled 100% shows the diagram at its actual size
		AppTestSupport.execute("de.jalberex.cosyra.commands.DiagramZoom.SystemView.1");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return d.zoom == 1;
			}
		});
		AppTestSupport.execute("de.jalberex.cosyra.commands.DiagramZoom.SystemView.05");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return d.zoom == 0.5;
			}
		});
	}

	@Test
	public void selectionWithInAndOutNodesIsCopiedAndPasted() throws Exception {
		AppTestSupport.newDocument();
		final SystemView view = systemView();
		final DiagramComponent d = view.getDiagram();
		final raSystem sys = d.getSystem();
		onEdt(new Callable<Object>() {
			public Object call() {
				// The blocks go at (190, 250) and (304, 250). The connections run from (76, 250)
				// and to (380, 250), points the new diagram already holds, which chains those
				// nodes through both blocks.
				view.setMode('b');
				press(d, 190, 250);
				press(d, 304, 250);
				view.setMode('c');
				connect(d, 76, 250, 190, 250);
				connect(d, 190, 250, 304, 250);
				connect(d, 304, 250, 380, 250);
				// Every element is selected, the diagram's own nodes included, before the copy is
				// made.
				d.getSelected().addAll(sys.getElements());
				Object buffer = view.copySelection();
				view.paste(buffer);
				return null;
			}
		});
		// the two blocks and the one connection between them come again
		assertEquals(6, sys.getElements().size());
		assertEquals(4, sys.getConnections().size());
		assertSame(sys.getElements().get(4), sys.getConnections().get(3).getOut());
		assertSame(sys.getElements().get(5), sys.getConnections().get(3).getIn());
	}

	// ---- helpers ----

	/** Starts an action that shows a modal dialog, and presses the dialog's button with the given text. */
	public static void pressInDialog(Runnable opener, final String buttonText) throws Exception {
		// With a null fill, the button is pressed without touching the dialog's fields.
		pressInDialog(opener, buttonText, null);
	}

	/** Same, filling in the dialog first. */
	public static void pressInDialog(Runnable opener, final String buttonText, final Consumer<Container> fill) throws Exception {
		// `invokeLater` is needed because the opener blocks in the modal dialog until it closes.
		// `invokeAndWait` would wait here forever.
		SwingUtilities.invokeLater(opener);
		// Returns the first button with exactly this text in any showing dialog, so two open
		// dialogs with such a button give whichever is found first.
		final AbstractButton button = waitFor(new Callable<AbstractButton>() {
			public AbstractButton call() {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog)
						for (AbstractButton b : find((Container) w, AbstractButton.class))
							if (buttonText.equals(b.getText()))
								return b;
				return null;
			}
		});
		onEdt(new Callable<Object>() {
			public Object call() {
				if (fill != null)
					fill.accept(SwingUtilities.getWindowAncestor(button));
				button.doClick();
				return null;
			}
		});
		// the opener goes on once the dialog is closed
		onEdt(new Callable<Object>() {
			public Object call() {
				return null;
			}
		});
	}

	/** Starts an action that shows a modal dialog with this title, fills it in and closes it with the window's close control. */
	public static void closeDialog(Runnable opener, final String title, final Consumer<Container> fill) throws Exception {
		SwingUtilities.invokeLater(opener);
		final JDialog dialog = waitFor(new Callable<JDialog>() {
			public JDialog call() {
				return showing(title);
			}
		});
		onEdt(new Callable<Object>() {
			public Object call() {
				if (fill != null)
					fill.accept(dialog);
				// Sends what the window's close control sends. What follows depends on the
				// dialog's own close handling.
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
				return null;
			}
		});
		onEdt(new Callable<Object>() {
			public Object call() {
				return null;
			}
		});
	}

	/** The showing dialog with this title, or null. */
	public static JDialog showing(String title) {
		// Returns the first showing dialog whose title matches exactly, or null while none shows.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}

	/** Whether every text field of the dialog lies wholly in view. */
	static boolean allFieldsShow(Container dialog) {
		for (JTextField f : find(dialog, JTextField.class))
			if (!f.getVisibleRect().getSize().equals(f.getSize()))
				return false;
		return true;
	}

	/** The task component of the active document's Tasks view with this title. */
	static DataBaseTaskComponent task(String title) {
		for (DataBaseTaskComponent c : find(Application.getInstance().getActivePanel(), DataBaseTaskComponent.class))
			if (c.getTitle().equals(title))
				return c;
		return null;
	}

	/** Clicks the tool bar button with this tool tip. */
	static Runnable button(final Component c, final String toolTip) {
		return new Runnable() {
			public void run() {
				// Clicks every button with this tool tip, not just the first one, and does nothing
				// if none matches.
				for (AbstractButton b : find((Container) c, AbstractButton.class))
					if (toolTip.equals(b.getToolTipText()))
						b.doClick();
			}
		};
	}

	/** The System view of the active document (not the Functional System view that extends it). */
	static SystemView systemView() {
		for (SystemView v : find(Application.getInstance().getActivePanel(), SystemView.class))
			if (v.getClass() == SystemView.class)
				return v;
		return null;
	}

	/** The System view, once it shows the system. */
	static SystemView viewOf(final raSystem system) throws Exception {
		final SystemView view = systemView();
		onEdt(new Callable<Object>() {
			public Object call() {
				// Switches the view on the event thread and hands back the same view object.
				view.viewSystem(system);
				return null;
			}
		});
		return view;
	}

	static int at(DiagramComponent d, int model) {
		// Maps model to screen, for example model 190 at zoom 0.5 gives `round(95.0)` = 95.
		return (int) Math.round(model * d.zoom);
	}

	/** Paints the diagram as the screen does (painting gives new blocks their scale). */
	static void paint(DiagramComponent d) {
		// An 800×600 off-screen image lets painting run without the diagram being on screen.
		d.paint(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).createGraphics());
	}

	static void press(DiagramComponent d, int x, int y) {
		connect(d, x, y, x, y);
	}

	/** Presses the left mouse button at one point of the diagram and releases it at another. */
	static void connect(DiagramComponent d, int x1, int y1, int x2, int y2) {
		// The press carries the button-1 mask and the release has none, because the button is up
		// by then. Both events go straight to the diagram's listener methods rather than through
		// the event queue.
		d.mousePressed(new MouseEvent(d, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, at(d, x1), at(d, y1), 1, false, MouseEvent.BUTTON1));
		d.mouseReleased(new MouseEvent(d, MouseEvent.MOUSE_RELEASED, 0, 0, at(d, x2), at(d, y2), 1, false, MouseEvent.BUTTON1));
	}
}
