/*
 * Runs the remote calculation server inside the running program and checks it end to end. The
 * server is started and stopped through the commands named `ServerComponent$1` and
 * `ServerComponent$2`. A client finds the server through UDP announcements, registers with it and
 * shares in a calculation of the bridge document loaded from `/remote-bridge.cos`. Both tests use
 * the one `ServerComponent` held by `CosyraPlugin`, so each stops the server in its `finally`
 * block before the next test starts it again.
 */
package de.jalberex.cosyra.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.AppTestSupport;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.commands.UnControlled;
import de.jalberex.cosyra.CosyraPlugin;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.calculation.CalcSettings;
import de.jalberex.cosyra.calculation.calcCalculation;

import java.awt.Frame;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.BeforeClass;
import org.junit.Test;

public class CalculationServerTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		// the RMI stubs name this host: keep server and client on loopback
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		// Runs once for the whole class, before either test, so both tests work in the same
		// running program.
		AppTestSupport.start();
	}

	/** Calculation > Server > Start Server; a client hears of it and connects; Calculate hands it the bridge's paths. */
	@Test
	public void calculateHandsThePathsToAConnectedClient() throws Exception {
		ServerComponent rs = CosyraPlugin.getServerComponent();
		assertTrue(AppTestSupport.execute("de.jalberex.cosyra.remote.ServerComponent$1"));
		// `onEdt` builds the client on the event thread and hands back what `call` returns.
		CalculationClient_Impl client = AppTestSupport.onEdt(new Callable<CalculationClient_Impl>() {
			public CalculationClient_Impl call() throws Exception {
				return new CalculationClient_Impl();
			}
		});
		ClientDialog clientDia = null;
		// If no visible `ClientDialog` exists, `clientDia` stays null and the lookup of its list
		// fails. If several are visible, the last one found is used.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof ClientDialog && f.isVisible()) {
				clientDia = (ClientDialog) f;
			}
		}
		try {
			JList servers = AppTestSupport.find(clientDia.getContentPane(), JList.class).get(0);
			// Waits at most 50 rounds of 200 ms, so about 10 s. Each round broadcasts again,
			// because the client's list fills only when an announcement reaches it.
			for (int i = 0; i < 50 && servers.getModel().getSize() == 0; i++) {
				rs.getServer().broadcast(true);
				Thread.sleep(200);
			}
			assertEquals(1, servers.getModel().getSize());
			// a datagram that is no server's announcement is passed over
			try (DatagramSocket stray = new DatagramSocket()) {
				// Four zero bytes go to the client's UDP port. The 300 ms pause gives the client
				// time to receive them before its list is used.
				stray.send(new DatagramPacket(new byte[4], 4, InetAddress.getByName("127.0.0.1"), CalculationClient.UDPPORT));
			}
			Thread.sleep(300);
			JList clients = AppTestSupport.find(rs.getDia().getContentPane(), JList.class).get(0);
			// Turns true once any change to the server's client list arrives off the event thread.
			// `compareAndSet(false, ...)` keeps that true from being reset by later events.
			final AtomicBoolean offEdt = new AtomicBoolean();
			clients.getModel().addListDataListener(new ListDataListener() {
				public void intervalAdded(ListDataEvent e) { contentsChanged(e); }
				public void intervalRemoved(ListDataEvent e) { contentsChanged(e); }
				public void contentsChanged(ListDataEvent e) { offEdt.compareAndSet(false, !SwingUtilities.isEventDispatchThread()); }
			});
			// Index 0 is the one server in the client's list.
			client.connect(0);
			assertTrue(client.isRegistered());
			for (int i = 0; i < 50 && clients.getModel().getSize() == 0; i++) {
				Thread.sleep(100);
			}
			assertEquals(1, clients.getModel().getSize());
			// the server's list shows the client, changed on the event thread; the client hears the server's new count
			assertFalse(offEdt.get());
			// The server's entry text changes only when a new announcement arrives, so the loop
			// keeps broadcasting until it reads "Clients: 1".
			for (int i = 0; i < 50 && !servers.getModel().getElementAt(0).toString().contains("Clients: 1"); i++) {
				rs.getServer().broadcast(true);
				Thread.sleep(200);
			}
			assertTrue(servers.getModel().getElementAt(0).toString(), servers.getModel().getElementAt(0).toString().contains("Clients: 1"));

			String result = calculate(bridge());
			assertTrue(result, result.contains("Finished distributed calculation."));
			// paths {1,2}, {4,5}, {1,3,5}; lambda_i = i*1e-3, t = 10: as without the server
			assertTrue(result, result.contains("1.834122E-03"));
		} finally {
			// The client disconnects before the server stops. Unexporting the RMI object last
			// means the client no longer answers remote calls after this test.
			client.disconnect();
			AppTestSupport.execute("de.jalberex.cosyra.remote.ServerComponent$2");
			clientDia.dispose();
			UnicastRemoteObject.unexportObject(client, true);
		}
	}

	/** A second calculation while the server still hands out the paths of the first ends as interrupted. */
	@Test
	public void calculationWhileTheServerIsBusyEndsInterrupted() throws Exception {
		final ServerComponent rs = CosyraPlugin.getServerComponent();
		assertTrue(AppTestSupport.execute("de.jalberex.cosyra.remote.ServerComponent$1"));
		// The dialog is hidden first, so that its becoming visible again shows that the first
		// calculation has reached the server.
		AppTestSupport.onEdt(() -> { rs.getDia().setVisible(false); return null; });
		final AppDocument first = bridge();
		final AtomicBoolean stop = new AtomicBoolean();
		// The first calculation stops only when `stop` is set, which the `finally` block does.
		first.getPart(calcCalculation.class).setControl(new UnControlled() {
			public boolean isInterrupted() { return stop.get(); }
		});
		Thread firstCalculation = new Thread(() -> calculate(first));
		firstCalculation.start();
		try {
			// no client is connected: the first waits for one
			AppTestSupport.waitFor(() -> rs.getDia().isVisible());
			Thread.sleep(500);
			String result = calculate(bridge());
			assertTrue(result, result.contains("Calculation Interrupted!"));
		} finally {
			stop.set(true);
			// The first calculation thread must end before the server is stopped under it.
			firstCalculation.join();
			AppTestSupport.execute("de.jalberex.cosyra.remote.ServerComponent$2");
		}
	}

	private AppDocument bridge() throws Exception {
		// Each call loads a fresh document, so the two calculations in the second test do not
		// share parts.
		return Application.getInstance().loadDocument(new File(getClass().getResource("/remote-bridge.cos").toURI()));
	}

	/** Calculates as Calculate does and gives the result text. */
	private static String calculate(AppDocument doc) {
		calcCalculation calc = doc.getPart(calcCalculation.class);
		// Runs on the calling thread and returns only when the calculation ends. The second test
		// therefore starts it on its own thread.
		calc.Calculate(doc.getPart(raEventBase.class), doc.getPart(SystemBase.class), doc.getPart(CalcSettings.class), doc.getFile());
		return calc.getResultMessage().getStrings().toString();
	}
}
