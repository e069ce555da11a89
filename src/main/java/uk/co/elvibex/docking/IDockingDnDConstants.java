package uk.co.elvibex.docking;

/**
 * Constants used with Docking Panes/Flipper Panes/Tabbed Pane.
 * 
 */

public interface IDockingDnDConstants {

	public static String CLIENT_PROPERTY_PARENT = "parent";

	/**
	 * Holds a Boolean: true for the left or top slot of the parent split pane.
	 */
	public static String CLIENT_PROPERTY_POS = "pos";
	
	/**
	 * Maps a docking container or its holder panel to the DockingPaneHolder.
	 */
	public static String CLIENT_PROPERTY_DOCKHOLDER = "dockHolder";
	
	/*Strings to use for dropping*/
	public static String DROP_TOP = "DROP_TOP";
	
	public static String DROP_BOTTOM = "DROP_BOTTOM";
	
	public static String DROP_LEFT = "DROP_LEFT";
	
	public static String DROP_RIGHT = "DROP_RIGHT";
	
	public static String DROP_CENTER = "DROP_CENTER";
	
	
}
