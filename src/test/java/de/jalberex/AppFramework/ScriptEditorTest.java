/*
 * Drives the Script Editor view through its buttons, which are found by tool tip. A script that
 * reads the main frame title and the document name is evaluated, saved, loaded back through the
 * file chooser, listed in the Scripts menu and run from there. An error must move the caret to the
 * failing line, and closing the Clear text question must keep the text.
 */
package de.jalberex.AppFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import de.jalberex.AppFramework.plugins.JavaScriptingEditor;

/** The Script Editor view and the Scripts menu. */
public class ScriptEditorTest {

	/**
	 * Buttons are told apart by their tool tip text, and a missing one fails with the tip as the
	 * message.
	 */
	static JButton button(JavaScriptingEditor editor, String tip) {
		for (JButton b : AppTestSupport.find(editor, JButton.class)) {
			if (tip.equals(b.getToolTipText())) {
				return b;
			}
		}
		throw new AssertionError(tip);
	}

	/** Presses a button later and waits for the dialog it opens. */
	static JDialog pressAndWait(final AbstractButton button) throws Exception {
		// The click runs later on the event thread, because the button opens a modal dialog that
		// would block a waiting caller.
		SwingUtilities.invokeLater(() -> button.doClick());
		// Returns the first showing JDialog, which is correct only while no other dialog is open.
		return AppTestSupport.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					return (JDialog) w;
				}
			}
			return null;
		});
	}

	static void choose(AbstractButton button, final File file) throws Exception {
		final JDialog dialog = pressAndWait(button);
		final JFileChooser chooser = AppTestSupport.find(dialog, JFileChooser.class).get(0);
		AppTestSupport.onEdt(() -> {
			chooser.setSelectedFile(file);
			// approveSelection acts like pressing the chooser's approve button.
			chooser.approveSelection();
			return null;
		});
		// Waits for the chooser's dialog to close before the button's action goes on.
		AppTestSupport.waitFor(() -> !dialog.isShowing());
		AppTestSupport.onEdt(() -> null); // the rest of the button's action
	}

	@Test
	public void runsLoadsSavesAndListsScripts() throws Exception {
		AppTestSupport.newDocument();
		final JavaScriptingEditor editor = ViewsTest.view(JavaScriptingEditor.class);
		final JTextArea text = AppTestSupport.find(editor, JTextArea.class).get(0);
		final JTextPane output = AppTestSupport.find(editor, JTextPane.class).get(0);
		// For a new document the script evaluates to "Cosyra untitled.xml", the frame title and
		// the document name joined by a space.
		final String script = "Application.getMainFrame().getTitle() + ' ' + Document.getName()";
		Callable<String> run = () -> {
			// Nothing is selected, so the expected output shows that the whole text is evaluated.
			button(editor, "Evaluate (Selection)").doClick();
			return output.getText();
		};
		AppTestSupport.onEdt(() -> { text.setText(script); return null; });
		assertEquals("Cosyra untitled.xml", AppTestSupport.onEdt(run).trim());

		// The directory name contains a dot, so the .js extension must be added to the file name
		// "name" rather than judged from the whole path.
		File dir = Files.createTempDirectory("my.scripts").toFile();
		File saved = new File(dir, "name.js");
		choose(button(editor, "Save"), new File(dir, "name")); // typed without its extension
		assertEquals(script, new String(Files.readAllBytes(saved.toPath())));
		AppTestSupport.onEdt(() -> { text.setText(""); return null; });
		choose(button(editor, "Load..."), saved);
		assertEquals(script, AppTestSupport.onEdt(() -> text.getText()).trim());

		final JMenu scripts = Application.getInstance().getDocMenuBar().getMenu("Scripts");
		// Selecting and deselecting the menu fills its items as when a user opens it, and here it
		// lists only name.js.
		AppTestSupport.onEdt(() -> { scripts.setSelected(true); scripts.setSelected(false); return null; });
		assertEquals(1, scripts.getItemCount());
		assertEquals("name.js", scripts.getItem(0).getText());
		// Running the script from the menu shows its result in a message dialog.
		JDialog result = pressAndWait(scripts.getItem(0));
		assertTrue(AppTestSupport.find(result, JOptionPane.class).get(0).getMessage().toString()
				.equals("Cosyra untitled.xml"));
		AppTestSupport.onEdt(() -> { result.dispose(); return null; });
	}

	@Test
	public void errorIsShownWithTheCaretOnItsLine() throws Exception {
		AppTestSupport.newDocument();
		final JavaScriptingEditor editor = ViewsTest.view(JavaScriptingEditor.class);
		final JTextArea text = AppTestSupport.find(editor, JTextArea.class).get(0);
		final JTextPane output = AppTestSupport.find(editor, JTextPane.class).get(0);
		int line = AppTestSupport.onEdt(() -> {
			text.setText("var a = 1;\nundefinedName + a;\na;");
			button(editor, "Evaluate (Selection)").doClick();
			return text.getLineOfOffset(text.getCaretPosition());
		});
		assertEquals(1, line);
		assertTrue(output.getText(), output.getText().contains("undefinedName"));
	}

	@Test
	public void closingTheClearQuestionKeepsTheText() throws Exception {
		AppTestSupport.newDocument();
		final JavaScriptingEditor editor = ViewsTest.view(JavaScriptingEditor.class);
		final JTextArea text = AppTestSupport.find(editor, JTextArea.class).get(0);
		AppTestSupport.onEdt(() -> { text.setText("var kept = 1;"); return null; });
		final JDialog question = pressAndWait(button(editor, "Clear text"));
		AppTestSupport.onEdt(() -> {
			// A WINDOW_CLOSING event stands in for the question's close button, which must leave
			// the text as it was.
			question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		AppTestSupport.waitFor(() -> !question.isShowing());
		AppTestSupport.onEdt(() -> null); // the rest of the button's action
		assertEquals("var kept = 1;", AppTestSupport.onEdt(() -> text.getText()));
	}
}
