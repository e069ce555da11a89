package de.jalberex.AppFramework;

/**
 * Used to indicate an interruption of a running command (LongCommand).
 */
public class CommandInterruptedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a checked exception, so it must be caught or declared.
	 */
	public CommandInterruptedException() {
		super();
	}

	public CommandInterruptedException(String message) {
		super(message);
	}

}
