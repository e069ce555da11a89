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
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Application.getInstance().executeCommand(commandId);
			}
		});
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
				w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
			}
			return null;
		});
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
		assertTrue(new File(dir, "first.xml").length() > 0); // the XStream copy
		answer(CLOSE, "No");
		assertNotSame(doc, app.getActiveDocument());

		AppDocument opened = AppTestSupport.onEdt(() -> {
			AppDocument d = app.loadDocument(first);
			app.addDocument(d);
			app.setActiveDocument(d);
			return d;
		});
		assertSame(opened, app.getActiveDocument());
		assertEquals(2, opened.getPart(raEventBase.class).size());
		assertEquals(3, opened.getPart(SystemBase.class).size());
		assertEquals(3, opened.getPart(MarkovBase.class).size());
		File second = new File(dir, "second.xml"); // its XStream copy goes beside it, not over it
		opened.setFile(second);
		assertTrue(AppTestSupport.execute(SAVE));
		assertEquals(new String(Files.readAllBytes(first.toPath())),
				new String(Files.readAllBytes(second.toPath())));
		answer(CLOSE, "No");
	}

	@Test
	public void closeAsksToSaveAndCancelKeepsTheDocument() throws Exception {
		Application app = AppTestSupport.start();
		AppDocument doc = AppTestSupport.newDocument();
		assertTrue(doc.isModified());
		answer(CLOSE, "Cancel");
		assertSame(doc, app.getActiveDocument());
		answer(CLOSE, null);
		assertSame(doc, app.getActiveDocument());

		File file = File.createTempFile("closed", ".cos");
		doc.setFile(file);
		answer(CLOSE, "Yes");
		assertFalse(app.getActiveDocument() == doc);
		assertTrue(file.length() > 0);
		assertNotNull(app.loadDocument(file));
	}
}
