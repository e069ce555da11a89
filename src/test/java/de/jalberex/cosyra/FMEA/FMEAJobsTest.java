/*
 * Tests the FMEA part of a new document through its Swing UI: the tree and buttons of the FMEA
 * task component, the table properties dialog, the modes and effects tables, the report command,
 * and a save followed by a load. Components are looked up in the active panel by type and kept
 * only when they belong to the test's document. Buttons are then found among a container's
 * JButtons by tool tip or by text. Swing work runs on the event dispatch thread through
 * AppTestSupport.onEdt, or through invokeLater where a dialog is opened. Data built by fill is
 * checked both in the views, as summed rates and root cause lists, and after reloading from a .cos
 * file.
 */
package de.jalberex.cosyra.FMEA;

import static de.jalberex.AppFramework.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.AppTestSupport;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.DocumentView;

/**
 * The FMEA jobs through the Tasks view, the FMEA and FMES views, the report
 * and save/open of a new document.
 */
public class FMEAJobsTest {

	@Test
	public void tasksAddCopyDeleteTables() throws Exception {
		final AppDocument doc = AppTestSupport.newDocument();
		final FMEAData fdata = doc.getPart(FMEAData.class);
		final FMEATaskComponent tc = taskComponent(doc);
		AppTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				JTree tree = AppTestSupport.find(tc, JTree.class).get(0);
				// Copy stays disabled while no tree row is selected.
				assertFalse(button(tc, "Copy").isEnabled());
				tree.setSelectionRow(0);
				assertTrue(button(tc, "Delete").isEnabled());
				// A new document holds one table (the save test reads back one), so Copy and Add
				// Event each add one, giving 3.
				button(tc, "Copy").doClick();
				button(tc, "Add Event").doClick();
				assertEquals(3, fdata.getTableCount());
				// Remembers the table added last, expected at tree row 2, to check that Delete
				// removes that very object.
				FMEATable added = fdata.getTable(2);
				tree.setSelectionRow(2);
				button(tc, "Delete").doClick();
				assertEquals(2, fdata.getTableCount());
				assertFalse(fdata.tables.contains(added));
				// After the delete nothing is selected, so Delete is disabled again.
				assertFalse(button(tc, "Delete").isEnabled());
				return null;
			}
		});
	}

	@Test
	public void propertiesRefuseDuplicateID() throws Exception {
		AppDocument doc = AppTestSupport.newDocument();
		final FMEAData fdata = doc.getPart(FMEAData.class);
		final FMEATaskComponent tc = taskComponent(doc);
		// A second table with reference ID "2-1", different from the first table's "1-1.1".
		final FMEATable second = new FMEATable();
		second.setReferenceID("2-1");
		// Opened with invokeLater, which is not waited for, so the test thread can go on to find
		// the dialog while showEditor runs.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tc.addTable(second);
				tc.update();
				JTree tree = AppTestSupport.find(tc, JTree.class).get(0);
				// Tree row 1 shows the table just added.
				tc.showEditor(tree.getPathForRow(1).getLastPathComponent());
			}
		});
		// Polls the open windows until a showing DIATableProps appears. Returning null means it is
		// not there yet.
		final DIATableProps dia = waitFor(new Callable<DIATableProps>() {
			public DIATableProps call() {
				for (Window w : Window.getWindows())
					if (w instanceof DIATableProps && w.isShowing())
						return (DIATableProps) w;
				return null;
			}
		});
		AppTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				JTextField id = AppTestSupport.find(dia.getContentPane(), JTextField.class).get(0);
				// "1-1.1" is the ID of the document's first table, so OK must refuse it and keep
				// the dialog open.
				AppTestSupport.type(id, "1-1.1");
				buttonText(dia, "OK").doClick();
				assertTrue(dia.isShowing());
				// typing the table's own ID back takes it again
				AppTestSupport.type(id, "2-1");
				// Typing the table's own ID already changes the table's reference ID, before OK.
				assertEquals("2-1", second.getReferenceID());
				buttonText(dia, "Cancel").doClick();
				assertFalse(dia.isShowing());
				// Cancel closes the dialog and leaves the ID at "2-1".
				assertEquals("2-1", second.getReferenceID());
				return null;
			}
		});
	}

	@Test
	public void modesViewEditsTheSelectedRow() throws Exception {
		AppDocument doc = AppTestSupport.newDocument();
		// select waits until both views show table 0 and then returns it.
		final FMEATable data = select(doc);
		final FMEAModesView view = view(doc, FMEAModesView.class);
		AppTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				JTable table = AppTestSupport.find(view, JTable.class).get(0);
				button(view, "Add Block").doClick();
				button(view, "Add Block").doClick();
				table.setValueAt("B1", 0, 0);
				table.setValueAt("B2", 1, 0);
				// With blocks B1 and B2, Add Mode on row 0 adds a second mode to B1, giving rows
				// B1, B1 (new mode), B2.
				table.setRowSelectionInterval(0, 0);
				button(view, "Add Mode").doClick();
				assertEquals(3, table.getRowCount());
				data.addEndEffect(effect("E1", 3));
				data.addEndEffect(effect("E2", 2));
				// Column 9 holds the next-level effects of row 1. With E1 and E2 listed, column 10
				// reads 2.
				table.setValueAt("E1; E2", 1, 9);
				assertEquals(2, table.getValueAt(1, 10));
				table.setValueAt(7.0, 1, 6);
				// select the last row after the first: Delete takes the last
				table.setRowSelectionInterval(2, 2);
				button(view, "Delete").doClick();
				// Removing B2's only mode row also removes block B2, leaving one block.
				assertEquals(1, data.getBlockSize());
				table.setRowSelectionInterval(1, 1);
				button(view, "Copy").doClick();
				assertEquals(3, data.getBlock(0).getModes().size());
				// Copy appends a duplicate of B1's row 1 as its third mode, and the rate 7.0 set
				// in column 6 comes along.
				assertEquals(7.0, data.getBlock(0).getModes().get(2).getRate(), 0);
				return null;
			}
		});
	}

	@Test
	public void effectsViewRateRootCausesAndSelection() throws Exception {
		AppDocument doc = AppTestSupport.newDocument();
		FMEATable data = doc.getPart(FMEAData.class).getTable(0);
		fill(data);
		assertSame(data, select(doc));
		final FMESEffectsView view = view(doc, FMESEffectsView.class);
		AppTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				JTable table = AppTestSupport.find(view, JTable.class).get(0);
				// One row per end effect. Column 3 sums the rates of the modes reaching it: E1
				// gets 1+2=3.0 and E2 gets 2+4=6.0. Column 4 lists those modes, as block ID dot
				// mode number.
				assertEquals(2, table.getRowCount());
				assertEquals(3.0, table.getValueAt(0, 3));
				assertEquals("B1.1;B1.2", table.getValueAt(0, 4));
				assertEquals(6.0, table.getValueAt(1, 3));
				assertEquals("B1.2;B2.1", table.getValueAt(1, 4));
				table.setRowSelectionInterval(0, 0);
				// The second selection replaces the first, so only row 1 (E2) is deleted and E1
				// stays at row 0.
				table.setRowSelectionInterval(1, 1);
				button(view, "Delete").doClick();
				assertEquals("E1", table.getValueAt(0, 0));
				return null;
			}
		});
	}

	@Test
	public void reportHasFMEAChapter() throws Exception {
		AppDocument doc = AppTestSupport.newDocument();
		doc.getPart(FMEAData.class).getTable(0).setSystemName("Pump");
		File dir = new File("target/fmea-report");
		dir.mkdirs();
		// The report files are named after the document file: report.zip and report.pdf in the
		// same folder.
		doc.setFile(new File(dir, "report.cos"));
		final File zip = new File(dir, "report.zip");
		// Deleting the old zip first makes sure the one checked was written by this run.
		zip.delete();
		AppTestSupport.execute("de.jalberex.AppFramework.commands.Report");
		AppTestSupport.zipEntries(zip);
		PdfReader pdf = new PdfReader(new File(dir, "report.pdf").getPath());
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= pdf.getNumberOfPages(); i++)
			text.append(new String(pdf.getPageContent(i), "ISO-8859-1"));
		assertTrue(text.toString().contains("FMEA: 1-1.1, Pump"));
	}

	@Test
	public void saveAndOpenKeepTables() throws Exception {
		final AppDocument doc = AppTestSupport.newDocument();
		FMEATable data = doc.getPart(FMEAData.class).getTable(0);
		data.setIndentureLevel(3);
		fill(data);
		data.getBlock(0).getModes().get(0).setFlightPhaseStr("Cruise");
		File dir = new File("target/fmea-save");
		dir.mkdirs();
		final File file = new File(dir, "fmea.cos");
		doc.setFile(file);
		// saveDocument runs on the EDT and must report success.
		assertTrue(AppTestSupport.onEdt(new Callable<Boolean>() {
			public Boolean call() {
				return Application.getInstance().saveDocument(doc);
			}
		}));
		// Loads the saved file as a separate document, so the checks below compare data read back
		// from disk.
		FMEAData read = Application.getInstance().loadDocument(file).getPart(FMEAData.class);
		assertEquals(1, read.getTableCount());
		FMEATable t = read.getTable(0);
		assertEquals(3, t.getIndentureLevel());
		assertEquals(2, t.getBlockSize());
		assertEquals("B2", t.getBlock(1).getID());
		// Mode 1 of B1 is the one fill gave rate 2 and effects "E1; E2".
		FMEAMode mode = t.getBlock(0).getModes().get(1);
		assertEquals(2, t.getBlock(0).getModes().size());
		assertEquals(2.0, mode.getRate(), 0);
		// The effects list comes back with a trailing "; ", unlike the "E1; E2" that was set.
		assertEquals("E1; E2; ", mode.getNextLevelEffects());
		assertEquals("Cruise", t.getBlock(0).getModes().get(0).getFlightPhaseStr());
		assertEquals(2, t.getEffectsCount());
		// E2 keeps the severity 4 it was given in fill.
		assertEquals(4, t.getEffect("E2").getSeverity());
	}

	/** Block B1 with modes to E1 (rate 1) and E1, E2 (rate 2), B2 with a mode to E2 (rate 4). */
	private static void fill(FMEATable data) {
		// A new FMEABlock already holds one mode, which is why get(0) works before any add.
		FMEABlock b1 = new FMEABlock();
		b1.setID("B1");
		b1.getModes().get(0).setRate(1.0);
		b1.getModes().get(0).setNextLevelEffects("E1");
		FMEAMode m = new FMEAMode();
		m.setRate(2.0);
		m.setNextLevelEffects("E1; E2");
		b1.getModes().add(m);
		FMEABlock b2 = new FMEABlock();
		b2.setID("B2");
		b2.getModes().get(0).setRate(4.0);
		b2.getModes().get(0).setNextLevelEffects("E2");
		data.addBlock(b1);
		data.addBlock(b2);
		data.addEndEffect(effect("E1", 5));
		data.addEndEffect(effect("E2", 4));
	}

	private static FMESEffect effect(String id, int severity) {
		FMESEffect e = new FMESEffect();
		e.setID(id);
		e.setSeverity(severity);
		return e;
	}

	/** Selects the document's first FMEA table in the Tasks view and waits until the views show it. */
	private static FMEATable select(final AppDocument doc) throws Exception {
		// Selecting tree row 0 makes the FMEA views switch to the first table.
		final FMEATaskComponent tc = taskComponent(doc);
		AppTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				AppTestSupport.find(tc, JTree.class).get(0).setSelectionRow(0);
				return null;
			}
		});
		final FMEATable table = doc.getPart(FMEAData.class).getTable(0);
		// Both views must have a title ending in "<reference ID>, <system name>" before the table
		// counts as shown. Returning null keeps waitFor polling.
		final DocumentView[] views = { view(doc, FMEAModesView.class), view(doc, FMESEffectsView.class) };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (DocumentView v : views)
					if (!v.getTitle().endsWith(table.getReferenceID() + ", " + table.getSystemName()))
						return null;
				return Boolean.TRUE;
			}
		});
		return table;
	}

	private static FMEATaskComponent taskComponent(AppDocument doc) throws Exception {
		return inPanel(doc, FMEATaskComponent.class);
	}

	private static <T extends DocumentView> T view(AppDocument doc, Class<T> type) throws Exception {
		return inPanel(doc, type);
	}

	/**
	 * Returns the first component of the type in the active panel whose document is doc, compared
	 * by identity, or null. Anything that is not a DocumentView is cast to FMEATaskComponent, so
	 * only those two kinds can be asked for.
	 */
	private static <T> T inPanel(final AppDocument doc, final Class<T> type) throws Exception {
		return AppTestSupport.onEdt(new Callable<T>() {
			public T call() {
				for (T c : AppTestSupport.find(Application.getInstance().getActivePanel(), type)) {
					AppDocument d = (c instanceof DocumentView) ? ((DocumentView) c).getDocument()
						: ((FMEATaskComponent) c).getDocument();
					if (d == doc)
						return c;
				}
				return null;
			}
		});
	}

	/**
	 * Finds a button by exact tool tip, or returns null.
	 */
	private static JButton button(Container c, String toolTip) {
		for (JButton b : AppTestSupport.find(c, JButton.class))
			if (toolTip.equals(b.getToolTipText()))
				return b;
		return null;
	}

	/**
	 * Finds a button by exact label text, or returns null.
	 */
	private static JButton buttonText(Container c, String text) {
		for (JButton b : AppTestSupport.find(c, JButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}
}
