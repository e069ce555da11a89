/*
 * Runs the calculation jobs as a user would: the Calculate command or task button, the settings
 * and log dialogs, the result dialog, the report and the About dialog. Each test builds its
 * document with document() and block(), starts the work through calculate(), which clears the last
 * result and waits for a new one, and reads the values with lastProb(). The expected values follow
 * from exponential failure with the given rates at t = 10. Files go into a temporary folder that
 * JUnit empties after each test.
 */
package de.jalberex.cosyra.calculation;

import static de.jalberex.AppFramework.AppTestSupport.find;
import static de.jalberex.AppFramework.AppTestSupport.onEdt;
import static de.jalberex.AppFramework.AppTestSupport.waitFor;
import static de.jalberex.cosyra.view.EventAndSystemJobsTest.pressInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.AppTestSupport;
import de.jalberex.AppFramework.Application;
import de.jalberex.cosyra.Event.raEvent;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.Results.ResultBuffer;
import de.jalberex.cosyra.Results.ResultMessage;
import de.jalberex.cosyra.Results.ResultTaskComponent;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.model.diagram.raSystem;
import de.jalberex.cosyra.model.diagram.raSystemFT;
import de.jalberex.cosyra.model.diagram.raSystemRBD;

/** Calculation settings, Calculate, its results and report, and the About dialog, as a user runs them. */
public class CalculateJobsTest {

	private static final String CALCULATE = "de.jalberex.cosyra.commands.CalcCommand";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Blocks 1 and 2 in series fail when either fails: 1 - exp(-(0.001 + 0.002) * 10) = 1 -
	 * exp(-0.03) = 2.955447E-02.
	 */
	@Test
	public void seriesIsCalculatedShownListedAndReported() throws Exception {
		AppDocument doc = document(1e-3, 2e-3);
		raSystemRBD s = (raSystemRBD) doc.getPart(SystemBase.class).getSystemById(1);
		DataNode b1 = block(s, 1, 190, 250), b2 = block(s, 2, 304, 250);
		s.connect(s.getIn(), b1);
		s.connect(b1, b2);
		s.connect(b2, s.getOut());
		ResultMessage msg = calculate(doc, () -> AppTestSupport.execute(CALCULATE));
		assertEquals(2.955447E-02, lastProb(msg, "F(t) Sys.1"), 5e-9);
		// the result dialog shows the text, the chart and the table; the Results task lists it
		JList list = find(find(Application.getInstance().getActivePanel(), ResultTaskComponent.class).get(0), JList.class).get(0);
		// The Results task lists the result dialog as the first element of its list.
		ResultDialog dialog = (ResultDialog) list.getModel().getElementAt(0);
		assertTrue(dialog.isShowing());
		assertEquals(msg.getName(), dialog.getTitle());
		JTabbedPane tabs = find(dialog.getContentPane(), JTabbedPane.class).get(0);
		assertEquals("[Results 0, F(t) Sys. 1, F(t) Sys.1]", titles(tabs).toString());
		assertTrue(msg.getStrings().get(0).contains("2.955447E-02"));
		dialog.dispose();
		// the report has the Results chapter, and its zip the chart as SVG and CGM
		File file = new File(tmp.getRoot(), "series.cos");
		doc.setFile(file);
		// Writing the report next to series.cos also gives series.zip and series.pdf in the same
		// folder.
		AppTestSupport.execute("de.jalberex.AppFramework.commands.Report");
		final File zip = new File(tmp.getRoot(), "series.zip");
		List<String> entries = AppTestSupport.zipEntries(zip);
		assertTrue(entries.toString(), entries.contains("F(t) Sys. 1_1.svg") && entries.contains("F(t) Sys. 1_1.cgm"));
		String chapters = SimpleBookmark.getBookmark(new PdfReader(new File(tmp.getRoot(), "series.pdf").getPath())).toString();
		assertTrue(chapters, chapters.contains("Results"));
	}

