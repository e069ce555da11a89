package de.jalberex.AppFramework;

/**
 * <code>busListener</code> listens on a message bus and
 * recieves messages. The Interface also 
 * can be used to "tap" messages.
 */
public interface BusListener {
	/**
	 * Methode tapping or recieving a message.
	 * @param message
	 */
	public void receive(Object message);
}
