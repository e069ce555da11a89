/*
 * Drives the functional model part of the application the way a user would. A task button and its
 * edit dialog add a system, while key and mouse events on the diagram pick tools and place blocks,
 * nodes and connections. Commands then zoom, copy, paste, save and write a report. Keys go
 * straight to the diagram's KeyListeners and mouse events through dispatchEvent, both on the event
 * dispatch thread. Dialogs are opened with invokeLater and then found by polling the window list.
 * The DiagramZoom command is run before a document is created, so diagram clicks are in scaled
 * coordinates, and results are checked on the FunctionalSystem model and in the saved and report
 * files.
 */
package de.jalberex.cosyra.FunctionalModel;

import static de.jalberex.AppFramework.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.AppTestSupport;
import de.jalberex.AppFramework.Application;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raConnection;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.view.DIAEditData;
import de.jalberex.cosyra.view.DiagramComponent;

/**
 * The functional model jobs, driven as a user does from the real start.
 */
public class FunctionalModelTest {

	/**
	 * Command that sets the diagram zoom to 50% for functional views, used before a new document
	 * is created.
	 */
	private static final String ZOOM_50 = "de.jalberex.cosyra.commands.DiagramZoom.FunctionalView.05";

	@Test
	public void taskAddsFunctionalSystemAndViewShowsIt() throws Exception {
		AppTestSupport.newDocument();
		final AbstractButton add = button("Add Functional System");
		// The click opens DIAEditData, so it is not waited for and the test thread stays free to
		// find the dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				add.doClick();
			}
		});
		final DIAEditData dialog = waitForWindow(DIAEditData.class);
		AppTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				// Clicks every button in the dialog labelled OK.
				for (JButton b : AppTestSupport.find(dialog.getContentPane(), JButton.class)) {
					if ("OK".equals(b.getText())) {
						b.doClick();
					}
				}
				return null;
			}
		});
		final FunctionalSystemBase base = part();
		// the view follows the new system through the document's message bus
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A new document has one system, so after the add there are two, and the view must
				// show the one with ID 2.
				return base.size() == 2 && view().getSystem() == base.getSystemById(2);
			}
		});
	}

	@Test
	public void viewAddsBlocksNodesConnectsWithPortsZoomsAndPastes() throws Exception {
		// the zoom stored by the command is the one a new view starts with
		AppTestSupport.start();
		assertTrue(AppTestSupport.execute(ZOOM_50));
		AppTestSupport.newDocument();
		final FunctionalView view = view();
		final DiagramComponent diagram = view.getDiagram();
		final FunctionalSystem sy = (FunctionalSystem) view.getSystem();
		int before = sy.getElements().size();

		// 'b' selects the block mode on the tool bar on screen; a click at zoom 50% adds a block
		key(diagram, 'b');
		JToolBar bar = AppTestSupport.find(view, JToolBar.class).get(0);
		// The second toggle button of the view's first tool bar is the block tool, and it is
		// selected after 'b'.
		assertTrue(AppTestSupport.find(bar, JToggleButton.class).get(1).isSelected());
		// At 50% zoom a press at screen (380,250) places the block at model (760,500), twice the
		// screen point.
		mouse(diagram, MouseEvent.MOUSE_PRESSED, 380, 250, 0, 1);
		// New elements are appended, so the block sits at index before.
		final DiagramNode block = sy.getElements().get(before);
		assertTrue(block instanceof FunctionalBlock);
		assertEquals(760, block.getXPosition());
		assertEquals(500, block.getYPosition());

		key(diagram, 'n');
		mouse(diagram, MouseEvent.MOUSE_PRESSED, 570, 250, 0, 1);
		final DiagramNode node = sy.getElements().get(before + 1);
		assertTrue(node instanceof FunctionalNode);

		// connecting a block asks for the ports
		key(diagram, 'c');
		mouse(diagram, MouseEvent.MOUSE_PRESSED, 380, 250, 0, 1);
		// The release opens DIAInOutSelector, so it is posted with invokeLater instead of being
		// waited for.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				diagram.dispatchEvent(new MouseEvent(diagram, MouseEvent.MOUSE_RELEASED, 0,
						InputEvent.BUTTON1_DOWN_MASK, 570, 250, 1, false, MouseEvent.BUTTON1));
			}
		});
		final DIAInOutSelector ports = waitForWindow(DIAInOutSelector.class);
		AppTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				// Choosing item 2 in the first combo box gives an output index of 1 on the
				// connection.
				AppTestSupport.find(ports.getContentPane(), JComboBox.class).get(0).setSelectedItem(2);
				for (JButton b : AppTestSupport.find(ports.getContentPane(), JButton.class)) {
					if ("OK".equals(b.getText())) {
						b.doClick();
					}
				}
				return null;
			}
		});
		// the release goes on once the port dialog is closed
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sy.getConnectionsOut(block).size() == 1;
			}
		});
		FuncConnection con = (FuncConnection) sy.getConnectionsOut(block).get(0);
		// The connection runs from the block into the node added just before.
		assertSame(node, con.getIn());
		assertEquals(1, con.getOutInd());

		// copy block and node, paste them with their connection
		key(diagram, 'e');
		mouse(diagram, MouseEvent.MOUSE_PRESSED, 380, 250, 0, 1);
		// The second press adds CTRL_DOWN_MASK, so the node joins the block in the selection.
		mouse(diagram, MouseEvent.MOUSE_PRESSED, 570, 250, InputEvent.CTRL_DOWN_MASK, 1);
		// Remembers the connection count so the pasted connection can be picked out as the first
		// new one.
		int connections = sy.getConnections().size();
		AppTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				// Makes this view active so the copy and paste commands act on its diagram.
				view.setActive(true);
				return null;
			}
		});
		assertTrue(AppTestSupport.execute("de.jalberex.AppFramework.plugins.CopyAndPastePlugin$CopyCommand"));
		assertTrue(AppTestSupport.execute("de.jalberex.AppFramework.plugins.CopyAndPastePlugin$PasteCommand"));
		// The original block and node plus their two pasted copies give four new elements.
		assertEquals(before + 4, sy.getElements().size());
		raConnection pasted = sy.getConnections().get(connections);
		assertTrue(pasted instanceof FuncConnection);
		assertEquals(1, ((FuncConnection) pasted).getOutInd());
		// The pasted connection starts at element before+2, the copy of the block, not at the
		// original.
		assertSame(sy.getElements().get(before + 2), pasted.getOut());
		AppTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				// Paints the diagram onto a 400x300 off-screen image to run the drawing code with
				// the pasted elements; no pixels are checked.
				diagram.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics());
				return null;
			}
		});
	}

	@Test
	public void blockViewFollowsTheBlockClickedInTheDiagram() throws Exception {
		AppTestSupport.start();
		AppTestSupport.execute(ZOOM_50);
		AppTestSupport.newDocument();
		final DiagramComponent diagram = view().getDiagram();
		final FunctionalSystem sy = (FunctionalSystem) view().getSystem();
		// the second block of a new system lies at (228,250)
		mouse(diagram, MouseEvent.MOUSE_CLICKED, 114, 125, 0, 1);
		final FunctionalBlockPanel panel = AppTestSupport.find(
				Application.getInstance().getActivePanel(), FunctionalBlockPanel.class).get(0);
		// Element 3 is the second block of a new system, the one clicked at (114,125).
		final DiagramNode block = sy.getElements().get(3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the Main tab shows the block's input and output counts
				List<JTextField> counts = AppTestSupport.find(panel, JTextField.class);
				// The panel must show the clicked block, with 2 inputs and 2 outputs.
				return panel.getBlock() == block && "2".equals(counts.get(0).getText())
						&& "2".equals(counts.get(1).getText());
			}
		});
		// at 100% the first block is clicked where it lies, at (114,250), once the zoom has reached the view
		assertTrue(AppTestSupport.execute("de.jalberex.cosyra.commands.DiagramZoom.FunctionalView.1"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The click is sent again on every poll until the panel shows the first block,
				// element 2.
				diagram.dispatchEvent(new MouseEvent(diagram, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK,
						114, 250, 1, false, MouseEvent.BUTTON1));
				return panel.getBlock() == sy.getElements().get(2);
			}
		});
	}

	@Test
	public void saveAndOpenKeepBlocksNodesConnectionsAndPorts() throws Exception {
		AppDocument doc = AppTestSupport.newDocument();
		FunctionalSystem sy = part().getSystemByIndex(0);
		// The second block of the system's first system, renamed and given 3 inputs and 4 outputs.
		FunctionalBlock block = (FunctionalBlock) sy.getBlocks().get(1);
		block.setName("Pump");
		block.setInputsCount(3);
		block.setOutputsCount(4);
		raNode node = sy.addNode(new java.awt.Point(400, 100));
		// Connects the block's output 1 to the new node's input 0.
		sy.connect(block, 1, node, 0);
		doc.setFile(File.createTempFile("functional", ".cos", new File("target")));
		assertTrue(AppTestSupport.execute("de.jalberex.AppFramework.commands.DocSave"));

		FunctionalSystem read = ((FunctionalSystemBase) Application.getInstance().loadDocument(doc.getFile())
				.getPart(FunctionalSystemBase.class)).getSystemByIndex(0);
		assertEquals(sy.getName(), read.getName());
		assertEquals(sy.getElements().size(), read.getElements().size());
		for (int i = 0; i < sy.getElements().size(); i++) {
			// Elements are compared by index, so the load must keep their order, class and
			// position.
			assertSame(sy.getElements().get(i).getClass(), read.getElements().get(i).getClass());
			assertEquals(sy.getElements().get(i).getPosition(), read.getElements().get(i).getPosition());
		}
		FunctionalBlock readBlock = (FunctionalBlock) read.getBlocks().get(1);
		assertEquals("Pump", readBlock.getName());
		assertEquals(3, readBlock.getInputsCount());
		assertEquals(4, readBlock.getOutputsCount());
		// The one connection added here makes three, so a new system already holds two.
		assertEquals(3, read.getConnections().size());
		for (int i = 0; i < 3; i++) {
			FuncConnection c = (FuncConnection) sy.getConnections().get(i);
			FuncConnection r = (FuncConnection) read.getConnections().get(i);
			// Loaded objects are new instances, so connection ends are compared by their element
			// index.
			assertEquals(sy.getElements().indexOf(c.getOut()), read.getElements().indexOf(r.getOut()));
			assertEquals(sy.getElements().indexOf(c.getIn()), read.getElements().indexOf(r.getIn()));
			assertEquals(c.getOutInd(), r.getOutInd());
			assertEquals(c.getInInd(), r.getInInd());
		}
	}

	@Test
	public void reportHasTheFunctionalSystemsChapter() throws Exception {
		AppDocument doc = AppTestSupport.newDocument();
		File file = File.createTempFile("functional", ".cos", new File("target"));
		doc.setFile(file);
		// The path without its extension; the report writes <base>.zip and <base>.pdf.
		String base = file.getPath().substring(0, file.getPath().lastIndexOf('.'));
		File zip = new File(base + ".zip");
		assertTrue(AppTestSupport.execute("de.jalberex.AppFramework.commands.Report"));
		AppTestSupport.zipEntries(zip);
		List<String> titles = new ArrayList<String>();
		for (Object mark : SimpleBookmark.getBookmark(new PdfReader(base + ".pdf"))) {
			// Strips leading section numbers, so a title such as "2.1 Functional Systems" becomes
			// "Functional Systems".
			titles.add(((String) ((HashMap<?, ?>) mark).get("Title")).replaceAll("^[0-9. ]*", ""));
		}
		// Each chapter title must appear exactly once among the bookmarks.
		assertEquals(1, count(titles, "Systems"));
		assertEquals(1, count(titles, "Functional Systems"));
	}

	private static int count(List<String> list, String s) {
		int n = 0;
		for (String t : list) {
			if (t.equals(s)) {
				n++;
			}
		}
		return n;
	}

	private static FunctionalSystemBase part() {
		return (FunctionalSystemBase) Application.getInstance().getActiveDocument()
				.getPart(FunctionalSystemBase.class);
	}

	private static FunctionalView view() {
		// Takes the first FunctionalView in the active panel. It is not run on the EDT, and it
		// throws when no such view exists.
		return AppTestSupport.find(Application.getInstance().getActivePanel(), FunctionalView.class).get(0);
	}

	private static AbstractButton button(String tip) {
		for (AbstractButton b : AppTestSupport.find(Application.getInstance().getActivePanel(), AbstractButton.class)) {
			if (tip.equals(b.getToolTipText())) {
				return b;
			}
		}
		// A missing button fails the test with its tool tip in the message.
		throw new AssertionError("no button " + tip);
	}

	private static void key(final Component c, final char ch) throws Exception {
		AppTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				// as typed on the focused diagram
				KeyEvent e = new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(ch), ch);
				for (KeyListener l : c.getKeyListeners()) {
					l.keyReleased(e);
				}
				return null;
			}
		});
	}

	private static void mouse(final Component c, final int id, final int x, final int y, final int mask,
			final int clicks) throws Exception {
		AppTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				// Button 1 is always down, and mask adds modifiers such as CTRL_DOWN_MASK.
				c.dispatchEvent(new MouseEvent(c, id, 0, InputEvent.BUTTON1_DOWN_MASK | mask, x, y, clicks, false,
						MouseEvent.BUTTON1));
				return null;
			}
		});
	}

	private static <T extends Window> T waitForWindow(final Class<T> type) throws Exception {
		// Polls the window list for a showing window of the type. Returning null keeps waitFor
		// waiting.
		return waitFor(new Callable<T>() {
			public T call() {
				for (Window w : Window.getWindows()) {
					if (type.isInstance(w) && w.isShowing()) {
						return type.cast(w);
					}
				}
				return null;
			}
		});
	}
}