	/**
	 * In parallel, both must fail: (1 - exp(-0.01)) * (1 - exp(-0.02)) = 0.00995017 * 0.0198013 =
	 * 1.970265E-04.
	 */
	@Test
	public void parallelIsCalculatedFromTheCalculationTask() throws Exception {
		AppDocument doc = document(1e-3, 2e-3);
		raSystemRBD s = (raSystemRBD) doc.getPart(SystemBase.class).getSystemById(1);
		DataNode b1 = block(s, 1, 190, 200), b2 = block(s, 2, 190, 300);
		s.connect(s.getIn(), b1);
		s.connect(s.getIn(), b2);
		s.connect(b1, s.getOut());
		s.connect(b2, s.getOut());
		ResultMessage msg = calculate(doc, () -> {
			pressInDialog(taskButton("Calculate"), "OK");
			return null;
		});
		assertEquals(1.970265E-04, lastProb(msg, "F(t) Sys.1"), 5e-11);
	}

	/**
	 * The expected value is event 1 together with the OR of events 2 and 3: (1 - exp(-0.01)) * (1
	 * - exp(-0.05)) = 0.00995017 * 0.0487706 = 4.852753E-04.
	 */
	@Test
	public void faultTreeGivesTheSameAfterSaveAndOpen() throws Exception {
		AppDocument doc = document(1e-3, 2e-3, 3e-3);
		raSystemFT ft = new raSystemFT(2);
		ft.initialize();
		DataNode e1 = block(ft, 1, 190, 350);
		raNode or = ft.addNode(new Point(418, 350));
		or.setGate(raNode.GATEOR);
		DataNode e2 = block(ft, 2, 342, 500), e3 = block(ft, 3, 494, 500);
		ft.connect(ft.getTop(), e1);
		ft.connect(ft.getTop(), or);
		ft.connect(or, e2);
		ft.connect(or, e3);
		// an OR gate whose inputs are not drawn yet adds no path
		raNode open = ft.addNode(new Point(570, 350));
		open.setGate(raNode.GATEOR);
		ft.connect(ft.getTop(), open);
		doc.getPart(SystemBase.class).put(ft);
		CalcSettings settings = doc.getPart(CalcSettings.class);
		// The fault tree is system 2, so it must be added to the systems to calculate.
		settings.getSystemids().add(2);
		settings.setSyncChecksTimeSteps(false);
		assertEquals(4.852753E-04, lastProb(calculate(doc, () -> AppTestSupport.execute(CALCULATE)), "F(t) Sys.2"), 5e-11);
		// save, open again (as File > Open does) and calculate the opened document
		final File file = new File(tmp.getRoot(), "ft.cos");
		doc.setFile(file);
		final Application app = Application.getInstance();
		AppDocument opened = onEdt(() -> {
			app.saveDocument(doc);
			AppDocument d = app.loadDocument(file);
			app.addDocument(d);
			app.setActiveDocument(d);
			return d;
		});
		// The sync flag must survive the save and the load, and the reopened document must give
		// the same value.
		assertFalse(opened.getPart(CalcSettings.class).isSyncChecksTimeSteps());
		assertEquals(4.852753E-04, lastProb(calculate(opened, () -> AppTestSupport.execute(CALCULATE)), "F(t) Sys.2"), 5e-11);
	}

	/**
	 * A name with a dot and no extension: the log gets ".log" appended to the full name, and the
	 * document file keeps its size.
	 */
	@Test
	public void calculationLogsBesideADocumentNamedWithADot() throws Exception {
		AppDocument doc = document(1e-3);
		final File file = new File(tmp.getRoot(), "pump v1.2");
		doc.setFile(file);
		onEdt(() -> Application.getInstance().saveDocument(doc));
		long saved = file.length();
		calculate(doc, () -> AppTestSupport.execute(CALCULATE));
		assertEquals(saved, file.length());
		assertTrue(new File(tmp.getRoot(), "pump v1.2.log").length() > 0);
	}

