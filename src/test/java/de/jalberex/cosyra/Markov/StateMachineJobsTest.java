/*
 * Runs the Markov jobs as a user would, through the Markov task buttons, the state machine view,
 * registered commands and their modal dialogs, on documents made by AppTestSupport. Changes to the
 * model are made through AppTestSupport.onEdt, and the tests then poll with waitFor until the
 * event thread has produced the effect. A click that opens a modal dialog goes through press(),
 * which queues the click and then runs a Step for each dialog it expects, in the order the dialogs
 * appear. A Step from ok() or answer() waits for a showing JDialog with a given title, fills it
 * in, clicks a named button and waits until the dialog is hidden.
 */
package de.jalberex.cosyra.Markov;

import static de.jalberex.AppFramework.AppTestSupport.waitFor;
import static de.jalberex.cosyra.view.EventAndSystemJobsTest.closeDialog;
import static de.jalberex.cosyra.view.EventAndSystemJobsTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.AppTestSupport;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.plugins.TaskComponent;
import de.jalberex.cosyra.Event.raEvent;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.Results.ResultBuffer;
import de.jalberex.cosyra.Results.ResultMessage;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.raConnection;
import de.jalberex.cosyra.model.diagram.raSystemRBD;
import de.jalberex.util.IntListTextField;

/** The Markov jobs as a user does them, through the program's task, view and commands. */
public class StateMachineJobsTest {

	/**
	 * A new document already holds one machine, so the two added machines take indices 1 and 2 and
	 * the two created ones indices 3 and 4.
	 */
	@Test
	public void markovTaskAddsMachinesAndCreatesOneFromAnRbd() throws Exception {
		final AppDocument doc = AppTestSupport.newDocument();
		final MarkovBase machines = doc.getPart(MarkovBase.class);
		// RBD 2: events 1 and 2 in parallel
		AppTestSupport.onEdt(() -> {
			raSystemRBD rbd = new raSystemRBD(2);
			// The blocks are added in id order, so the block for event id sits at index id - 1.
			// Joining each block to both the input and the output puts events 1 and 2 in parallel.
			rbd.initialize();
			for (int id = 1; id <= 2; id++) {
				doc.getPart(raEventBase.class).put(new raEvent(id));
				rbd.addBlock(new Point(100, 100 * id), 1);
				DataNode block = rbd.getBlocks().get(id - 1);
				block.setDataId(id);
				rbd.connect(rbd.getIn(), block);
				rbd.connect(block, rbd.getOut());
			}
			// The lambda returns the put result, which onEdt hands back unused.
			return doc.getPart(SystemBase.class).put(rbd);
		});

		// Each add button opens a "Data" dialog that is confirmed unchanged.
		press(markovTaskButton("Add Continuous State Machine"), ok("Data", null));
		press(markovTaskButton("Add Discrete State Machine"), ok("Data", null));
		// Three machines: the document's first one and the two just added.
		assertEquals(3, machines.size());
		assertTrue(machines.getMachineByIndex(1) instanceof StateMachineCont);
		assertTrue(machines.getMachineByIndex(2) instanceof StateMachineDisc);

		// The creation dialog gets system "2" in its first combo box and 1 in its spinner. The new
		// machine then opens the same "Data" dialog as the add buttons.
		press(markovTaskButton("Create Continuous State Machine from RBD/FT"), ok("Create State Machine", dia -> {
			find(dia, JComboBox.class).get(0).setSelectedItem("2");
			find(dia, JSpinner.class).get(0).setValue(1);
		}), ok("Data", null));
		StateMachine truncated = machines.getMachineByIndex(3);
		// initial state, "1", "2" and the truncation state that both lead to
		assertEquals(4, truncated.getStates().size());
		assertEquals(4, truncated.getConnections().size());
		// The truncation state follows the initial state at index 1, and both single-failure
		// states lead into it.
		StateNode trunc = (StateNode) truncated.getStates().get(1);
		assertEquals("Trunc. States", trunc.getName());
		assertEquals(2, truncated.getConnectionsIn(trunc).size());

		// Only the system is chosen and the spinner keeps its default, so this machine is built
		// without truncation.
		press(markovTaskButton("Create Continuous State Machine from RBD/FT"), ok("Create State Machine", dia ->
			find(dia, JComboBox.class).get(0).setSelectedItem("2")), ok("Data", null));
		StateMachine full = machines.getMachineByIndex(4);
		// no truncation at level 2: both orders of failure meet in the failed state "1,2"
		assertEquals(4, full.getStates().size());
		StateNode both = (StateNode) full.getStates().get(2);
		assertEquals("1,2", both.getName());
		assertTrue(both.isFailed());
		assertEquals(2, full.getConnectionsIn(both).size());

		// closing the dialog with the window's close control creates nothing
		closeDialog(() -> markovTaskButton("Create Continuous State Machine from RBD/FT").doClick(), "Create State Machine", null);
		// Closing the creation dialog must not lead on to a "Data" dialog.
		assertNull(AppTestSupport.onEdt(() -> showing("Data")));
		// Still five machines: the first one, two added and two created.
		assertEquals(5, machines.size());
	}

