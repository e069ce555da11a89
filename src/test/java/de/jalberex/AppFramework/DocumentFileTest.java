/*
 * Exercises the document life cycle through commands and Application methods. A filled document is
 * saved, closed, loaded and saved again, and the two files are compared. A damaged file must log a
 * warning that names the part factory that failed. Closing a modified document asks to save:
 * Cancel or the window's close button keeps the document, and Yes saves it.
 */
package de.jalberex.AppFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import de.jalberex.cosyra.Event.raEvent;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.Markov.MarkovBase;
import de.jalberex.cosyra.Markov.StateMachineCont;
import de.jalberex.cosyra.Markov.StateMachineDisc;
import de.jalberex.cosyra.calculation.CalcSettings;
import de.jalberex.cosyra.model.diagram.raSystemFT;
import de.jalberex.cosyra.model.diagram.raSystemRBD;

/** New, Save, Save As, Close and Open of documents. */
public class DocumentFileTest {

	static final String SAVE = "de.jalberex.AppFramework.commands.DocSave";
	static final String CLOSE = "de.jalberex.AppFramework.commands.DocClose";

	/** A document with events, both kinds of systems, settings and machines. */
	static AppDocument filledDocument() throws Exception {
		final AppDocument doc = AppTestSupport.newDocument();
		return AppTestSupport.onEdt(new Callable<AppDocument>() {
			public AppDocument call() {
				raEventBase events = doc.getPart(raEventBase.class);
				// Two events are added, then one fault tree and one block diagram system, then one
				// continuous and one discrete state machine, and finally three time points for the
				// calculation.
				for (int i = 0; i < 2; i++) {
					raEvent ev = new raEvent(1);
					ev.initialize();
					events.put(ev);
				}
				SystemBase systems = doc.getPart(SystemBase.class);
				raSystemFT ft = new raSystemFT(1);
				ft.initialize();
				systems.put(ft);
				raSystemRBD rbd = new raSystemRBD(1);
				rbd.initialize();
				systems.put(rbd);
				MarkovBase machines = doc.getPart(MarkovBase.class);
				StateMachineCont cont = new StateMachineCont(1);
				cont.initialize();
				machines.put(cont);
				StateMachineDisc disc = new StateMachineDisc(1);
				disc.initialize();
				machines.put(disc);
				doc.getPart(CalcSettings.class).setTime(new double[] { 0, 50, 100 });
				return doc;
			}
		});
	}