	/**
	 * The block points at data id 2, the empty subsystem, so with mission mode off the system
	 * fails with probability exactly 1.
	 */
	@Test
	public void subsystemWithoutPathsNeverWorks() throws Exception {
		AppDocument doc = document(1e-3);
		raSystemRBD sub = new raSystemRBD(2);
		sub.initialize();
		doc.getPart(SystemBase.class).put(sub);
		raSystemRBD s = (raSystemRBD) doc.getPart(SystemBase.class).getSystemById(1);
		s.addBlock(new Point(190, 250), 2);
		DataNode b = s.getBlocks().get(s.getBlocks().size() - 1);
		b.setDataId(2);
		s.connect(s.getIn(), b);
		s.connect(b, s.getOut());
		doc.getPart(CalcSettings.class).setMissionMode(false);
		assertEquals(1, lastProb(calculate(doc, () -> AppTestSupport.execute(CALCULATE)), "F(t) Sys.1"), 0);
	}

	/**
	 * Removing the attribute makes the XML look like a file written without a log size limit, and
	 * reading it must keep the checks flag.
	 */
	@Test
	public void settingsOfAFileWithoutLogSizeLimitKeepTheirChecks() throws Exception {
		CalcSettings settings = new CalcSettings();
		settings.setChecks(true);
		org.w3c.dom.Document xml = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		org.w3c.dom.Element element = xml.createElement(CalcSettings.name);
		settings.toXML(xml, element);
		element.removeAttribute("LogSizeLimitM");
		assertTrue(((CalcSettings) new CalculationSettingsFac().fromXML(element)).isChecks());
	}

	/**
	 * Each row is a path of two events, so the system works while two of three events work. With q
	 * = 1 - exp(-0.01), it fails when at least two fail: 3q^2 - 2q^3. The three pairs are the
	 * minimal cuts, and their probabilities add up to 3q^2.
	 */
	@Test
	public void twoOutOfThreeHasThreeMinimalCuts() throws Exception {
		AppDocument doc = document(1e-3, 1e-3, 1e-3);
		raSystemRBD s = (raSystemRBD) doc.getPart(SystemBase.class).getSystemById(1);
		int[][] branches = { { 1, 2 }, { 1, 3 }, { 2, 3 } };
		for (int i = 0; i < 3; i++) {
			DataNode a = block(s, branches[i][0], 190, 150 + 100 * i), b = block(s, branches[i][1], 304, 150 + 100 * i);
			s.connect(s.getIn(), a);
			s.connect(a, b);
			s.connect(b, s.getOut());
		}
		doc.getPart(CalcSettings.class).setMincuts(true);
		ResultMessage msg = calculate(doc, () -> AppTestSupport.execute(CALCULATE));
		double q = 1 - Math.exp(-0.01);
		assertEquals(3 * q * q - 2 * q * q * q, lastProb(msg, "F(t) Sys.1"), 1e-12);
		assertEquals(3 * q * q, lastProb(msg, "MinCut Prob. Sys.1"), 1e-12);
	}

	/**
	 * Each click toggles a check box, so the third dialog switches Minimal Cuts off again.
	 */
	@Test
	public void settingsDialogsOpenFromTheirCommandsAndTheCalculationTask() throws Exception {
		final AppDocument doc = AppTestSupport.newDocument();
		final CalcSettings settings = doc.getPart(CalcSettings.class);
		final Application app = Application.getInstance();
		pressInDialog(() -> app.executeCommand("de.jalberex.cosyra.commands.CalcSettingsCom"), "Ok", check("Minimal Cuts"));
		assertTrue(settings.isMincuts());
		assertEquals("1", settings.getSystemids().toString(","));
		pressInDialog(() -> app.executeCommand("de.jalberex.cosyra.commands.EditCalcSettings"), "Ok", check("Marginal Importance"));
		assertTrue(settings.isMarginalImp());
		pressInDialog(taskButton(" Settings "), "Ok", check("Minimal Cuts"));
		assertFalse(settings.isMincuts());
		pressInDialog(() -> app.executeCommand("de.jalberex.cosyra.commands.LogSettings"), "Ok",
				dialog -> find(dialog, JComboBox.class).get(1).setSelectedIndex(3));
		assertEquals(3, settings.getResultLevel());
	}