	/**
	 * Draws a state and a transition with mouse events sent straight to the diagram, then copies
	 * and pastes them and paints the result.
	 */
	@Test
	public void stateMachineViewEditsCopiesAndPastesTransitions() throws Exception {
		AppTestSupport.newDocument();
		final StateMachineView view = AppTestSupport.find(Application.getInstance().getActivePanel(), StateMachineView.class).get(0);
		// The zoom commands run asynchronously, so each is followed by a wait for its effect.
		// Going back to 1 also resets the static zoom of StateDiagramComponent, so the clicks
		// below use the diagram's own coordinates.
		AppTestSupport.execute("de.jalberex.cosyra.commands.DiagramZoom.StateMachineView.05");
		waitFor(() -> view.zoom == 0.5);
		AppTestSupport.execute("de.jalberex.cosyra.commands.DiagramZoom.StateMachineView.1");
		waitFor(() -> view.zoom == 1 && StateDiagramComponent.zoom == 1);
		final StateDiagramComponent diagram = view.getDiagram();
		final StateMachine machine = diagram.getMachine();
		AppTestSupport.onEdt(() -> {
			view.setMode('b');
			mouse(diagram, MouseEvent.MOUSE_PRESSED, 760, 200); // a state at 760, 200
			// Press on the initial state at 300, 200 and release on the new state draw a
			// transition between them.
			view.setMode('c');
			mouse(diagram, MouseEvent.MOUSE_PRESSED, 300, 200);
			mouse(diagram, MouseEvent.MOUSE_RELEASED, 760, 200);
			// The two presses, the second with Ctrl held, pick both states, as the copied pair
			// below shows.
			view.setMode('e');
			mouse(diagram, MouseEvent.MOUSE_PRESSED, 300, 200);
			mouse(diagram, MouseEvent.MOUSE_PRESSED, 760, 200, InputEvent.CTRL_DOWN_MASK);
			return null;
		});
		// The initial state and the one placed by the click.
		assertEquals(2, machine.getStates().size());
		StateTransitionCont rate = (StateTransitionCont) machine.getConnections().get(0);
		// Event 1 with factor 0.01 shows as "E1 * 0.01", which the pasted copy must repeat.
		rate.setBaseEventID(1);
		rate.setFactor(0.01);

		AppTestSupport.onEdt(() -> {
			view.paste(view.copySelection());
			return null;
		});
		// Pasting adds copies of both states, which take indices 2 and 3.
		assertEquals(4, machine.getStates().size());
		raConnection pasted = machine.getConnections().get(1);
		assertTrue(pasted instanceof StateTransitionCont);
		assertEquals("E1 * 0.01", ((StateTransition) pasted).getTransitionString());
		// The pasted transition joins the two copies, not the original states.
		assertEquals(machine.getStates().get(2), pasted.getOut());
		assertEquals(machine.getStates().get(3), pasted.getIn());
		AppTestSupport.onEdt(() -> {
			// Painting into an 800 by 600 image passes if nothing is thrown.
			BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setClip(0, 0, 800, 600);
			diagram.paint(g);
			return null;
		});
	}

