package de.jalberex.AppFramework;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

/**
 * Application messages bus. Used to distribute messages (events) to registered
 * recievers (BusListener).
 * 
 * 
 * 
 */
public class MessageBus implements Serializable{

	/**
	 * This list is also the monitor for wait and notify between send() and the delivery thread.
	 */
	private List<Object> messageQueue = new LinkedList<Object>();
	
	/**
	 * Keys are exact message classes. deliver() also walks the superclasses, so a listener for a
	 * superclass receives subclass messages. Interfaces are not walked.
	 */
	private Map<Class, List<BusListener>> channels = new ConcurrentHashMap<Class, List<BusListener>>();
	
	private boolean run;

	/**
	 * Constructor.
	 * 
	 */
	public MessageBus() {
		// do nothing
	}

	/**
	 * Send a message over the bus.
	 * 
	 * @param message
	 */
	public void send(Object message) {
		// This only queues the message. Nothing is delivered until startBus() has run.
		synchronized (messageQueue) {
			messageQueue.add(message);
			messageQueue.notifyAll();
		}
	}
	
	public void startBus(){
		
		this.run = true;
		// set up a delivery thread.
		Thread th = new Thread() {
			public void run() {
				// The queue lock is held for the whole loop except while waiting. deliver() only
				// posts to the event thread, so send() is blocked only briefly.
				synchronized (messageQueue) {
					while (run) {
						if (messageQueue.size() > 0) {
							Object message = messageQueue.remove(0);
							Application.getLogger(this).info("MESSAGE: " + message);
							deliver(message);
						} else {
							try {
								messageQueue.wait();
							} catch (InterruptedException e) {
							}
						}
					}
				}
			}
		};
		th.setDaemon(true);
		th.start();
		
	}
	
	public void stopBus(){
		this.run = false;
	}

	/**
	 * Deliver a message.
	 * 
	 * @param message
	 */
	private void deliver(final Object message) {
		// notify all listeners who are interested.
		Class messageType = message.getClass();
		// The walk goes up to Object, so a listener registered for Object receives every message.
		while (messageType != null) {
			List<BusListener> channel = channels.get(messageType);
			// The channel lock is held while iterating, so addListener and removeListener cannot
			// change the list during the loop.
			if (channel != null) synchronized (channel) { // listeners are added meanwhile
				for (final BusListener listener : channel) {
					try {
						// Deliver all messages on Swing's EventDispatchThread.

						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								receive(listener, message);
							}
						});

					} catch (Exception e) {
						Application.getLogger(this).warning(
								"Exception >" + e.getMessage() + "< while delivering >" + message + "< to >" + listener + "<.");
					}
				}
			}
			messageType = messageType.getSuperclass();
		}
	}

	private void receive(BusListener listener, Object message) {
		listener.receive(message);
	}

	/**
	 * Add a listener to the bus. Will be notified if a messages of the given
	 * type is send.
	 * 
	 * @param listener
	 * @param messageType
	 */
	public void addListener(BusListener listener, Class messageType) {
		List<BusListener> channel = channels.get(messageType);
		if (channel == null) {
			channel = new LinkedList<BusListener>();
			// putIfAbsent keeps exactly one list per type when two threads register at the same
			// time.
			List<BusListener> added = channels.putIfAbsent(messageType, channel); // by another thread meanwhile
			if (added != null) {
				channel = added;
			}
		}
		synchronized (channel) {
			channel.add(listener);
		}
	}

	public void removeListener(BusListener listener, Class messageType) {
		List<BusListener> channel = channels.get(messageType);
		if (channel != null) {
			synchronized (channel) {
				channel.remove(listener);
			}
		}
	}

}
