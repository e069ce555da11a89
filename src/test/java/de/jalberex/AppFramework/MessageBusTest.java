/*
 * Checks that a MessageBus keeps delivering while listeners are added during delivery, and that a
 * document restored by Java serialization still delivers on its own bus.
 */
package de.jalberex.AppFramework;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MessageBusTest {

	private static final BusListener NONE = new BusListener() {
		public void receive(Object message) {
		}
	};

	@Test
	public void busKeepsDeliveringWhileListenersAreAdded() throws Exception {
		AppTestSupport.start();
		MessageBus bus = new MessageBus();
		bus.startBus();
		final CountDownLatch last = new CountDownLatch(1);
		bus.addListener(new BusListener() {
			public void receive(Object message) {
				last.countDown();
			}
		}, String.class);
		final CountDownLatch delivering = new CountDownLatch(1);
		bus.addListener(new BusListener() {
			public void receive(Object message) {
				delivering.countDown();
			}
		}, Integer.class);
		// 200000 extra Integer listeners make delivering a single Integer take long enough for the
		// listener added below to arrive during it.
		for (int i = 0; i < 200000; i++) {
			bus.addListener(NONE, Integer.class);
		}
		// a view adds its listener while the bus delivers to the others
		bus.send(Integer.valueOf(1));
		// Waits only until the first Integer listener has the message, so the others may still be
		// receiving when the next listener is added.
		assertTrue(delivering.await(20, TimeUnit.SECONDS));
		bus.addListener(NONE, Integer.class);
		bus.send("last");
		// The String sent after that must still reach its listener.
		assertTrue(last.await(20, TimeUnit.SECONDS));
	}

	@Test
	public void restoredDocumentDeliversOnItsBus() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Round trip through ObjectOutputStream and ObjectInputStream. The restored bus must
		// deliver although startBus is not called on it here.
		new ObjectOutputStream(bytes).writeObject(DocumentFileTest.filledDocument());
		AppDocument restored = (AppDocument) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		final CountDownLatch got = new CountDownLatch(1);
		restored.getBus().addListener(message -> got.countDown(), String.class);
		restored.getBus().send("to the restored document");
		assertTrue(got.await(20, TimeUnit.SECONDS));
	}
}
