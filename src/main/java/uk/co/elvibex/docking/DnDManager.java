package uk.co.elvibex.docking;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 *
 * Manages the communication of DnD setup objects which
 * are responisble for the coniguring others. At the moment
 * not split into 2 classes - but probably should be at the 
 * earliest opportunity! 
 *
 */
public class DnDManager implements IDockingDnDConstants
{

	/**
	 * A local-objectref type matches only within the same JVM, so the dragged component is passed
	 * by reference.
	 */
	public static String DND_MIME_TYPE = "application/x-java-jvm-local-objectref;class="
			+ DnDManager.class.getName();

	static DockingDataFlavor dockingFlavor = null;

	static TransferHandler dockingTransferHandler = null;

	static Cursor dockingCursor = Cursor.getDefaultCursor();

	//ToDo: is this the right spot for this? and is setting the default ok or
	//do we let it be set elsewhere?
	static double dropSplitProption = 0.30;
	
	static DropDockingInfo dropDockingInfo= null;

	static
	{
		try
		{
			// On ClassNotFoundException dockingFlavor stays null.
			dockingFlavor = new DockingDataFlavor();
		}
		catch (ClassNotFoundException e)
		{}

		dockingTransferHandler = new DockingTransferHandler();
		//Listen to the mouse position so we can change the cursor once dragged
		java.awt.dnd.DragSource.getDefaultDragSource().addDragSourceMotionListener(
				new DragSourceMotionListener()
				{

					public void dragMouseMoved(DragSourceDragEvent dsde)
					{
						// Only docking drags get the region cursor; other drags keep theirs.
						if (dsde.getDragSourceContext().getTransferable() instanceof DockingTransferable)
						{
							// dockingCursor is replaced by setDockingInfo as the pointer moves, so
							// the cursor follows the current drop region.
							dsde.getDragSourceContext().setCursor(dockingCursor);
						}
					}
				});

		dropDockingInfo = new DropDockingInfo();
		
	}

	

	static class DockingTransferHandler extends TransferHandler
	{

		protected Transferable createTransferable(JComponent c)
		{
			return new DockingTransferable(c);// get list of tabs and pass them
			// also!
		}

		public int getSourceActions(JComponent c)
		{
			// Only moves are offered; copy and link are never allowed.
			return MOVE;
		}

	}

	// TODO: tidy this class up and check if we still need to pass tab info etc.
	static class DockingTransferable implements Transferable
	{
		JComponent comp;

		public DockingTransferable(JComponent c)
		{
			comp = c;
		}

		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[] { dockingFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			// Any DockingDataFlavor instance is accepted, not just the shared one.
			return (flavor instanceof DockingDataFlavor);
		}

		public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException
		{
			if (isDataFlavorSupported(flavor))
			{
				// Returns the dragged component itself.
				return comp;
			}
			else
			{
				throw new UnsupportedFlavorException(flavor);
			}
		}
	}

	static class DockingDataFlavor extends DataFlavor
	{

		private DockingDataFlavor()
			throws ClassNotFoundException
		{

			super(DND_MIME_TYPE);
		}
	}

	/**
	 * This class works out where its dropped on a panel and returns information about it
	 */
	static class DropDockingInfo
	{
		int splitDirection; //1=vertical 0=horizontal	
		String region;// Which region we dospped on
		boolean leftOrAbovePosition; //Is the original going to be left/top or right/bottom
		Rectangle rect; //Dropped in area
		double prop; //Split proportion

		/**
		 * This sets all information to DropDockingInfo.
		 */
		public void setDockingInfo(Point p, Rectangle r)
		{
			//lets return some point info as the mouse is moved so we can paint target
			
			leftOrAbovePosition = true;
			// Defaults used by the top and centre regions.
			splitDirection = 0;
			prop = dropSplitProption;
			// With 0.30 on a 100x200 area: top if y < 60, bottom if y > 140, left if x < 30, right
			// if x > 70, else centre. The point is taken in the area's own coordinates, since the
			// rectangles start at 0,0.
			double over3 = 1 - dropSplitProption;

			//Test for top region
			if (dropSplitProption * r.height > p.getY())
			{

				region = DROP_TOP;
				// Top and bottom are tested first, so corners count as top or bottom. The top
				// rectangle here is (0,0,100,60).
				rect = new Rectangle(0, 0, r.width, (int)(dropSplitProption * r.height));

			}//Test for bottom region
			else if (over3 * r.height < p.getY())
			{

				region = DROP_BOTTOM;
				rect = new Rectangle(0, (int)(over3 * r.height), r.width, (int)(dropSplitProption * r.height));
				leftOrAbovePosition = false;
				prop = over3;
			}
			//Test for left region
			else if (dropSplitProption * r.width > p.getX())
			{

				region = DROP_LEFT;
				rect = new Rectangle(0, 0, (int)(dropSplitProption * r.width), r.height);
				splitDirection = 1;
			}//Test for right region
			else if (over3 * r.width < p.getX())
			{

				region = DROP_RIGHT;
				rect = new Rectangle((int)(over3 * r.width), 0, (int)(dropSplitProption * r.width), r.height);
				splitDirection = 1;
				leftOrAbovePosition = false;
				prop = 0.7;
			}
			else
			{//Test for centre region
				// A point exactly on a boundary fails the strict tests and ends up here unless
				// another region matches.
				region = DROP_CENTER;
				rect = new Rectangle(0, 0, r.width, r.height);

			}

			// Every branch sets region, so a cursor is always looked up.
			dockingCursor = DockingCursorFactory.getDockingCursorFactory()
				.getCursor(region);
				
		}

	}
}