	@Test
	public void aboutShowsTheLicence() throws Exception {
		AppTestSupport.start();
		final String[] text = new String[1];
		pressInDialog(() -> Application.getInstance().executeCommand("de.jalberex.cosyra.commands.AppAbout"), "OK",
				dialog -> text[0] = text(find(dialog, JEditorPane.class).get(0)));
		assertTrue(text[0], text[0].contains("Cosyra"));
	}

	// ---- helpers ----

	/** A new document with events 1, 2, ... of these failure rates, calculated at t = 1 and 10. */
	private static AppDocument document(double... lambdas) throws Exception {
		// Event i + 1 gets rate lambdas[i] and no distribution is set.
		AppDocument doc = AppTestSupport.newDocument();
		raEventBase events = doc.getPart(raEventBase.class);
		for (int i = 0; i < lambdas.length; i++) {
			raEvent e = new raEvent(i + 1);
			e.setPara(0, lambdas[i]);
			events.put(e);
		}
		doc.getPart(CalcSettings.class).setTime(new double[] { 1, 9, 10 });
		return doc;
	}

	private static DataNode block(raSystem s, int eventId, int x, int y) {
		s.addBlock(new Point(x, y), 1);
		DataNode b = s.getBlocks().get(s.getBlocks().size() - 1);
		b.setDataId(eventId);
		return b;
	}

	/** Starts the calculation and waits for its result. */
	private static ResultMessage calculate(AppDocument doc, Callable<?> start) throws Exception {
		final ResultBuffer buffer = doc.getPart(ResultBuffer.class);
		// Clearing the last result first lets waitFor see only the result of this run.
		buffer.setLastResult(null);
		start.call();
		return waitFor(() -> buffer.getLastResult());
	}

	/** The probability in the last row of the named result table. */
	private static double lastProb(ResultMessage msg, String table) {
		// Reads column 1 of the last row as text and parses it; a missing table name fails the
		// test.
		for (JTable t : msg.getTables())
			if (t.getName().equals(table))
				return Double.parseDouble((String) t.getValueAt(t.getRowCount() - 1, 1));
		throw new AssertionError("no table " + table);
	}

	private static String text(JEditorPane pane) {
		try {
			// Reads the whole text of the pane's document, wrapping the checked exception in an
			// AssertionError.
			return pane.getDocument().getText(0, pane.getDocument().getLength());
		} catch (javax.swing.text.BadLocationException e) {
			throw new AssertionError(e);
		}
	}

	private static List<String> titles(JTabbedPane tabs) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.add(tabs.getTitleAt(i));
		return titles;
	}

	/** Clicks the button of the Calculation task. */
	private static Runnable taskButton(final String text) {
		// Returned as a Runnable so that pressInDialog clicks it. It clicks every button with this
		// exact text in the first Calculation task.
		return () -> {
			for (AbstractButton b : find(find(Application.getInstance().getActivePanel(), CalcSettingsTaskComponent.class).get(0), AbstractButton.class))
				if (b.getText().equals(text))
					b.doClick();
		};
	}

	/** Clicks the check box with this text in the dialog. */
	private static java.util.function.Consumer<Container> check(final String text) {
		// Returned as a Consumer so that pressInDialog applies it to the open dialog.
		return dialog -> {
			for (AbstractButton b : find(dialog, AbstractButton.class))
				if (text.equals(b.getText()))
					b.doClick();
		};
	}
}
