package de.jalberex.AppFramework;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;
import java.util.zip.ZipFile;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the program once from its real configuration, as the README's start
 * command does, and runs test steps on the event dispatch thread.
 */
public class AppTestSupport {

	/**
	 * Application.main runs at most once per test JVM; later callers get the same instance.
	 */
	private static boolean started = false;

	/**
	 * Synchronized so that two callers cannot both see started as false.
	 */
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
		// Runs on the event dispatch thread, where menu items run their commands.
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

	/**
	 * Runs call on the event dispatch thread and waits for it. An exception thrown by call is
	 * rethrown here on the caller's thread; an Error arrives as the InvocationTargetException of
	 * invokeAndWait.
	 */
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

	/** Polls on the event dispatch thread until the call gives a value other than null or false. */
	public static <T> T waitFor(Callable<T> call) throws Exception {
		// 300 polls 100 ms apart: at least 30 s before it gives up.
		for (int i = 0; i < 300; i++) {
			T value = onEdt(call);
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** The entry names of a zip once it can be read, as File > Report writes it in the background. */
	public static List<String> zipEntries(final File zip) throws Exception {
		return waitFor(new Callable<List<String>>() {
			public List<String> call() {
				try (ZipFile z = new ZipFile(zip)) {
					List<String> names = new ArrayList<String>();
					z.stream().forEach(e -> names.add(e.getName()));
					return names;
				} catch (Exception notYet) {
					return null;
				}
			}
		});
	}

	/** Types into a field and leaves it, as a user does. */
	public static void type(JTextField field, String text) {
		field.setText(text);
		// Each focus listener is called directly with a FOCUS_LOST event; the focus itself does
		// not move.
		for (FocusListener l : field.getFocusListeners()) {
			l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		}
	}

	/** All components of a type below a container. */
	public static <T> List<T> find(Container root, Class<T> type) {
		// Depth first, in component order; root itself is not in the list.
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
