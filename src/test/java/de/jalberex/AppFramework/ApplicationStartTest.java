/*
 * Checks how the program starts. File > New must give a document that holds events, systems,
 * calculation settings and Markov parts, with every registered view shown in the active panel. A
 * plugin named in the configuration must load from the configuration's ClassPath attribute, in a
 * separate JVM whose own class path lacks it.
 */
package de.jalberex.AppFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.Markov.MarkovBase;
import de.jalberex.cosyra.calculation.CalcSettings;

public class ApplicationStartTest {

	/** A plugin found on the configuration's ClassPath only: it ends the program that loads it. */
	public static class ClassPathPlugin implements Plugin {
		public void initializePlugin() {
			// Exit code 7 tells the parent JVM that this class was found and initialized.
			System.exit(7);
		}

		public void finalizePlugin() {
		}
	}

	@Test
	public void newCreatesDocumentWithAllPartsAndViews() throws Exception {
		Application app = AppTestSupport.start();
		assertTrue(app.getMainFrame().isVisible());
		assertEquals("Cosyra", app.getMainFrame().getTitle());

		AppDocument doc = AppTestSupport.newDocument();
		assertNotNull(doc);
		assertNotNull(doc.getPart(raEventBase.class));
		assertNotNull(doc.getPart(SystemBase.class));
		assertNotNull(doc.getPart(CalcSettings.class));
		assertNotNull(doc.getPart(MarkovBase.class));
		assertSame(app.getDocMenuBar(), app.getMainFrame().getJMenuBar());

		Set<String> shown = new HashSet<String>();
		for (View v : AppTestSupport.find(app.getActivePanel(), View.class)) {
			shown.add(v.getClass().getName());
		}
		// Each view class the registry names must appear among the View components below the
		// active panel, and extra views are allowed.
		assertTrue(shown.containsAll(app.getViewFacRegistry().getViewClassNames()));
	}

	@Test
	public void pluginLoadsFromTheConfiguredClassPath() throws Exception {
		// This is the directory or jar holding the test classes, so it can be taken off the
		// child's class path.
		String tests = new File(ClassPathPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		List<String> path = new ArrayList<String>(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
		// remove returns false unless the entry appears on the class path exactly as written, and
		// the test then fails here.
		assertTrue(path.remove(tests));
		File dir = Files.createTempDirectory("cosyra-cp").toFile();
		File config = new File(dir, "cosyra.xml");
		String xml = new String(Files.readAllBytes(new File("cosyra.xml").toPath()));
		// Registers the plugin and puts a ClassPath attribute pointing at the test classes before
		// each FileExtension attribute in the copied configuration.
		Files.write(config.toPath(), xml.replace("<Plugins>", "<Plugins><Plugin Class=\"" + ClassPathPlugin.class.getName() + "\"/>")
				.replace("FileExtension=", "ClassPath=\"" + tests + "\" FileExtension=").getBytes());
		// The child's user preferences go into the temporary directory.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", String.join(File.pathSeparator, path), "-Djava.util.prefs.userRoot=" + new File(dir, "prefs"),
				Application.class.getName(), config.getPath()).inheritIO().start();
		// If the plugin never loads, the child keeps running. waitFor then gives up after 30
		// seconds and destroyForcibly ends the child, so the check fails instead of hanging.
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended && p.exitValue() == 7);
	}
}
