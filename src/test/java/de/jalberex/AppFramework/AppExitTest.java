package de.jalberex.AppFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * File > Exit ends the program, so it runs in a JVM of its own: once to exit
 * from a moved window with an open document, once more to show the bounds
 * the next start gets.
 */
public class AppExitTest {

	/** Notes at finalization whether the documents were closed before. */
	public static class MarkerPlugin implements Plugin {
		public void initializePlugin() {
		}

		public void finalizePlugin() {
			System.err.println("FINALIZED docs=" + Application.getInstance().getActiveDocument());
		}
	}

	/** The program in the child JVM: args are config and "exit" or "show". */
	public static void main(String[] args) throws Exception {
		java.util.prefs.Preferences.userRoot().node("Cosyra").putInt("StartCounter", 1); // no About dialog
		Application.main(new String[] { args[0] });
		final Application app = Application.getInstance();
		if (args[1].equals("show")) {
			SwingUtilities.invokeAndWait(() -> System.err.println("BOUNDS " + app.getMainFrame().getBounds()));
			// Exit code 3 marks the show pass; run expects 0 only from the pass that ends through
			// File > Exit.
			System.exit(3);
		}
		// the X server may place the new window after it is shown: move it once it stays put
		for (int i = 0; i < 50 && !app.getMainFrame().getBounds().equals(new java.awt.Rectangle(11, 22, 633, 444)); i++) {
			SwingUtilities.invokeAndWait(() -> app.getMainFrame().setBounds(11, 22, 633, 444));
			Thread.sleep(200);
		}
		AppTestSupport.execute("de.jalberex.AppFramework.commands.AppNewDoc");
		// No skips saving the new document and lets the exit go on, which ends the child JVM.
		DocumentFileTest.answer("de.jalberex.AppFramework.commands.AppExit", "No");
		// Keeps main from returning; the process is expected to end through the exit before this
		// sleep is over.
		Thread.sleep(20000);
	}

	private static String run(File dir, File config, String mode) throws Exception {
		File out = new File(dir, mode + ".txt");
		// Each pass gets a preferences root in the temporary directory, so the start counter and
		// the saved bounds carry from the exit pass to the show pass and stay out of the user's
		// own preferences.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"),
				"-Djava.util.prefs.userRoot=" + new File(dir, "prefs"),
				AppExitTest.class.getName(), config.getPath(), mode)
				.redirectErrorStream(true).redirectOutput(out).start();
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		p.destroyForcibly();
		// Read before the asserts, so a failure shows everything the child printed.
		String text = new String(Files.readAllBytes(out.toPath()));
		assertTrue(text, ended);
		assertEquals(text, mode.equals("show") ? 3 : 0, p.exitValue());
		return text;
	}

	@Test
	public void exitClosesDocumentsFinalizesPluginsAndKeepsBounds() throws Exception {
		File dir = Files.createTempDirectory("cosyra-exit").toFile();
		String xml = new String(Files.readAllBytes(new File("cosyra.xml").toPath()));
		File config = new File(dir, "cosyra.xml");
		Files.write(config.toPath(), xml.replace("<Plugins>",
				"<Plugins><Plugin Class=\"" + MarkerPlugin.class.getName() + "\"/>").getBytes());

		String exited = run(dir, config, "exit");
		// docs=null: no document was active any more when the plugins were finalized.
		assertTrue(exited, exited.contains("FINALIZED docs=null"));
		String shown = run(dir, config, "show");
		assertTrue(shown, shown.contains("BOUNDS java.awt.Rectangle[x=11,y=22,width=633,height=444]"));
	}
}