	/**
	 * Runs the StateCalculate command on the first machine of a new document and reads the first
	 * value of the failure row.
	 */
	@Test
	public void stateCalculateGivesTheFailProbabilityOfARepairableComponent() throws Exception {
		final AppDocument doc = AppTestSupport.newDocument();
		AppTestSupport.onEdt(() -> {
			raEvent e1 = new raEvent(1);
			e1.setDistribution(raEvent.CFR);
			e1.setPara(0, 0.001);
			doc.getPart(raEventBase.class).put(e1);
			StateMachineCont machine = (StateMachineCont) doc.getPart(MarkovBase.class).getMachineById(1);
			StateNode failed = machine.addNode(new Point(600, 200));
			failed.setFailed(true);
			// Event 1 with factor 1 gives lambda = 0.001, and the repair rate is 0.1 with no
			// event.
			machine.connectStates(machine.getInitialState(), failed, 1, 1);
			machine.connectStates(failed, machine.getInitialState(), -1, 0.1);
			stateCalculation calc = doc.getPart(stateCalculation.class);
			calc.setSystemIDs(new de.jalberex.util.IntList("1", ","));
			// At the first step, t = 100, the two-state unavailability is 0.001 / 0.101 * (1 -
			// exp(-10.1)) = 9.90058E-3.
			calc.setTStepCont(100);
			calc.setTFinalCont(1000);
			return null;
		});
		AppTestSupport.execute("de.jalberex.cosyra.commands.StateCalculate");
		final ResultBuffer results = doc.getPart(ResultBuffer.class);
		// The command runs asynchronously, so the test polls until a result has been stored.
		waitFor(() -> results.getLastResult() != null);
		ResultMessage result = results.getLastResult();
		String text = result.getStrings().get(0);
		String fail = text.substring(text.indexOf("Failure Probability:\n") + 21);
		// The trailing space makes the first value match in full, not as a prefix of a longer
		// number.
		assertTrue(fail, fail.startsWith("9.90058E-3 "));
		assertEquals(1, result.getCharts().size());
	}

	/**
	 * The settings dialog is modal, so the command is queued with invokeLater and the test thread
	 * answers the dialog.
	 */
	@Test
	public void stateCalculationSettingsTakeTheTypedSystems() throws Exception {
		final AppDocument doc = AppTestSupport.newDocument();
		// A one-element array lets the lambda hand the selected text back to the test.
		final String[] rejected = new String[1];
		SwingUtilities.invokeLater(() -> Application.getInstance().executeCommand("de.jalberex.cosyra.commands.StateCalcSettingsCom"));
		ok("State Calculation Settings", dia -> {
			IntListTextField systems = find(dia, IntListTextField.class).get(0);
			AppTestSupport.type(systems, "1,x");
			rejected[0] = systems.getSelectedText();
			AppTestSupport.type(systems, "1 ,2");
		}).answer();
		// a wrong entry stays selected; a space before the comma drops no system
		assertEquals("1,x", rejected[0]);
		assertEquals("1,2", doc.getPart(stateCalculation.class).getSystemIDs().toString(","));
	}

	/**
	 * Machine 1 gets a block whose data id is 2, the new discrete machine, and the Markov chapter
	 * is written into a temporary A4 PDF with five copies of one font.
	 */
	@Test
	public void markovChapterDrawsEachMachineWithItsChildBlock() throws Exception {
		AppDocument doc = AppTestSupport.newDocument();
		MarkovBase machines = doc.getPart(MarkovBase.class);
		StateMachine child = new StateMachineDisc(2);
		child.initialize();
		machines.put(child);
		StateMachine parent = machines.getMachineById(1);
		parent.addBlock(new Point(600, 200));
		((DataNode) parent.getStates().get(1)).setDataId(2);

		File pdf = File.createTempFile("markov", ".pdf");
		pdf.deleteOnExit();
		com.lowagie.text.Document pdfDoc = new com.lowagie.text.Document(PageSize.A4, 60, 30, 30, 30);
		PdfWriter writer = PdfWriter.getInstance(pdfDoc, new FileOutputStream(pdf));
		pdfDoc.open();
		Font font = new Font();
		machines.getChapter(pdfDoc, writer, doc, new Font[] { font, font, font, font, font }, 1);
		pdfDoc.close();
		// The chapter of two machines must fill exactly three pages.
		assertEquals(3, new PdfReader(pdf.getPath()).getNumberOfPages());
	}

