package de.jalberex.AppFramework;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

/**
 * Starts the program once from its real configuration, as the README's start
 * command does, and runs test steps on the event dispatch thread.
 */
public class AppTestSupport {

	private static boolean started = false;

	public static synchronized Application start() throws Exception {
		if (!started) {
			// past the first start, the About dialog shows every tenth start only
			Preferences.userRoot().node("Cosyra").putInt("StartCounter", 1);
			Application.main(new String[] { "cosyra.xml" });
			started = true;
		}
		return Application.getInstance();
	}

	/** Runs a command by id, as its menu item does, and waits for it. */
	public static boolean execute(final String commandId) throws Exception {
		return onEdt(new Callable<Boolean>() {
			public Boolean call() {
				return Application.getInstance().executeCommand(commandId);
			}
		});
	}

	/** Creates a document with File > New and returns it. */
	public static AppDocument newDocument() throws Exception {
		start();
		execute("de.jalberex.AppFramework.commands.AppNewDoc");
		return Application.getInstance().getActiveDocument();
	}

	public static <T> T onEdt(final Callable<T> call) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(call.call());
				} catch (Exception e) {
					error.set(e);
				}
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** All components of a type below a container. */
	public static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}
}
