package uk.co.elvibex.docking;

import de.jalberex.AppFramework.Application;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for creating the "special" cursors required
 * to provide user-feedback to the user during a DnD operation. A cursor
 * instance is returned to show a location on the dashboard is going to be dragged
 * to (for example left panel, right panel etc.).
 */
public class DockingCursorFactory implements IDockingDnDConstants
{

	/**
	 * Created when the class loads, so all five cursors are built once.
	 */
	private static DockingCursorFactory dockingCursorFactory = new DockingCursorFactory();

	private static final String TOP_IMG = "dock_top.gif";

	private static final String BOTTOM_IMG = "dock_bottom.gif";

	private static final String RIGHT_IMG = "dock_right.gif";

	private static final String LEFT_IMG = "dock_left.gif";

	private static final String STACK_IMG = "dock_stack.gif";

	/**
	 * Keyed by the DROP_* region names; any other key gives null.
	 */
	Map cursors = new HashMap();

	private DockingCursorFactory()
	{
		super();
		cursors.put(DROP_TOP, createCursor(TOP_IMG));
		cursors.put(DROP_BOTTOM, createCursor(BOTTOM_IMG));
		cursors.put(DROP_RIGHT, createCursor(RIGHT_IMG));
		cursors.put(DROP_LEFT, createCursor(LEFT_IMG));
		cursors.put(DROP_CENTER, createCursor(STACK_IMG));
	}

	public Cursor getCursor(String whichCursor)
	{
		return (Cursor)cursors.get(whichCursor);
	}

	public static DockingCursorFactory getDockingCursorFactory()
	{
		return dockingCursorFactory;
	}

	private Cursor createCursor(String cursorName)
	{
		Cursor cursorToCreate = null;
		// Any failure, such as a missing icon or no cursor support, falls back to the hand cursor,
		// so this method never returns null. The hotspot is at pixel (10,10) of the image.
		try
		{
			//Load the cursor image from the application's icons
			Image im = Application.getIcon(cursorName).getImage();

			//Create and return the new cursor
			cursorToCreate = Toolkit.getDefaultToolkit().createCustomCursor(
					im, new Point(10, 10), null);
		}
		catch (Exception e)
		{
			//This is not required to get going so lets just use the hand cursor if there is an issue
			cursorToCreate = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		}
		return cursorToCreate;
	}

}
