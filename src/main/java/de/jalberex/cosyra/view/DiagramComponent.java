/*
 * Displays one raSystem diagram through a renderer and turns mouse and key input into edits:
 * selecting, rubber-band selection, dragging, adding blocks and nodes, connecting, marking event
 * blocks failed or unfailable, and deleting. The current mode decides what a left press does.
 * Press, drag and release share state (lastDragPoint, the drag-select points, connecting,
 * conitem1, conpoint) that the press must set before the drag and release read it. Model
 * coordinates are screen coordinates divided by zoom, and new elements snap to the grid through
 * raster. DiagramSelection wraps the selected list and reports its changes to the SystemView, and
 * DiagramCopyBuffer clones selected elements with their internal connections for pasting.
 */
package de.jalberex.cosyra.view;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.cosyra.Event.raEvent;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.FTA.RBDDiagramRenderer;
import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.FTA.SystemView;
import de.jalberex.cosyra.messages.DataSM;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raConnection;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.model.diagram.raSystem;
import de.jalberex.cosyra.model.diagram.raSystemFT;
import de.jalberex.cosyra.model.raDataBase;
import de.jalberex.util.IntList;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

import org.apache.commons.lang3.SerializationUtils;

public class DiagramComponent extends JComponent implements MouseInputListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Mode values passed to setMode; the mouse handlers compare them against mode, and setMode
	 * maps each one to a slot in cursors.
	 */
	public static final transient int EDIT = 0;

	public static final transient int BLOCK = 1;

	public static final transient int NODE = 2;

	public static final transient int CONNECT = 3;

	public static final transient int AND = 11;

	public static final transient int OR = 12;

	/**
	 * In these two modes a left press on an event-base block sets that event's failure state.
	 */
	public static final transient int FAILED = 74;

	public static final transient int UNFAILABLE = 75;

	public static final transient int BLOCK_SYSTEM = 7;

	protected final SystemView site;

	protected final AppDocument doc;

	protected DiagramSelection selected;

	protected int mode;

	/**
	 * dragSelectPoint1 and dragSelectPoint2 are in model coordinates, and a non-null
	 * dragSelectPoint1 means a rubber-band selection is in progress; lastDragPoint is a
	 * grid-snapped model point used as the baseline for incremental moves.
	 */
	protected Point dragSelectPoint1 = null, dragSelectPoint2 = null, lastDragPoint;
	
	/**
	 * True from a CONNECT-mode press on an element that allows outgoing connections until the next
	 * press, release or exit; conitem1 is the source and conpoint the snapped free end.
	 */
	protected boolean connecting = false;

	protected DiagramNode conitem1;

	protected Point conpoint;

	/**
	 * Screen = model × zoom; the constructor starts it at 0.5.
	 */
	protected double zoom;

	/**
	 * Grid spacing in model units, used by raster.
	 */
	protected int xgrid, ygrid;

	/**
	 * Set to true only while print calls paint.
	 */
	protected boolean printing = false;

	/**
	 * Indexed by cursor slot; setMode never reads slots 3 and 4, which stay null.
	 */
	protected Cursor[] cursors;

	/**
	 * A full circle of diameter 20 centred on the origin.
	 */
	Shape nodeshape = new Arc2D.Float(-10, -10, 20, 20, 0, 360, Arc2D.CHORD);

	protected raSystem system;

	public DiagramSelection getSelected() {
		return selected;
	}

	/**
	 * Returns the node only when exactly one element is selected, otherwise null.
	 */
	public DiagramNode getSingleSelected() {
		return selected.getFirst();
	}

	/**
	 * Each custom cursor has its hotspot at (10,10); if creation throws, the trace is printed and
	 * the slots after the failing one stay null.
	 */
	protected void createCursors() {
		cursors = new Cursor[11];
		
		try {

		cursors[0] = Cursor.getDefaultCursor();
		cursors[1] = Toolkit.getDefaultToolkit().createCustomCursor(
				Application.getIcon("block_event_Cur.gif").getImage(),
				new java.awt.Point(10, 10),
				"Event Block");
		cursors[2] = Toolkit.getDefaultToolkit().createCustomCursor(
				Application.getIcon("block_system_Cur.gif").getImage(),
				new java.awt.Point(10, 10),
				"System Block");
		cursors[5] = Toolkit.getDefaultToolkit().createCustomCursor(
				Application.getIcon("node_Cur.gif").getImage(),
				new java.awt.Point(10, 10), "Node");
		cursors[6] = Toolkit.getDefaultToolkit().createCustomCursor(
				Application.getIcon("and_Cur.gif").getImage(),
				new java.awt.Point(10, 10), "And");
		cursors[7] = Toolkit.getDefaultToolkit().createCustomCursor(
				Application.getIcon("or_Cur.gif").getImage(),
				new java.awt.Point(10, 10), "Or");
		cursors[8] = Toolkit.getDefaultToolkit().createCustomCursor(
				Application.getIcon("connection_Cur.gif").getImage(),
				new java.awt.Point(10, 10),
				"Connect");

		cursors[9] = Toolkit.getDefaultToolkit().createCustomCursor(
				Application.getIcon("failed_Cur.gif").getImage(),
				new java.awt.Point(10, 10),
				"Block Event Failed");
		cursors[10] = Toolkit.getDefaultToolkit().createCustomCursor(
				Application.getIcon("unfailable_Cur.gif").getImage(),
				new java.awt.Point(10, 10),
				"Block Event Unfailable");
		
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (HeadlessException e) {
			e.printStackTrace();
		}
	}

	protected DiagramRenderer renderer;
	
	public DiagramComponent(final SystemView view, raSystem sys, final AppDocument _doc) {
		site = view;
		system = sys; 
		doc = _doc;
		setSize(getPreferredSize());
		addMouseListener(this);
		addMouseMotionListener(this);
		requestFocusInWindow();
		mode = EDIT;
		zoom = 0.5;
		xgrid = 38;
		ygrid = 25;
		this.selected = new DiagramSelection();
		this.setPreferredSize(new Dimension(10000, 5000));
		createCursors();
		// A key release forwards the typed character to the view's setMode, and the Delete key
		// removes the current selection.
		KeyListener keyListener = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				view.setMode(e.getKeyChar());
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {					
					deleteSelected();					
				}				
			}
		};
		addKeyListener(keyListener);

	    // The renderer is built last; until then paint returns without drawing.
	    initRenderer(_doc);
	}
	
	/**
	 * Builds the renderer from the document's event base and system base; calling it again
	 * replaces the renderer.
	 */
	public void initRenderer(AppDocument _doc) {
	    raEventBase eventBase = _doc.getPart(raEventBase.class);
	    SystemBase systemBase = _doc.getPart(SystemBase.class);
	    renderer = new RBDDiagramRenderer(eventBase, systemBase);		
	}
	
	/**
	 * Removes, in the given direction, the connections of every selected element.
	 */
	public void deleteConnection(int direction) {
		for (int i = 0; i < selected.size(); i++) {
			system.unconnect(selected.get(i), direction);
		}
		this.repaint();
	}

	/**
	 * Snaps a screen point to the nearest grid point in model coordinates, at least one cell from
	 * the origin. With zoom 0.5 and xgrid 38, x = 100 gives 100/38/0.5 ≈ 5.26, rounded to 5,
	 * giving 190; x = 5 gives ≈ 0.26, rounded to 0, clamped to 1, giving 38.
	 */
	protected Point raster(Point pin) {
		Point rpin = new Point();
		rpin.x = (int) Math.round(pin.x * 1.0 / xgrid / zoom);
		rpin.y = (int) Math.round(pin.y * 1.0 / ygrid / zoom);			
		if (rpin.x <= 0)
			rpin.x = 1;
		if (rpin.y <= 0)
			rpin.y = 1;
		rpin.x *= xgrid;
		rpin.y *= ygrid;
		return rpin;
	}

	/**
	 * All drawing after the scale uses model coordinates. The pending connection line is drawn
	 * before the diagram, and the selection rectangle after it.
	 */
	public void paint(Graphics g) {

		if (renderer == null) return;
		
		Graphics2D g2 = (Graphics2D) g;

        g2.scale(zoom, zoom);
        g2.setBackground(Color.green);

		if (connecting) {
			g2.setColor(Color.darkGray);			
			Point p = renderer.getOutPoint(conitem1);
			g2.drawLine(p.x, p.y, conpoint.x, conpoint.y);			
			g2.setColor(Color.black);
		}

		renderer.paint(g2, system, selected.getList());

        g2.setColor(Color.black);
		
		if (dragSelectPoint1 != null && dragSelectPoint2 != null) {
			g2.drawRect(Math.min(dragSelectPoint1.x, dragSelectPoint2.x), 
					    Math.min(dragSelectPoint1.y, dragSelectPoint2.y),
					    Math.abs(dragSelectPoint1.x - dragSelectPoint2.x),
					    Math.abs(dragSelectPoint1.y - dragSelectPoint2.y));
		}
	}


	/**
	 * Looks up each of the system's event ids in the document's event base and skips ids that have
	 * no event.
	 */
	public List<raEvent> getEvents() {
		
		raEventBase base = doc.getPart(raEventBase.class);
		List<raEvent> e1 = new ArrayList<raEvent>();
		IntList events = system.getEventIds();
		for (int i = 0; i < events.size(); i++) {
			raEvent ev = base.getEventById(events.get(i));
			if (ev != null)
				e1.add(ev);
		}			
		return e1;
	}

	/**
	 * A pageIndex of -1 prints the system on screen; any other value prints the system at that
	 * index of the SystemBase. The zoom fits the system's maximum point plus a 200×150 margin into
	 * the imageable area, capped at 0.5. For example, a maximum point of (1800,850) becomes
	 * (2000,1000), and with an imageable area of 500×700 the zoom is min(0.5, 0.25, 0.7) = 0.25.
	 */
	public void print(Graphics2D g2, PageFormat pageFormat, int pageIndex) {
		
		raSystem printSystem;
		if (pageIndex == -1) {
			printSystem = system;
		} else {
			SystemBase systemBase = doc.getPart(SystemBase.class);
			printSystem = systemBase.getSystemByIndex(pageIndex);			
		}
		
		Point p = printSystem.getMaxPoint();
		p.x += 200;
		p.y += 150;
		
		double x1 = pageFormat.getImageableX();
		double y1 = pageFormat.getImageableY();
		double rw = pageFormat.getImageableWidth(); 
		double rh = pageFormat.getImageableHeight();
		
		double zoom1 = Math.min(0.5, Math.min(rw / p.x, rh / p.y));

		g2.translate(x1, y1);
		
		// System, zoom and selection are swapped for one paint and restored afterwards; clearing
		// and re-adding the selection notifies the site both times.
		raSystem oldsystem = system;
		double oldZoom = zoom;
		// A copy is needed because the clear call below empties the list that getList returns.
		List<DiagramNode> oldSelected = new ArrayList<DiagramNode>(selected.getList());
		
		system = printSystem;
		zoom = zoom1;
		
		printing = true;
		selected.clear();
		paint(g2);
		printing = false;
		
		system = oldsystem;
		zoom = oldZoom;		
		selected.addAll(oldSelected);
	}
	
	/**
	 * Converts the screen point to model coordinates and then to coordinates relative to each
	 * element, since the renderer's shapes are positioned relative to the element's position.
	 * Later elements in the list win over earlier ones, and the result is null when no shape
	 * contains the point.
	 */
	protected DiagramNode select(int mx, int my) {

		List<DiagramNode> list = system.getElements();
		for (int i = list.size() - 1; i >= 0; i--) {
			DiagramNode elem = list.get(i);
			int ex = elem.getPosition().x;
			int ey = elem.getPosition().y;
			int sx = (int)(mx / zoom) - ex;
			int sy = (int)(my / zoom) - ey;
			Shape shape = renderer.getShape(elem);
			if (shape.contains(sx, sy)) {
				return elem;
			}
		}
		return null;
	}

	/**
	 * Only a drag with the left button acts. In EDIT mode the drag either moves the rubber-band
	 * corner or moves the selection by the snapped difference from lastDragPoint, so moves stay
	 * incremental. For example, a last point of (190,100) and a new point of (228,100) move the
	 * selection by (38,0). The drag relies on mousePressed having set lastDragPoint.
	 */
	public void mouseDragged(MouseEvent e) {

		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
			Point epoint = e.getPoint();
			Point rpoint = raster(epoint);
			if (connecting && mode == CONNECT) {
				conpoint = rpoint;
			} else if (mode == EDIT) {
				if (dragSelectPoint1 != null) {
					Point p = e.getPoint();
					dragSelectPoint2 = new Point((int)(p.x / zoom), (int)(p.y / zoom));
				} else {
					moveSelected(rpoint.x - lastDragPoint.x, rpoint.y - lastDragPoint.y);
				}
				lastDragPoint = rpoint;
			}
			repaint();
		}

	}

	private void moveSelected(int dx, int dy) {
		for (int i = 0; i < selected.size(); i++) {
			selected.get(i).move(dx, dy);
		}
	}

	/**
	 * Leaving the component cancels a pending connection.
	 */
	public void mouseExited(MouseEvent e0) {
		connecting = false;
		conitem1 = null;
		conpoint = null;
		repaint();
	}

	/**
	 * On a left release in CONNECT mode with a source, the target is the element under the
	 * pointer, or else the element at the snapped point. The connection is made only if the target
	 * allows incoming connections. With no target, a new node is created at the release point and
	 * connected. Afterwards the connection state is reset and any rubber-band selection is
	 * finished.
	 */
	public void mouseReleased(MouseEvent e) {

		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
			Point epoint = e.getPoint();
			DiagramNode item1 = select(epoint.x, epoint.y);

			if (mode == CONNECT && conitem1 != null) {
				DiagramNode item2 = item1;
				if (item2 == null) {
					Point rpoint = raster(epoint);
					// The snapped point is multiplied by zoom because select divides its arguments
					// by zoom.
					item2 = select((int)(rpoint.x * zoom), (int)(rpoint.y * zoom));
				}
				if (item2 != null) {
					if (item2.allowsIncoming(system)) { 
						system.connect(conitem1, item2);
					}
				} else {
					raNode node = addNode(epoint);
					system.connect(conitem1, node);
				}
			} 

			connecting = false;
			conitem1 = null;
			conpoint = null;
			
			if (dragSelectPoint1 != null && dragSelectPoint2 != null) {
				endDragSelect();
			}
			
			dragSelectPoint1 = null;
			dragSelectPoint2 = null;
			
			repaint();
			
		}

	}

	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Toggles every element whose position lies strictly inside the rectangle; the shapes are not
	 * tested. Without Ctrl the selection was cleared on the press, so the toggle adds elements;
	 * with Ctrl it adds or removes them.
	 */
	protected void endDragSelect() {
		
		int x1 = Math.min(dragSelectPoint1.x, dragSelectPoint2.x);
		int y1 = Math.min(dragSelectPoint1.y, dragSelectPoint2.y);
		int x2 = Math.max(dragSelectPoint1.x, dragSelectPoint2.x);
		int y2 = Math.max(dragSelectPoint1.y, dragSelectPoint2.y);
		
		List<DiagramNode> list = system.getElements();
		for (int i = list.size() - 1; i >= 0; i--) {
			DiagramNode elem = list.get(i);
			int ex = elem.getPosition().x;
			int ey = elem.getPosition().y;
			if (ex > x1 && ex < x2 && ey > y1 && ey < y2) {
				if (selected.contains(elem)) {
					selected.remove(elem);
				} else {
					selected.add(elem);					
				}
			}
		}
		
	}

	protected void beginDragSelect(Point p) {
		dragSelectPoint1 = new Point((int)(p.x / zoom), (int)(p.y / zoom));
	}
	
	/**
	 * A right press selects the element under the pointer, keeping a multi-selection that already
	 * contains it, and opens the popup menu that matches its type. A left press acts according to
	 * the mode.
	 */
	public void mousePressed(MouseEvent e) {

		connecting = false;

		Point epoint = e.getPoint();
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
			DiagramNode item = select(epoint.x, epoint.y);
			if (item != null && !selected.contains(item)) {
				selected.clear();
				selected.add(item);
			}
			if (item != null && item instanceof DataNode) {
				DataNode block = (DataNode) item;
				site.getBlockPopupMenu(block).show(this, epoint.x, epoint.y);
			} else if (item != null && item instanceof raNode) {
				raNode node = (raNode) item;
				site.getNodePopupMenu(node).show(this, epoint.x, epoint.y);
			}
		} else if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
			if (mode == EDIT) {
				// Set before any drag so that mouseDragged has a baseline.
				lastDragPoint = raster(epoint);
				DiagramNode item = select(epoint.x, epoint.y);
				// With Ctrl held, a click toggles the element's selection, and a click on empty
				// space starts a rubber band that keeps the existing selection.
				if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
					if (item != null) {
						if (selected.contains(item)) {
							selected.remove(item);
						} else {
							selected.add(item);
						}
					} else {
						beginDragSelect(epoint);
					}
				} else {
					if (item != null) {
						if (!selected.contains(item)) {
							selected.clear();
							selected.add(item);
						}
					} else {
						selected.clear();
						beginDragSelect(epoint);
					}
				}
			} else if (mode == NODE || mode == AND || mode == OR) {
				addNode(epoint);
			} else if (mode == BLOCK) {
				addBlock(epoint, DataNode.EVENTBASE);
			} else if (mode == BLOCK_SYSTEM) {
				addBlock(epoint, DataNode.SYSTEMBASE);
			} else if (mode == CONNECT) {
				DiagramNode item = select(epoint.x, epoint.y);
				if (item != null && item.allowsOutgoing(system)) {
					connecting = true;
					conitem1 = item;
					conpoint = raster(epoint);
				}
			} else if (mode == FAILED || mode == UNFAILABLE) {
				DiagramNode item = select(epoint.x, epoint.y);
				if (item != null && item instanceof DataNode) {
					DataNode b1 = (DataNode)item;
					if (b1.getDataSource() == DataNode.EVENTBASE) {
						raEventBase eb = doc.getPart(raEventBase.class);
						int st = mode == FAILED ? raEvent.FAILED : raEvent.UNFAILED;
						site.setFaileState(eb.getEventById(b1.getDataId()), st);
					}
				}				
			}
		}

		repaint();

	}

	/**
	 * Takes focus so that the key listener receives keys. In EDIT mode, a single click on an
	 * event-base block sends a DataSM carrying that event and its base on the document bus, and a
	 * double click on any data block calls site.selectData.
	 */
	public void mouseClicked(MouseEvent e) {
		requestFocus();
		if (mode == EDIT) {
			Point epoint = e.getPoint();
			DiagramNode item = select(epoint.x, epoint.y);
			if (item != null && item instanceof DataNode) {
				if (e.getClickCount() == 1) {
					DataNode b1 = (DataNode)item;
					if (b1.getDataSource() == DataNode.EVENTBASE) {
						raDataBase eb = doc.getPart(raEventBase.class);
						doc.getBus().send(new DataSM(eb.getById(b1.getDataId()), eb));
					}
				} else if (e.getClickCount() == 2) {
					site.selectData();
				}
			}
		}
	}

	public void mouseEntered(MouseEvent e) {
		requestFocusInWindow();
	}

	/**
	 * The block is placed at the snapped point.
	 */
	public void addBlock(Point point, int dataSource) {
		Point point1 = raster(point);
		system.addBlock(point1, dataSource);
		repaint();
	}

	/**
	 * The gate is set only in fault-tree systems while in AND or OR mode; other systems get a
	 * plain node.
	 */
	public raNode addNode(Point point) {
		Point point1 = raster(point);
		raNode node = system.addNode(point1);
		if (system instanceof raSystemFT) {
			if (mode == AND) {
				node.setGate(raNode.GATEAND);
			} else if (mode == OR) {
				node.setGate(raNode.GATEOR);
			}
		}
		repaint();
		return node;
	}

	/**
	 * Connections in both directions are removed before the elements themselves.
	 */
	public void deleteSelected() {
		deleteConnection(raSystem.IN_OUT);
		for (int i = 0; i < selected.size(); i++) {
			system.remove(selected.get(i));
		}
		selected.clear();
		repaint();
	}

	/**
	 * A mode without a case keeps the default cursor.
	 */
	public void setMode(int mode0) {
		mode = mode0; 
		Cursor cursor = Cursor.getDefaultCursor();
		switch (mode) {
		case EDIT:
			cursor = cursors[0];
			break;
		case BLOCK:
			cursor = cursors[1];
			break;
		case BLOCK_SYSTEM:
			cursor = cursors[2];
			break;
		case CONNECT:
			cursor = cursors[8];
			break;
		case NODE:
			cursor = cursors[5];
			break;
		case OR:
			cursor = cursors[7];
			break;
		case AND:
			cursor = cursors[6];
			break;
		case FAILED:
			cursor = cursors[9];
			break;
		case UNFAILABLE:
			cursor = cursors[10];
			break;
		default:
			break;
		}
		setCursor(cursor);
	}

	/**
	 * @return Returns the system.
	 */
	public raSystem getSystem() {
		return system;
	}

	public void setZoom(double z) {
		this.zoom = z;
		repaint();
	}

	/**
	 * Inner, non-static class, so each of its mutating methods can report the change to the
	 * enclosing component's site.
	 */
	public class DiagramSelection {
		
		private List<DiagramNode> selected = new ArrayList<DiagramNode>();
		
		public DiagramSelection() {
		}
		
		public DiagramNode getFirst() {
			if (selected.size() == 1) {
				return selected.get(0);
			}
			return null;
		}
	
		/**
		 * @see java.util.List#size()
		 */
		public int size() {
			return selected.size();
		}
	
		/**
		 * @see java.util.List#get(int)
		 */
		public DiagramNode get(int index) {
			return selected.get(index);
		}
	
		/**
		 * @see java.util.List#contains(java.lang.Object)
		 */
		public boolean contains(DiagramNode o) {
			return selected.contains(o);
		}
	
		/**
		 * @see java.util.List#add(java.lang.Object)
		 */
		public void add(DiagramNode o) {
			selected.add(o);
			site.setSelection(this);
		}
	
		/**
		 * @see java.util.List#addAll(java.util.Collection)
		 */
		public void addAll(List<DiagramNode> c) {
			selected.addAll(c);
			site.setSelection(this);
		}
	
		/**
		 * @see java.util.List#remove(java.lang.Object)
		 */
		public void remove(DiagramNode o) {
			selected.remove(o);
			site.setSelection(this);
		}
	
		/**
		 * @see java.util.List#clear()
		 */
		public void clear() {
			selected.clear();
			site.setSelection(this);
		}
	
		/**
		 * Returns the backing list itself; changes made through it do not notify the site until
		 * changed is called.
		 */
		private List<DiagramNode> getList() {
			return selected;
		}
	
		public void changed() {
			site.setSelection(this);
		}
		
	}

	/**
	 * Holds clones of the copied elements and of the connections between them, with each
	 * connection's ends stored as indices into elements.
	 */
	public static class DiagramCopyBuffer {
		
		List<DiagramNode> elements;
		
		IntList inindexlist, outindexlist;
		
		List<raConnection> connections;
		
		public DiagramCopyBuffer(DiagramSelection selection, raSystem system) {
			List<DiagramNode> elements1 = selection.getList();
			elements = new ArrayList<DiagramNode>();
			// the originals of the copied elements: connection indices count these only
			List<DiagramNode> copied = new ArrayList<DiagramNode>();
			for (int i = 0; i < elements1.size(); i++) {
				DiagramNode element = SerializationUtils.clone(elements1.get(i));
				// boundary and top nodes are not copied
				if (element instanceof raNode) {
					raNode node = (raNode)element;
					if (node.getType() == raNode.TYPEIN 
						|| node.getType() == raNode.TYPEOUT 
						|| node.getType() == raNode.TYPETOP
						|| node.getType() == raNode.TYPEINITIALSTATE) { 
						continue;
					}
				}
				elements.add(element);
				copied.add(elements1.get(i));
			}
			inindexlist = new IntList();
			outindexlist = new IntList();
			connections = new ArrayList<raConnection>();

			for (Iterator<raConnection> iter = system.connectionIter(); iter.hasNext();) {
				raConnection con1 = iter.next();
				// Only connections with both ends among the copied elements are kept. If copied is
				// [A, B] and a connection has in = B and out = A, then 1 goes to inindexlist and 0
				// to outindexlist.
				if (copied.contains(con1.getIn()) && copied.contains(con1.getOut())) {
					int index1 = copied.indexOf(con1.getIn());
					int index2 = copied.indexOf(con1.getOut());
					inindexlist.add(index1);
					outindexlist.add(index2);							
					connections.add(SerializationUtils.clone(con1));
				}
			}			
		}
		
		/**
		 * Every element is cloned again, so the buffer can be pasted more than once. The pasted
		 * elements are appended, so each stored index is offset by the old element count: with 12
		 * elements already present, index 1 becomes 13. The pasted elements replace the selection,
		 * and a single changed call reports it.
		 */
		public void paste(DiagramSelection selection, raSystem system) {
			List<DiagramNode> selectedList = selection.getList();
			selectedList.clear();
			List<DiagramNode> elementList = system.getElements();
			int previndex = elementList.size();
			for (int i = 0; i < elements.size(); i++) {
				DiagramNode element =  SerializationUtils.clone(elements.get(i));
				elementList.add(element);
				selectedList.add(element);
			}
			for (int i = 0; i < inindexlist.size(); i++) {
				int index1 = previndex + inindexlist.get(i);
				int index2 = previndex + outindexlist.get(i);
				// the pasted connection keeps the kind (and ports) of the copied one
				raConnection con = SerializationUtils.clone(connections.get(i));
				// Both ends are rebound to the newly pasted elements rather than the originals.
				con.setOut(elementList.get(index2));
				con.setIn(elementList.get(index1));
				system.getConnections().add(con);
			}
			selection.changed();
		}
	}

}
