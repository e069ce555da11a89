package de.jalberex.AppFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Window;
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
		org.junit.Assume.assumeFalse("this desktop would open a mail", mail);
		int windows = showing();
		assertFalse(AppTestSupport.execute("de.jalberex.AppFramework.commands.BugReport"));
		assertFalse(AppTestSupport.execute("de.jalberex.AppFramework.commands.FeatureRequest"));
		assertEquals(windows, showing());
	}

	@Test
	public void feedbackLoggerShowsEachDatagram() throws Exception {
		final FeedbackUDPLogger logger = AppTestSupport.onEdt(() -> new FeedbackUDPLogger());
		try {
			JTextArea text = AppTestSupport.find(logger.getContentPane(), JTextArea.class).get(0);
			// the datagrams FeedbackUDP.send makes, sent to this machine; the second one longer than 100 bytes
			for (String content : new String[] { "feedback from the test",
					"the chart of system 2 stays empty after I calculate the fault tree with ten events and three gates" }) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bytes);
				oos.writeObject("Bug" + " " + content);
				oos.close();
				try (DatagramSocket socket = new DatagramSocket()) {
					for (int i = 0; i < 50 && !text.getText().contains(content); i++) {
						socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(),
								InetAddress.getLoopbackAddress(), FeedbackUDP.UDPPORT));
						Thread.sleep(100);
					}
				}
				assertTrue(text.getText(), text.getText().contains("127.0.0.1 :   Bug " + content + "\n"));
			}
		} finally {
			SwingUtilities.invokeAndWait(() -> logger.dispose());
		}
	}

	@Test
	public void dockingDemoOpensItsPanes() throws Exception {
		SwingUtilities.invokeAndWait(() -> RunDemo.main(new String[0]));
		JFrame demo = null;
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && "test card".equals(f.getTitle())) {
				demo = (JFrame) f;
			}
		}
		final JFrame shown = demo;
		try {
			assertEquals(4, AppTestSupport.find(shown.getContentPane(), DockingDnDTabPane.class).size());
		} finally {
			shown.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			SwingUtilities.invokeAndWait(() -> shown.dispose());
		}
	}
}
