package de.jalberex.AppFramework;

/**
 * Interface for an Application Framework Plugin.
 */
public interface Plugin {
	/**
	 * Setup hook; finalizePlugin is its counterpart for teardown.
	 */
	public void initializePlugin();
	public void finalizePlugin();
}