	/**
	 * Builds one continuous and one discrete machine with a block, a failed state, a curved rate
	 * transition and a repair transition, saves the document and loads it again.
	 */
	@Test
	public void savedMachinesComeBackWithStatesTransitionsAndBlocks() throws Exception {
		final AppDocument doc = AppTestSupport.newDocument();
		MarkovBase machines = doc.getPart(MarkovBase.class);
		StateMachineCont cont = (StateMachineCont) machines.getMachineById(1);
		cont.addBlock(new Point(100, 400));
		StateNode failed = cont.addNode(new Point(600, 200));
		failed.setFailed(true);
		cont.connectStates(cont.getInitialState(), failed, 3, 0.5).setControlOffset(new Point(0, -40));
		StateMachineDisc disc = new StateMachineDisc(2);
		disc.initialize();
		StateNode down = disc.addNode(new Point(600, 200));
		disc.connectStates(disc.getInitialState(), down, new de.jalberex.util.IntList("1", ","), new de.jalberex.util.IntList("2,3", ","));
		((StateTransitionRep) disc.connectStatesRep(down, disc.getInitialState())).setRepairInterval(500);
		machines.put(disc);

		File file = File.createTempFile("markov", ".cos");
		file.deleteOnExit();
		// Saving also writes an .xml file next to the .cos file, and that one is removed on exit
		// as well.
		new File(file.getPath().replace(".cos", ".xml")).deleteOnExit();
		doc.setFile(file);
		AppTestSupport.onEdt(() -> Application.getInstance().saveDocument(doc));
		MarkovBase loaded = Application.getInstance().loadDocument(file).getPart(MarkovBase.class);

		StateMachine c = loaded.getMachineById(1);
		assertTrue(c instanceof StateMachineCont);
		// The initial state, the block and the failed state, in the order they were added.
		assertEquals(3, c.getStates().size());
		assertTrue(c.getStates().get(1) instanceof StateDataNode);
		assertEquals(4, ((DataNode) c.getStates().get(1)).getDataSource());
		assertTrue(((StateNode) c.getStates().get(2)).isFailed());
		StateTransition rate = (StateTransition) c.getConnections().get(0);
		assertEquals("E3 * 0.5", rate.getTransitionString());
		assertEquals(c.getInitialState(), rate.getOut());
		assertEquals(c.getStates().get(2), rate.getIn());
		assertEquals(new Point(0, -40), rate.getControlOffset());
		StateMachine d = loaded.getMachineById(2);
		assertTrue(d instanceof StateMachineDisc);
		// The discrete transition shows its R list 1 and its F list 2,3.
		assertEquals("R(1)*F(2,3)", ((StateTransition) d.getConnections().get(0)).getTransitionString());
		// The repair interval must come back exactly.
		assertEquals(500, ((StateTransitionRep) d.getConnections().get(1)).getRepairInterval(), 0);
		assertEquals(d.getInitialState(), d.getConnections().get(1).getIn());
	}

	/**
	 * Paints a block bound to event 1, which exists in the event base, at zoom 0.5, then searches
	 * every pixel for pure red.
	 */
	@Test
	public void eventBlockIsDrawnFromTheEventBase() throws Exception {
		final AppDocument doc = AppTestSupport.newDocument();
		final StateMachineView view = AppTestSupport.find(Application.getInstance().getActivePanel(), StateMachineView.class).get(0);
		final BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		AppTestSupport.onEdt(() -> {
			doc.getPart(raEventBase.class).put(new raEvent(1));
			StateMachine machine = view.getDiagram().getMachine();
			machine.addBlock(new Point(600, 200));
			// The block follows the initial state at index 1.
			DataNode block = (DataNode) machine.getStates().get(1);
			block.setDataSource(1);
			block.setDataId(1);
			view.setZoom(0.5);
			Graphics2D g = image.createGraphics();
			g.setClip(0, 0, 800, 600);
			view.getDiagram().paint(g);
			return null;
		});
		// a block without data shows its id in red
		for (int x = 0; x < 800; x++)
			for (int y = 0; y < 600; y++)
				assertTrue(image.getRGB(x, y) != java.awt.Color.red.getRGB());
	}

	/**
	 * Enters an event that cannot be read, which brings the dialog back. Cancelling it must leave
	 * the old transition untouched.
	 */
	@Test
	public void transitionRateWithAnUnreadableEventIsAskedAgain() throws Exception {
		final AppDocument doc = AppTestSupport.newDocument();
		final StateMachineView view = AppTestSupport.find(Application.getInstance().getActivePanel(), StateMachineView.class).get(0);
		final StateMachineCont machine = (StateMachineCont) doc.getPart(MarkovBase.class).getMachineById(1);
		final StateTransition rate = machine.connectStates(machine.getInitialState(), machine.addNode(new Point(600, 200)), 1, 0.01);
		// defineTransition opens a modal dialog, so it is queued on the event thread.
		SwingUtilities.invokeLater(() -> view.getDiagram().defineTransition(rate));
		ok("Define Transition Rate", dia -> find(dia, JTextField.class).get(0).setText("X1*0.5")).answer();
		answer("Define Transition Rate", null, "Cancel").answer();
		assertEquals("E1 * 0.01", rate.getTransitionString());
	}