	/** Runs a command that asks, presses <code>answer</code> in its dialog (null: its window's close button). */
	static void answer(final String commandId, String answer) throws Exception {
		// Uses invokeLater, not onEdt, because the command opens a modal dialog and invokeAndWait
		// would not return until that dialog closed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Application.getInstance().executeCommand(commandId);
			}
		});
		// Looks for a showing dialog that holds a JOptionPane and takes the first button whose
		// text matches. With a null answer it takes the first button of any kind, only to reach
		// its window.
		final JButton button = AppTestSupport.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()
						&& !AppTestSupport.find(w, JOptionPane.class).isEmpty()) {
					for (JButton b : AppTestSupport.find(w, JButton.class)) {
						if (answer == null || answer.equals(b.getText())) {
							return b;
						}
					}
				}
			}
			return null;
		});
		AppTestSupport.onEdt(() -> {
			if (answer != null) {
				button.doClick();
			} else {
				Window w = SwingUtilities.getWindowAncestor(button);
				// A WINDOW_CLOSING event stands in for the title bar's close button.
				w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
			}
			return null;
		});
		// An empty task queued behind the click lets the event thread finish the command's
		// remaining work before the caller checks the result.
		AppTestSupport.onEdt(() -> null);
	}

	@Test
	public void savedDocumentOpensAgainTheSame() throws Exception {
		final Application app = AppTestSupport.start();
		AppDocument doc = filledDocument();
		File dir = Files.createTempDirectory("cosyra").toFile();
		final File first = new File(dir, "first.cos");
		doc.setFile(first);
		assertTrue(AppTestSupport.execute(SAVE));
		// Saving also writes an XML copy beside the .cos file, under the same base name.
		assertTrue(new File(dir, "first.xml").length() > 0); // the XStream copy
		answer(CLOSE, "No");
		// No closes without saving, so a different document, or none, is active afterwards.
		assertNotSame(doc, app.getActiveDocument());

		AppDocument opened = AppTestSupport.onEdt(() -> {
			// Load, add and activate run in one event-thread task, without the file dialog of the
			// Open command.
			AppDocument d = app.loadDocument(first);
			app.addDocument(d);
			app.setActiveDocument(d);
			return d;
		});
		assertSame(opened, app.getActiveDocument());
		// There are 2 events, but 3 systems and 3 machines, one more of each than filledDocument
		// adds, so a new document already holds one system and one machine.
		assertEquals(2, opened.getPart(raEventBase.class).size());
		assertEquals(3, opened.getPart(SystemBase.class).size());
		assertEquals(3, opened.getPart(MarkovBase.class).size());
		File second = new File(dir, "second.xml"); // its XStream copy goes beside it, not over it
		opened.setFile(second);
		assertTrue(AppTestSupport.execute(SAVE));
		// Equal file contents show that loading and saving again change nothing.
		assertEquals(new String(Files.readAllBytes(first.toPath())),
				new String(Files.readAllBytes(second.toPath())));
		answer(CLOSE, "No");
	}

	@Test
	public void systemsThatCannotBeReadAreReported() throws Exception {
		AppDocument doc = AppTestSupport.newDocument();
		raSystemRBD rbd = (raSystemRBD) doc.getPart(SystemBase.class).getSystemById(1);
		// The connection gives the saved file an inindex attribute to damage.
		rbd.connect(rbd.getIn(), rbd.getOut());
		File file = new File(Files.createTempDirectory("cosyra").toFile(), "damaged.cos");
		doc.setFile(file);
		assertTrue(AppTestSupport.execute(SAVE));
		// the connection names an element the file does not have
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath())).replace("inindex=\"", "inindex=\"9").getBytes());
		final StringBuilder warnings = new StringBuilder();
		Handler handler = new Handler() {
			public void publish(LogRecord r) {
				if (r.getLevel() == Level.WARNING)
					warnings.append(r.getMessage()).append('\n');
			}
			public void flush() {
			}
			public void close() {
			}
		};
		// Warnings are collected by a handler on the framework logger, which is removed in finally
		// so later tests do not get it.
		Logger log = Logger.getLogger("de.jalberex.AppFramework");
		log.addHandler(handler);
		try {
			Application.getInstance().loadDocument(file);
		} finally {
			log.removeHandler(handler);
		}
		// Had loadDocument thrown, the test would have failed above, so the damaged systems part
		// must be reported through a warning only.
		assertTrue(warnings.toString(), warnings.toString().contains("Exception when reading part: de.jalberex.cosyra.FTA.SystemPartFac"));
	}

	@Test
	public void closeAsksToSaveAndCancelKeepsTheDocument() throws Exception {
		Application app = AppTestSupport.start();
		AppDocument doc = AppTestSupport.newDocument();
		// A new document starts out modified, so Close asks before discarding it.
		assertTrue(doc.isModified());
		answer(CLOSE, "Cancel");
		assertSame(doc, app.getActiveDocument());
		// A null answer closes the question through its window, which must act like Cancel.
		answer(CLOSE, null);
		assertSame(doc, app.getActiveDocument());

		File file = File.createTempFile("closed", ".cos");
		doc.setFile(file);
		// Yes saves to the file set above before closing, so the file is non-empty and loads
		// again.
		answer(CLOSE, "Yes");
		assertFalse(app.getActiveDocument() == doc);
		assertTrue(file.length() > 0);
		assertNotNull(app.loadDocument(file));
	}
}
