package uk.co.elvibex.docking;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * A DockingPaneHolder holds an IDockDnDComponent and manages splitting it
 * into docking split panes.
 */

public class DockingPaneHolder extends JPanel implements IDockingDnDConstants,
		IDockingPaneHolder {

	DockingDnDPanel dockingDnDPanel;

	DockingSplitPane dockingPaneContainerParentSplitPane;

	boolean leftOrTopPosition;

	static final Rectangle INVISIBLE_RECT = new Rectangle(0, 0, 0, 0);

	private DropTargetListenerImp dropTargetListener;

	Rectangle dragOutlineBorder = INVISIBLE_RECT;

	IDockDnDComponent dockDnDComponent;

	boolean disposable = true;

	/**
	 * @param dockingDnDPanel
	 */
	DockingPaneHolder(DockingDnDPanel dockingDnDPanel) {
		// must be gridlayout to hold the tab pane with docking container
		super(new GridLayout(1, 1));
		this.dockingDnDPanel = dockingDnDPanel;

		// The docked component is always a DockingDnDTabPane.
		dockDnDComponent = new DockingDnDTabPane();

		add(dockDnDComponent.getDockContainer());

		dockDnDComponent.getDockContainer().addMouseListener(
				this.dockingDnDPanel.new MaxRestoreListener(this));
		// set properties
		dockDnDComponent.getDockContainer().putClientProperty(
				IDockingDnDConstants.CLIENT_PROPERTY_DOCKHOLDER, this);

		putClientProperty(IDockingDnDConstants.CLIENT_PROPERTY_DOCKHOLDER, this);

		// drop() uses this property to map a dragged container back to its IDockDnDComponent.
		dockDnDComponent.getDockContainer().putClientProperty("dockDnD",
				dockDnDComponent);

		// attach transfer handler to manage source drag
		dockDnDComponent.getDockContainer().setTransferHandler(
				DnDManager.dockingTransferHandler);

		dockDnDComponent.getDockContainer().addMouseMotionListener(
				new MouseMotionAdapter() {
					public void mouseDragged(MouseEvent e) {
						// An empty pane has nothing to drag.
						if (dockDnDComponent.getDockingTabCount() == 0)
							return;

						DnDManager.dockingTransferHandler.exportAsDrag(
								dockDnDComponent.getDockContainer(), e,
								TransferHandler.MOVE);
					}
				});

		/* Adding DropTarget to the component */
		new DropTarget(dockDnDComponent.getDockContainer(),
				dropTargetListener = new DropTargetListenerImp());
	}

	/**
	 * Until takeContainerBack is called the holder shows nothing; GridLayout(1, 1) refills when
	 * the container is added back.
	 */
	public JComponent lendContainer() {
		/* remove component from hierarchy to prevent other actions */

		remove(dockDnDComponent.getDockContainer());

		/* return component to be manipulated */

		return dockDnDComponent.getDockContainer();
	}

	public void takeContainerBack() {
		/* replace component back in it's holder */

		add(dockDnDComponent.getDockContainer());
	}

	public IDockDnDComponent getIDockDndComponent() {
		return dockDnDComponent;
	}

	public javax.swing.JPanel getJPanel() {
		return this;
	}

	public void setLeftOrTopPosition(boolean leftOrTopPosition) {
		this.leftOrTopPosition = leftOrTopPosition;
	}

	/**
	 * @param dockingPaneContainerParentSplitPane
	 */
	public void setParentSplitPane(DockingSplitPane dockingPaneContainerParentSplitPane) {
		this.dockingPaneContainerParentSplitPane = dockingPaneContainerParentSplitPane;
	}

	public void addTab(String title, java.awt.Component comp) {
		dockDnDComponent.addDockingTab(title, comp);
		setCompDropTarget((JComponent)comp);
	}
	
	
	private void setCompDropTarget(JComponent comp){

		// Only components with a transfer handler get this listener, because the pass-through
		// paths in dragOver and drop call getTransferHandler() on the target. The docking
		// container qualifies through DnDManager.dockingTransferHandler.
		if(comp.getTransferHandler() != null){
			new DropTarget(comp,dropTargetListener);
		}
		
		// Recurse so drops onto nested children of a docked component also reach this holder.
		Component [] childs = comp.getComponents();
		
		for(int i=0;i<childs.length;i++){
			if(childs[i] instanceof JComponent){
				setCompDropTarget((JComponent)childs[i]);
			}
		}
		
		
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		// INVISIBLE_RECT has zero size, so nothing is drawn between drags.
		if (dragOutlineBorder != null) {
			drawDragOutlineBorder((Graphics2D) g, dragOutlineBorder);
		}
	}

	public void drawDragOutlineBorder(Graphics2D g2D, Rectangle r) {
		final int x = r.x;
		final int y = r.y;
		final int w = r.width - 1;
		final int h = r.height - 1;
		g2D.setColor(Color.BLACK);
		// XOR swaps black and white pixels, so the frame shows over light or dark content.
		g2D.setXORMode(Color.white);
		// Pixels inside this rectangle are skipped, which leaves a frame. For r = (0,0,100,50): w
		// = 99, h = 49, and the inner rectangle is (3,3,94,43). That gives 3 columns on the left
		// and right, 3 rows on top and 4 rows at the bottom.
		final Rectangle rect = new Rectangle(x + 3, y + 3, w - 5, h - 6);
		final int startX = x;
		final int startY = y;
		final int endX = startX + w + 1;
		final int endY = startY + h + 1;

		// checkered frame: every other pixel outside the inner rectangle
		for (int row = startY; row < endY; row++) {
			// Odd rows start one pixel later, which gives a checkerboard.
			for (int col = (row % 2) == 0 ? startX : startX + 1; col < endX; col += 2) {
				if (!rect.contains(col, row)) {
					g2D.drawLine(col, row, col, row);
				}
			}
		}
	}

	/**
	 * This overload is chosen for any argument whose static type is JComponent. It removes from
	 * the docking container, not from this panel.
	 */
	public void remove(JComponent c) {
		// remove component from (hidden) docking container tab pane
		dockDnDComponent.getDockContainer().remove(c);

	}

	/**
	 * Defaults: the new holder goes left or top, with the divider at 0.5.
	 */
	public IDockingPaneHolder split(int orientation) {
		return split(orientation, true);
	}

	public IDockingPaneHolder split(int orientation, boolean leftOrTopPosition) {
		return split(orientation, 0.5, leftOrTopPosition);
	}

	public IDockingPaneHolder split(int orientation, double proportionLeft,
			boolean leftOrTopPosition) {
		return split(orientation, proportionLeft, leftOrTopPosition, 1);
	}

	/**
	 * Requires a parent split pane. A new split pane takes this holder's slot in the parent and
	 * holds this holder and the new one, and the new holder takes the requested side. Example:
	 * split(HORIZONTAL_SPLIT, 0.3, true) puts the new holder on the left with the divider at 30
	 * percent.
	 */
	public IDockingPaneHolder split(int orientation, double proportionLeft,
			boolean leftOrTopPosition, int reverseDir) {

		DockingSplitPane oldPar = this.dockingPaneContainerParentSplitPane;

		// Saved before replacing the child, which can move the divider, and restored at the end.
		int dividerLoc = oldPar.getDividerLocation();

		// create split pane
		DockingSplitPane splitpane = new DockingSplitPane(orientation);

		// this is a buffered divider location, setting location directly on the
		// split pane recalcs divider location - this is asked later.
		splitpane.setBufferDividerLocation(proportionLeft);

		// create dvd
		DockingPaneHolder dvd = new DockingPaneHolder(dockingDnDPanel);

		// the split pane takes over the position this holder had in its parent
		splitpane.putClientProperty(CLIENT_PROPERTY_POS, new Boolean(
				this.leftOrTopPosition));

		// This reads the field before it is overwritten below. The parameter of the same name
		// shadows it.
		if (this.leftOrTopPosition)
			oldPar.setLeftComponent(splitpane);
		else
			oldPar.setRightComponent(splitpane);

		// reverse this DockingPaneHolders property of which side it will go
		this.leftOrTopPosition = !leftOrTopPosition;

		// set this new docking paneholders property
		dvd.leftOrTopPosition = leftOrTopPosition;

		if (this.leftOrTopPosition) {
			splitpane.setLeftComponent(this);
			splitpane.setRightComponent(dvd);
		} else {
			splitpane.setRightComponent(this);
			splitpane.setLeftComponent(dvd);
		}

		// set split pane client properties
		splitpane.putClientProperty(CLIENT_PROPERTY_PARENT, oldPar);

		// set dividerpane client property to this pane
		this.dockingPaneContainerParentSplitPane = splitpane;
		// Both holders must point to the new pane so a later reverseSplit finds their sibling.
		dvd.dockingPaneContainerParentSplitPane = splitpane;

		oldPar.setDividerLocation(dividerLoc);

		return dvd;
	}

	/**
	 * Replaces the parent split pane with this holder's sibling in the grandparent, so this holder
	 * leaves the tree. This requires the grandparent to be a DockingSplitPane and the parent to
	 * carry CLIENT_PROPERTY_POS, which split sets.
	 */
	public void reverseSplit() {

		/* we cannot reverse split if we are not marked as disposable */

		if (!disposable)
			return;

		// currently "this" is in parent split pane which is slated for dispose.

		// we need to replace this with the sibling, taking over the parent's
		// property (position)

		Component c = null;
		
		// The sibling sits on the side opposite this holder.
		if(this.leftOrTopPosition)
		c = dockingPaneContainerParentSplitPane.getRightComponent();
		else
		   c = dockingPaneContainerParentSplitPane.getLeftComponent();

		Rectangle bounds = dockingPaneContainerParentSplitPane.getBounds();

		DockingSplitPane splitPaneParent = (DockingSplitPane) dockingPaneContainerParentSplitPane.getParent();

		boolean leftOrTopPosition = ((Boolean) dockingPaneContainerParentSplitPane.getClientProperty(CLIENT_PROPERTY_POS)).booleanValue();

		// The sibling takes the old pane's bounds so it appears in place before the next layout.
		c.setBounds(bounds);

		Rectangle rect = splitPaneParent.getBounds();

		// Saved because replacing a child can move the divider. It is restored below.
		int loc = splitPaneParent.getDividerLocation();

		if (leftOrTopPosition) {
			splitPaneParent.setLeftComponent(c);

		} else {
			splitPaneParent.setRightComponent(c);

		}

		splitPaneParent.setBounds(rect);

		/*Does this component have IDockingPaneHolder Interface*/
		if (c instanceof IDockingPaneHolder) {

			// lets set the property of this..
			DockingPaneHolder dp = (DockingPaneHolder) c;

			// Re-point the sibling to its new parent and slot so it can split or reverse again.
			dp.dockingPaneContainerParentSplitPane = splitPaneParent;

			dp.leftOrTopPosition = leftOrTopPosition;

		} else
			((javax.swing.JComponent) c).putClientProperty(CLIENT_PROPERTY_POS, new Boolean(
					leftOrTopPosition));

		splitPaneParent.setDividerLocation(loc);

	}

	public boolean isDisposable() {
		return disposable;
	}

	public void setDisposable(boolean disposable) {
		this.disposable = disposable;
	}

	/**
	 * Computes the drop region for a point in docking-container coordinates and shows its outline.
	 */
	void showRect(Point p) {

		DnDManager.dropDockingInfo.setDockingInfo(p, dockDnDComponent
				.getDockContainer().getBounds());

		dragOutlineBorder = DnDManager.dropDockingInfo.rect;

		this.repaint();
	}

	
	/**
	 * 
	 * Adapter to enable the dropping of a dockdnd or some other implementation
	 * of transferhandler - tries to consume it then passes it to transferhandler
	 */
	class DropTargetListenerImp extends DropTargetAdapter{

		public void dragExit(DropTargetEvent e) {
			reset();
		}

		public void dragOver(DropTargetDragEvent dtde) {

			// For other flavors, the drag is rejected only when the target's own transfer handler
			// cannot import it. Otherwise it passes through with no outline.
			if (!dtde.isDataFlavorSupported(DnDManager.dockingFlavor)) {
				/*Not a docking  flavor try passthrough**/
				DataFlavor [] flavors = dtde.getCurrentDataFlavors();
				
				JComponent localComp = (JComponent) dtde
				.getDropTargetContext().getComponent();

				if(!localComp.getTransferHandler().canImport(localComp, flavors)) /*NO PASS THROUGH 4U*/
					dtde.rejectDrag(); 
				
				return;
			}
			// convert location from the drop target component to the docking container
			Point locl = dtde.getLocation();
			// The event point is relative to the component carrying the DropTarget, possibly a
			// nested child. Region detection needs container coordinates.
			java.awt.Point curlocl = SwingUtilities.convertPoint(dtde
					.getDropTargetContext().getComponent(), locl.x, locl.y,
					dockDnDComponent.getDockContainer());

			showRect(curlocl);
			
		}

		public void drop(DropTargetDropEvent dtde) {

			if (!dtde.isDataFlavorSupported(DnDManager.dockingFlavor)) {
				/*Not a docking  flavor try passthrough**/
				DataFlavor [] flavors = dtde.getCurrentDataFlavors();
				
				JComponent localComp = (JComponent) dtde
				.getDropTargetContext().getComponent();
				
				TransferHandler transferHandler = localComp.getTransferHandler();
				
				dtde.getTransferable();
				
				if(!transferHandler.canImport(localComp, flavors)) /*NO PASS THROUGH 4U*/
					dtde.rejectDrop();
				else{
					// data of another program can only be read from an accepted drop
					dtde.acceptDrop(dtde.getDropAction());
					dtde.dropComplete(transferHandler.importData(localComp, dtde.getTransferable()));
				}
				
				
				return;
			}

			java.awt.Point locl = dtde.getLocation();

			java.awt.Point curlocl = SwingUtilities.convertPoint(dtde
					.getDropTargetContext().getComponent(), locl.x, locl.y,
					dockDnDComponent.getDockContainer());

			showRect(curlocl);

			IDockDnDComponent droppee = dockDnDComponent;

			Transferable t = dtde.getTransferable();
			IDockDnDComponent dropper = null;
			try {
				// The transfer data must be a docking container carrying the "dockDnD" property.
				// Any failure is printed and the drop is abandoned.
				dropper = (IDockDnDComponent) ((JComponent) t
						.getTransferData(DnDManager.dockingFlavor))
						.getClientProperty("dockDnD");

				doDrop(curlocl, droppee, dropper);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Clears the outline and cursor whether or not the drop succeeded.
			reset();

		}

		private void reset() {
			dragOutlineBorder = INVISIBLE_RECT;
			DnDManager.dockingCursor = Cursor.getDefaultCursor();
			repaint();
		}

		private void doDrop(Point p, IDockDnDComponent droppee,
				IDockDnDComponent dropper) {

			// Moving a pane's only tab onto itself would empty and collapse the pane being dropped
			// on.
			if (dropper == droppee && dropper.getDockingTabCount() == 1)
				return;

			DnDManager.dropDockingInfo.setDockingInfo(p, droppee
					.getDockContainer().getBounds());

			if (dropper == droppee && IDockingDnDConstants.DROP_CENTER.equalsIgnoreCase(DnDManager.dropDockingInfo.region)) {
				// can't drop in same place
				return;
			}
			
			// The title is read before removal invalidates the index.
			int selidx = dropper.getSelectedIndex();

			String txt = dropper.getTitleAt(selidx);

			//forge a focus event to lose focus
			
			/*things like textfield may do something when losing focus*/
			JComponent ctrl = dropper.getSelectedDockingComponent();

			dockDnDComponent.getDockContainer().dispatchEvent(new FocusEvent(dockDnDComponent.getDockContainer(),FocusEvent.FOCUS_LOST));
			
			dropper.removeDocked(ctrl);
			
			// An emptied source pane collapses into its sibling, unless its holder is not
			// disposable. This happens before any split here.
			if(dropper.getDockingTabCount() == 0){
				IDockingPaneHolder ddh2 = (IDockingPaneHolder)dropper.getDockContainer().getClientProperty(IDockingDnDConstants.CLIENT_PROPERTY_DOCKHOLDER);
				ddh2.reverseSplit();
			}

			if (IDockingDnDConstants.DROP_CENTER.equalsIgnoreCase(DnDManager.dropDockingInfo.region)) {
				// droppee is this holder's component, so the tab lands here.
				addTab(txt, ctrl); // also routes the drops on ctrl's components to this holder
				droppee.setSelectedDockingComponent(ctrl);
				
			} else {
				// split the component..
				IDockingPaneHolder ddh = (IDockingPaneHolder)droppee.getDockContainer().getClientProperty(IDockingDnDConstants.CLIENT_PROPERTY_DOCKHOLDER);
				
				IDockingPaneHolder split = ddh.split(
						DnDManager.dropDockingInfo.splitDirection,
						DnDManager.dropDockingInfo.prop,
						DnDManager.dropDockingInfo.leftOrAbovePosition);

				split.addTab(txt, ctrl);

			}
		}

	}
	
	
	
}