	/**
	 * Deletes the only machine, saves and reopens the document, and clicks every button of its
	 * state machine view; the test passes if no click throws.
	 */
	@Test
	public void toolBarOfADocumentWithoutMachinesDoesNothing() throws Exception {
		final AppDocument doc = AppTestSupport.newDocument();
		doc.getPart(MarkovBase.class).deleteByIndex(0);
		final File file = File.createTempFile("nomachine", ".cos", new File("target"));
		doc.setFile(file);
		AppTestSupport.onEdt(() -> {
			Application app = Application.getInstance();
			app.saveDocument(doc);
			AppDocument opened = app.loadDocument(file);
			app.addDocument(opened);
			app.setActiveDocument(opened);
			StateMachineView view = AppTestSupport.find(app.getActivePanel(), StateMachineView.class).get(0);
			for (AbstractButton b : find(view, AbstractButton.class))
				b.doClick();
			return null;
		});
	}

	// ---- helpers: the user's clicks, and the modal dialogs they open

	static void mouse(Component c, int id, int x, int y, int... more) {
		// The first extra argument, if given, adds modifiers such as Ctrl to the left button. The
		// event goes straight to the diagram's own press or release handler, and any id other than
		// MOUSE_PRESSED counts as a release.
		int mods = InputEvent.BUTTON1_MASK | (more.length > 0 ? more[0] : 0);
		MouseEvent e = new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED)
			((StateDiagramComponent) c).mousePressed(e);
		else
			((StateDiagramComponent) c).mouseReleased(e);
	}

	/**
	 * Searches only the task titled "Markov" and matches buttons by tooltip; a missing button
	 * fails the test with an AssertionError.
	 */
	static AbstractButton markovTaskButton(String tip) {
		for (TaskComponent task : AppTestSupport.find(Application.getInstance().getActivePanel(), TaskComponent.class))
			if ("Markov".equals(task.getTitle()))
				for (AbstractButton b : find(task, AbstractButton.class))
					if (tip.equals(b.getToolTipText()))
						return b;
		throw new AssertionError("no button " + tip);
	}

	/**
	 * One answer to a modal dialog, run by press() after the click that opens it.
	 */
	interface Step {
		void answer() throws Exception;
	}

	/** Waits for the modal dialog with the title, fills it in and presses OK. */
	static Step ok(final String title, final Consumer<JDialog> fill) {
		return answer(title, fill, "OK");
	}

	/**
	 * Builds the answer without running it, so press() can queue the click first. The dialog is
	 * found by title among all showing windows, and if several match, the last one found is taken.
	 */
	static Step answer(final String title, final Consumer<JDialog> fill, final String button) {
		return () -> {
			final JDialog[] dia = new JDialog[1];
			waitFor(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
						dia[0] = (JDialog) w;
				return dia[0] != null;
			});
			// The fill and the click run on the event thread; every button with the given text is
			// clicked.
			AppTestSupport.onEdt(() -> {
				if (fill != null)
					fill.accept(dia[0]);
				for (AbstractButton b : find(dia[0], AbstractButton.class))
					if (button.equals(b.getText()))
						b.doClick();
				return null;
			});
			// Waiting until the dialog is hidden keeps the next Step from finding this one again.
			waitFor(() -> !dia[0].isShowing());
		};
	}

	/**
	 * The click is queued with invokeLater because a modal dialog would block the caller until it
	 * closes. The steps then answer the dialogs in order, and the closing onEdt call returns only
	 * after the event thread has run it.
	 */
	static void press(final AbstractButton button, Step... dialogs) throws Exception {
		SwingUtilities.invokeLater(() -> button.doClick());
		for (Step s : dialogs)
			s.answer();
		AppTestSupport.onEdt(() -> null);
	}

	static <T> List<T> find(Container c, Class<T> type) {
		return AppTestSupport.find(c, type);
	}
}
