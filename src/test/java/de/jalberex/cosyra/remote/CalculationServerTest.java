package de.jalberex.cosyra.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.AppTestSupport;
import de.jalberex.AppFramework.Application;
import de.jalberex.cosyra.CosyraPlugin;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.calculation.CalcSettings;
import de.jalberex.cosyra.calculation.calcCalculation;

import java.awt.Frame;
import java.io.File;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.Callable;

import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Test;

public class CalculationServerTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		// the RMI stubs name this host: keep server and client on loopback
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		AppTestSupport.start();
	}

	/** Calculation > Server > Start Server; a client hears of it and connects; Calculate hands it the bridge's paths. */
	@Test
	public void calculateHandsThePathsToAConnectedClient() throws Exception {
		ServerComponent rs = CosyraPlugin.getServerComponent();
		assertTrue(AppTestSupport.execute("de.jalberex.cosyra.remote.ServerComponent$1"));
		CalculationClient_Impl client = AppTestSupport.onEdt(new Callable<CalculationClient_Impl>() {
			public CalculationClient_Impl call() throws Exception {
				return new CalculationClient_Impl();
			}
		});
		ClientDialog clientDia = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof ClientDialog && f.isVisible()) {
				clientDia = (ClientDialog) f;
			}
		}
		try {
			JList servers = AppTestSupport.find(clientDia.getContentPane(), JList.class).get(0);
			for (int i = 0; i < 50 && servers.getModel().getSize() == 0; i++) {
				rs.getServer().broadcast(true);
				Thread.sleep(200);
			}
			assertEquals(1, servers.getModel().getSize());
			client.connect(0);
			assertTrue(client.isRegistered());
			JList clients = AppTestSupport.find(rs.getDia().getContentPane(), JList.class).get(0);
			for (int i = 0; i < 50 && clients.getModel().getSize() == 0; i++) {
				Thread.sleep(100);
			}
			assertEquals(1, clients.getModel().getSize());

			AppDocument doc = Application.getInstance().loadDocument(
					new File(getClass().getResource("/remote-bridge.cos").toURI()));
			calcCalculation calc = (calcCalculation) doc.getPart(calcCalculation.class);
			calc.Calculate((raEventBase) doc.getPart(raEventBase.class), (SystemBase) doc.getPart(SystemBase.class),
					(CalcSettings) doc.getPart(CalcSettings.class), doc.getFile());
			String result = calc.getResultMessage().getStrings().toString();
			assertTrue(result, result.contains("Finished distributed calculation."));
			// paths {1,2}, {4,5}, {1,3,5}; lambda_i = i*1e-3, t = 10: as without the server
			assertTrue(result, result.contains("1.834122E-03"));
		} finally {
			client.disconnect();
			AppTestSupport.execute("de.jalberex.cosyra.remote.ServerComponent$2");
			clientDia.dispose();
			UnicastRemoteObject.unexportObject(client, true);
		}
	}
}
