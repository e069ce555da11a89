/*
 * Covers jobs outside the document model. The bug report and feature request commands run where
 * the desktop has no mail action. The feedback logger window must show datagrams received over
 * loopback. The docking demo's drag and drop of text and tabs is driven with a Robot. Helpers
 * count showing windows, map component points to the screen, find the tab pane that holds a named
 * tab, and drag in twenty steps.
 */
package de.jalberex.AppFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

import de.jalberex.util.FeedbackUDP;
import de.jalberex.util.FeedbackUDPLogger;
import uk.co.elvibex.docking.DockingDnDTabPane;
import uk.co.elvibex.docking.demo.RunDemo;

/** Bug report and feature request mails, the feedback logger and the docking demo. */
public class OtherJobsTest {

	/**
	 * Counts the windows now showing, which proves the mail commands open none.
	 */
	static int showing() {
		int n = 0;
		for (Window w : Window.getWindows()) {
			n += w.isShowing() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void mailCommandsReturnWithoutEffectWhereNoMailAction() throws Exception {
		AppTestSupport.start();
		boolean mail = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL);
		// Where a mail client would open, the test is skipped rather than failed.
		org.junit.Assume.assumeFalse("this desktop would open a mail", mail);
		int windows = showing();
		// Both commands return false when there is no mail action.
		assertFalse(AppTestSupport.execute("de.jalberex.AppFramework.commands.BugReport"));
		assertFalse(AppTestSupport.execute("de.jalberex.AppFramework.commands.FeatureRequest"));
		assertEquals(windows, showing());
	}

	@Test
	public void feedbackLoggerShowsEachDatagram() throws Exception {
		final FeedbackUDPLogger logger = AppTestSupport.onEdt(() -> new FeedbackUDPLogger());
		try {
			// The first text area in the logger's content pane is where received messages appear.
			JTextArea text = AppTestSupport.find(logger.getContentPane(), JTextArea.class).get(0);
			// the datagrams FeedbackUDP.send makes, sent to this machine; the second one longer than 100 bytes
			for (String content : new String[] { "feedback from the test",
					"the chart of system 2 stays empty after I calculate the fault tree with ten events and three gates" }) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bytes);
				// Each datagram holds a serialized String made of a type word, a space and the
				// content.
				oos.writeObject("Bug" + " " + content);
				oos.close();
				try (DatagramSocket socket = new DatagramSocket()) {
					// UDP may drop a datagram, or the logger may not be listening yet, so the
					// datagram is resent every 100 ms, up to 50 times, until the text shows.
					for (int i = 0; i < 50 && !text.getText().contains(content); i++) {
						socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(),
								InetAddress.getLoopbackAddress(), FeedbackUDP.UDPPORT));
						Thread.sleep(100);
					}
				}
				// Each entry is expected as the sender address, " :   ", the message and a
				// newline.
				assertTrue(text.getText(), text.getText().contains("127.0.0.1 :   Bug " + content + "\n"));
			}
		} finally {
			// The logger is disposed on the event thread even when an assertion fails.
			SwingUtilities.invokeAndWait(() -> logger.dispose());
		}
	}

	/** A point of a component (its centre where at is null) on the screen. */
	static Point onScreen(final Component c, final Point at) throws Exception {
		return AppTestSupport.onEdt(() -> {
			Point p = c.getLocationOnScreen();
			// With at null the centre is used. For example, a 200 by 100 component at screen point
			// (10, 20) gives (10 + 100, 20 + 50) = (110, 70).
			p.translate(at != null ? at.x : c.getWidth() / 2, at != null ? at.y : c.getHeight() / 2);
			return p;
		});
	}

	/** Presses the mouse, moves it in steps and lets go, as a user drags. */
	static void drag(Robot robot, Point from, Point to) {
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++) {
			// Integer steps with i from 1 to 20 end exactly on to, so the release happens over the
			// target. From x 0 to 100, for example, the moves are 5, 10, …, 100.
			robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
		}
		robot.delay(500); // the drop target answers before the button goes up
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// waitForIdle lets the event queue handle the drop before the caller starts polling.
		robot.waitForIdle();
	}

	static DockingDnDTabPane paneOf(JFrame frame, String tab) {
		for (DockingDnDTabPane pane : AppTestSupport.find(frame.getContentPane(), DockingDnDTabPane.class)) {
			if (pane.indexOfTab(tab) >= 0) {
				return pane;
			}
		}
		return null;
	}

	static Point tab(DockingDnDTabPane pane, String tab) throws Exception {
		Point at = AppTestSupport.onEdt(() -> pane.getBoundsAt(pane.indexOfTab(tab)).getLocation());
		// Offsets of 10 and 5 pixels from the tab's top left corner put the press inside the tab
		// header.
		return onScreen(pane, new Point(at.x + 10, at.y + 5));
	}

	@Test
	public void dockingDemoDropsTextAndTabsWhereTheyAreLetGo() throws Exception {
		SwingUtilities.invokeAndWait(() -> RunDemo.main(new String[0]));
		final JFrame demo = (JFrame) AppTestSupport.waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && "test card".equals(f.getTitle())) {
					return f;
				}
			}
			return null;
		});
		Robot robot = new Robot();
		robot.setAutoDelay(30);
		try {
			final DockingDnDTabPane txtPane = paneOf(demo, "txt1"), treePane = paneOf(demo, "tree tab");
			final JTextArea txt1 = AppTestSupport.find(txtPane, JTextArea.class).get(0);
			final JTextArea source = AppTestSupport.find(paneOf(demo, "components"), JTextArea.class).get(0);
			// With the same start and end point, the press and release act as a click.
			drag(robot, onScreen(source, null), onScreen(source, null)); // a click: the window takes the focus
			Point word = AppTestSupport.onEdt(() -> {
				source.select(0, 4); // "This"
				// modelToView2D(2) gives the place of the third character, which lies inside the
				// selection, so the press below starts a drag of the selected text.
				return source.modelToView2D(2).getBounds().getLocation();
			});
			drag(robot, onScreen(source, new Point(word.x, word.y + 5)), onScreen(txt1, null));
			// moved, not copied: the drop is accepted and completed
			AppTestSupport.waitFor(() -> txt1.getText().equals("This") && !source.getText().startsWith("This"));

			// Dragging the txt1 tab onto the tree pane must move that tab into the tree pane.
			drag(robot, tab(txtPane, "txt1"), onScreen(treePane, null));
			AppTestSupport.waitFor(() -> paneOf(demo, "txt1") == treePane);
			// Dropping a tab onto a component inside a pane must put the tab into that pane.
			drag(robot, tab(paneOf(demo, "label 4"), "label 4"), onScreen(txt1, null));
			AppTestSupport.waitFor(() -> paneOf(demo, "label 4") != null);
			assertEquals(treePane, AppTestSupport.onEdt(() -> paneOf(demo, "label 4"))); // the pane that holds txt1 now
		} finally {
			demo.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			SwingUtilities.invokeAndWait(() -> demo.dispose());
		}
	}

	@Test
	public void dockingDemoOpensItsPanes() throws Exception {
		SwingUtilities.invokeAndWait(() -> RunDemo.main(new String[0]));
		JFrame demo = null;
		// The frames are read once, without polling, and if several demo frames are showing the
		// last one found is used.
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && "test card".equals(f.getTitle())) {
				demo = (JFrame) f;
			}
		}
		final JFrame shown = demo;
		try {
			// The demo frame is expected to hold four tab panes.
			assertEquals(4, AppTestSupport.find(shown.getContentPane(), DockingDnDTabPane.class).size());
		} finally {
			shown.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			SwingUtilities.invokeAndWait(() -> shown.dispose());
		}
	}
}
