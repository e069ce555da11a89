/*
 * Provides the interactive Swing canvas for editing one Markov state machine: mouse presses,
 * drags, releases and clicks select, move, add and connect diagram nodes, and open dialogs that
 * define transition parameters. Screen points are divided by the shared static zoom to get diagram
 * coordinates, and new or moved positions are snapped to the xgrid/ygrid raster before they reach
 * the StateMachine. A press sets up state (connection start node, drag anchor, rubber-band corner
 * or hit transition) that drags update and the left-button release consumes and resets, so the
 * three handlers must be read together. Drawing goes to StateDiagramRenderer after scaling;
 * printing reuses paint with a temporarily swapped machine and zoom. The inner DiagramSelection
 * reports every change to the StateMachineView, and DiagramCopyBuffer copies a selection with its
 * internal connections and pastes fresh clones.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.cosyra.Event.raEvent;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.messages.DataSM;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raConnection;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.model.diagram.raSystem;
import de.jalberex.cosyra.model.raDataBase;
import de.jalberex.util.IntList;
import de.jalberex.util.IntListTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.print.PageFormat;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Registers itself for both button and motion events in the constructor; the current mode decides
 * what a left press does.
 */
public class StateDiagramComponent extends JComponent implements MouseInputListener {
    private static final long serialVersionUID = 1L;
    
    /**
     * Mode values for setMode; they are not contiguous, and any other value gets the default
     * cursor and makes a left press do nothing but repaint.
     */
    public static final transient int EDIT = 0;

    public static final transient int BLOCK = 1;

    public static final transient int CONNECT = 3;

    public static final transient int CONNECT_REP = 4;

    public static final transient int BLOCK_SYSTEM = 7;

    /**
     * Circle of diameter 20 centred on the origin, built as a full 360-degree arc.
     */
    Shape nodeshape = new Arc2D.Float(-10, -10, 20, 20, 0, 360, Arc2D.CHORD);

    private StateMachine machine;
    private StateMachineView site;

    private DiagramSelection selected;
    /**
     * Transition whose control handle was hit by the last press or click; a left drag moves it, a
     * left release clears it, and deleteTransition removes it.
     */
    StateTransition transHit = null;

    private int mode;

    /**
     * Rubber-band corners in unzoomed diagram coordinates; both must be set for paint to draw the
     * rectangle and for a release to apply it.
     */
    private Point dragSelectPoint1 = null;
    private Point dragSelectPoint2 = null;
    /**
     * Last grid-snapped drag position, so each drag event moves nodes by whole grid steps.
     */
    private Point lastDragPoint = null;

    /**
     * Connection in progress: set together with conitem1 and conpoint by a left press on a node
     * that allows outgoing links, and cleared on release, exit or the next press.
     */
    protected boolean connecting = false;

    protected DiagramNode conitem1;

    protected Point conpoint;

    private AppDocument doc;

    /**
     * Static, so every StateDiagramComponent shares one zoom and one grid, and each constructor
     * resets them to 0.5, 38 and 25.
     */
    protected static double zoom;

    protected static int xgrid;

    protected static int ygrid;

    private boolean printing = false;
    
    /**
     * Filled by createCursors and read by setMode: index 0 for edit, 1 for BLOCK, 2 for
     * BLOCK_SYSTEM and 4 for both connect modes.
     */
    private Cursor cursors[];
    
    private StateDiagramRenderer renderer;
    
    public DiagramSelection getSelected() {
    	return selected;
    }
    
    /**
     * Returns the node only when exactly one is selected; an empty or multiple selection gives
     * null.
     */
    public DiagramNode getSingleSelected() {
    	return selected.getFirst();
    }
    
    /**
     * If the toolkit throws, the trace is printed and the cursors from the failing entry on stay
     * null.
     */
    private void createCursors() {

    	cursors = new Cursor[5];

    	try {
            cursors[0] = Cursor.getDefaultCursor();
    		cursors[1] = Toolkit.getDefaultToolkit().createCustomCursor( 
    				Application.getIcon("node_state_Cur.gif").getImage(), new Point(10,10), "Event Block" );
    		cursors[2] = Toolkit.getDefaultToolkit().createCustomCursor( 
            Application.getIcon("block_machine_Cur.gif").getImage(), new Point(10,10), "System Block" );
    		cursors[3] = Toolkit.getDefaultToolkit().createCustomCursor( 
            Application.getIcon("node_Cur.gif").getImage(), new Point(10,10), "Node" );
    		cursors[4] = Toolkit.getDefaultToolkit().createCustomCursor( 
            Application.getIcon("connection_Cur.gif").getImage(), new Point(10,10), "Connect" );
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (HeadlessException e) {
			e.printStackTrace();
		}
    }
    
	public StateDiagramComponent(final StateMachineView view,
            StateMachine machine, AppDocument doc) {
        this.doc = doc;
        site = view;
        this.machine = machine;
        // The renderer is built from the document's event base and Markov base, both looked up by
        // class.
        raEventBase eventbase = (raEventBase) doc.getPart(raEventBase.class);
        MarkovBase markovbase = (MarkovBase) doc.getPart(MarkovBase.class);
        renderer = new StateDiagramRenderer(eventbase, markovbase);

        setSize(getPreferredSize());
        addMouseListener(this);
        addMouseMotionListener(this);

        requestFocusInWindow();

        mode = EDIT;
        zoom = 0.5;
        xgrid = 38;
        ygrid = 25;
        selected = new DiagramSelection();
        // Fixed 10000 by 5000 preferred size, independent of the machine's extent and of the zoom.
        setPreferredSize(new Dimension(10000, 5000));

        // Every released key's character goes to the view's setMode; Delete additionally removes
        // the selected nodes together with their connections.
        addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                view.setMode(e.getKeyChar());
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    deleteSelected();
                }
            }
        });
        createCursors();
    }

    /**
     * Removes connections of the given direction type from each selected node, leaving the nodes
     * themselves in place.
     */
    public void deleteConnection(int type) {
        for (int i = 0; i < selected.size(); i++) {
            machine.unconnect(selected.get(i), type);
        }
        repaint();
    }

    /**
     * Divides by grid and zoom, rounds to a grid index, clamps it to at least 1 and multiplies
     * back, giving unzoomed diagram coordinates; e.g. (100,60) at zoom 0.5 gives 100/38/0.5=5.26
     * to 5 and 60/25/0.5=4.8 to 5, so (190,125).
     */
    private Point raster(Point p) {
        Point r = new Point();
        r.x = (int) Math.round(1.0 * p.x / xgrid / zoom);
        r.y = (int) Math.round(1.0 * p.y / ygrid / zoom);
        if (r.x <= 0)
            r.x = 1;
        if (r.y <= 0)
            r.y = 1;
        r.x *= xgrid;
        r.y *= ygrid;
        return r;
    }

    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        // Scaling first lets all later drawing use diagram coordinates directly.
        g2.scale(zoom, zoom);
        g2.setBackground(Color.green);
        // The rubber line is drawn before the renderer, so nodes paint over its ends.
        if (connecting) {
            g2.setColor(Color.darkGray);
        	Point p = renderer.getPoint(conitem1);
            g2.drawLine(p.x, p.y,
                    conpoint.x, conpoint.y);
            g2.setColor(Color.black);
        }
        renderer.paint(g2, machine, selected.getList());
        
        g2.setColor(Color.black);
        // Corners were already divided by zoom, so the scaled graphics draws the rectangle where
        // the mouse went.
        if (dragSelectPoint1 != null && dragSelectPoint2 != null) {
            int minx = Math.min(dragSelectPoint1.x, dragSelectPoint2.x);
            int miny = Math.min(dragSelectPoint1.y, dragSelectPoint2.y);
            int width = Math.abs(dragSelectPoint1.x - dragSelectPoint2.x);
            int height = Math.abs(dragSelectPoint1.y - dragSelectPoint2.y);
            g2.drawRect(minx, miny, width, height);
        }
    }

    /**
     * Resolves each event id of the machine through the document's event base, skipping ids with
     * no event.
     */
    public List<raEvent> getEvents() {
        raEventBase eventbase = (raEventBase) doc.getPart(raEventBase.class);
        List<raEvent> list = new ArrayList<raEvent>();
        IntList eventIds = machine.getEventIds();
        for (int i = 0; i < eventIds.size(); i++) {
            raEvent event = eventbase.getEventById(eventIds.get(i));
            if (event != null)
                list.add(event);
        }
        return list;
    }

    /**
     * Index -1 prints the shown machine, any other index prints that machine from the Markov base.
     */
    public void print(final Graphics2D g2, PageFormat pf, int mindex) {
        printing = true;

        StateMachine print_machine;

        if (mindex == -1)
            print_machine = machine;
        else {
            MarkovBase markovbase = (MarkovBase) doc.getPart(MarkovBase.class);
            print_machine = markovbase.getMachineByIndex(mindex);
        }

        // A 200 by 150 margin is added to the largest node position before fitting.
        Point max = print_machine.getMaxPoint();
        max.x += 200;
        max.y += 150;

        double printX = pf.getImageableX();
        double printY = pf.getImageableY();
        double printWidth = pf.getImageableWidth();
        double printHeight = pf.getImageableHeight();

        // Zoom that fits the page, capped at 0.5; e.g. an imageable 468 by 648 area and max point
        // (1200,800) give (1400,950), so min(0.334, 0.68)=0.334.
        double fitZoom = Math.min(printWidth / max.x, printHeight / max.y);

        double printZoom = Math.min(0.5, fitZoom);

        g2.translate(printX, printY);

        // paint reads the fields, so machine and zoom are swapped in and restored afterwards; the
        // selection is cleared for printing and stays empty.
        StateMachine shownMachine = this.machine;
        double shownZoom = zoom;
        this.machine = print_machine;
        zoom = printZoom;
        selected.clear();
        paint(g2);

        printing = false;
        this.machine = shownMachine;
        zoom = shownZoom;
    }

    /**
     * Returns the topmost node under a screen point, or null.
     */
    private DiagramNode select(int x, int y) {
        // Woraus soll ich erkennen, ob ein Block oder Node getroffen war???
        // ->Shape!!!

        // Zoom-Korrektur
        x /= zoom;
        y /= zoom;

        List l = machine.getElements();
        // Iterates backwards so the last-added element wins where shapes overlap.
        for (int i = l.size() - 1; i >= 0; i--) {
            DiagramNode node = (DiagramNode) l.get(i);
            int posx = node.getPosition().x;
            int posy = node.getPosition().y;

            Shape shape = renderer.getShape(node);
            // The shape is relative to the node position, so the point is translated into
            // node-local coordinates.
            if (shape.contains(x - posx, y - posy))
                return node;

        }
        return null;
    }

    /**
     * Hit-tests the small control handle of each transition rather than its line.
     */
    private StateTransition selectTransition(int x, int y) {
        // Zoom-Korrektur
        x /= zoom;
        y /= zoom;
        Iterator iter = machine.connectionIter();
        while (iter.hasNext()) {
            StateTransition trans = (StateTransition) iter.next();
            Point outp = trans.getOut().getPosition();
            Point in = trans.getIn().getPosition();
            Point offset = trans.getControlOffset();
            // The handle sits at the midpoint of both end nodes plus the transition's control
            // offset.
            Point p = new Point((in.x + outp.x) / 2, (in.y + outp.y) / 2);
            p.x += offset.x;
            p.y += offset.y;

            int ox = 20; // den Kontrollpunkt des Kontroll-Shapes geeignet setzen
            int oy = -20;

            // Hit box is 20 by 20 shifted by (20,-20); e.g. ends (100,100) and (300,100) with zero
            // offset give p=(200,100), so x 220..240 and y 80..100 hit.
            if (x >= p.x + ox && x <= (p.x + 20 + ox) && y >= p.y + oy
                    && y <= (p.y + 20 + oy))
                return trans;
        }
        return null;
    }

    /**
     * Only left-button drags act; what they do depends on the state set up by mousePressed.
     */
    public void mouseDragged(MouseEvent evt) {
        if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            Point p = evt.getPoint();
            p = raster(p);

            if (connecting && (mode == CONNECT || mode == CONNECT_REP)) {
                // The rubber line end follows the snapped point, so releasing near a grid point
                // can still find a node.
                conpoint = p;
            } else if (mode == EDIT) {
                if (dragSelectPoint1 != null) {
                    Point dp = evt.getPoint();

                    // Zoom-Korrektur
                    dp.x /= zoom;
                    dp.y /= zoom;

                    // The rubber-band corner is not snapped, only zoom-corrected.
                    dragSelectPoint2 = dp;
                } else {
                    // Offset between snapped points is a multiple of the grid, so nodes stay on
                    // the raster; e.g. from (190,125) to (228,125) moves by 38 in x.
                    int offx = p.x - lastDragPoint.x;
                    int offy = p.y - lastDragPoint.y;
                    if (transHit != null) {
                        transHit.move(offx, offy);
                    } else {
                        moveSelected(offx, offy);
                    }
                }
                lastDragPoint = p;
            }
            repaint();
        }
    }

    private void moveSelected(int offx, int offy) {
        for (int i = 0; i < selected.size(); i++) {
            selected.get(i).move(offx, offy);
        }
    }

    /**
     * Leaving the canvas abandons a connection being drawn.
     */
    public void mouseExited(MouseEvent evt) {
        connecting = false;
        conitem1 = null;
        conpoint = null;
        repaint();
    }

    /**
     * Only left-button releases act, so a right-click keeps transHit for the popup's actions.
     */
    public void mouseReleased(MouseEvent evt) {
        if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            Point p = evt.getPoint();
            DiagramNode item = select(p.x, p.y);
            // Completes a connection only if a press in a connect mode stored a start node.
            if ((mode == CONNECT || mode == CONNECT_REP) && conitem1 != null) {
                if (item == null) {
                    Point p2 = raster(p);
                    // On a miss, retries at the snapped point converted back to screen
                    // coordinates, matching where the rubber line ended.
                    item = select((int) (zoom * p2.x), (int) (zoom * p2.y));
                }
                if (item != null) {
                    DiagramNode conitem2 = item;
                    // The target must accept incoming links from this machine.
                    if (conitem2.allowsIncoming(machine)) {
                        // The link kind follows the machine type: continuous machines get -1 as
                        // the third argument, discrete ones a repair link in CONNECT_REP or a
                        // plain link with two nulls, others a generic connect.
                        if (machine instanceof StateMachineCont)
                            ((StateMachineCont) machine).connectStates(conitem1, conitem2, -1);
                        else
                        {
                            if (machine instanceof StateMachineDisc) {
                                if (mode == CONNECT_REP)
                                    ((StateMachineDisc) machine).connectStatesRep(
                                            conitem1, conitem2);
                                else
                                    ((StateMachineDisc) machine).connectStates(
                                            conitem1, conitem2, null, null);
                            } else
                                machine.connect(conitem1, conitem2);
                        }
                    }
                }
            }
            // All press state is reset on every left release, whatever the mode did.
            connecting = false;
            conitem1 = null;
            conpoint = null;

            if (dragSelectPoint1 != null && dragSelectPoint2 != null)
            {
                endDragSelect();
            }
            dragSelectPoint1 = null;
            dragSelectPoint2 = null;
            transHit = null;

            repaint();
        }
    }

    public void mouseMoved(MouseEvent evt) {
    }

    /**
     * Toggles every node whose position lies strictly inside the rectangle, so dragging over
     * selected nodes deselects them.
     */
    private void endDragSelect() {
        int minx = Math.min(dragSelectPoint1.x, dragSelectPoint2.x);
        int miny = Math.min(dragSelectPoint1.y, dragSelectPoint2.y);
        int maxx = Math.max(dragSelectPoint1.x, dragSelectPoint2.x);
        int maxy = Math.max(dragSelectPoint1.y, dragSelectPoint2.y);

        List l = machine.getElements();
        for (int i = l.size() - 1; i >= 0; i--) {
            DiagramNode node = (DiagramNode) l.get(i);
            int posx = node.getPosition().x;
            int posy = node.getPosition().y;

            // Only the node position is tested, not its shape, and a node exactly on an edge stays
            // unchanged.
            if (posx > minx && posx < maxx && posy > miny && posy < maxy) {
                if (selected.contains(node))
                    selected.remove(node);
                else
                    selected.add(node);

            }
        }
    }

    /**
     * Stored in diagram coordinates to match the zoom-corrected points from mouseDragged.
     */
    private void beginDragSelect(Point p) {
        dragSelectPoint1 = new Point((int) (p.x / zoom), (int) (p.y / zoom));
    }

    /**
     * Sets up the state that mouseDragged and mouseReleased use, and any press first cancels a
     * pending connection.
     */
    public void mousePressed(MouseEvent evt) {
        connecting = false;
        Point p = evt.getPoint();
        // Right button opens a context menu for the node or transition under the point.
        if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
            DiagramNode node = select(p.x, p.y);
            if (node != null) {
                // A right-click on an unselected node makes it the only selection, so the popup
                // acts on it; on a selected node the multi-selection is kept.
                if (!selected.contains(node)) {
                    selected.clear();
                    selected.add(node);
                }
                if (node instanceof DataNode)
                    site.getBlockPopupMenu((DataNode) node).show(this, p.x, p.y);
                else if (node instanceof raNode)
                    site.getNodePopupMenu((raNode) node).show(this, p.x, p.y);
            } else {
                // transHit stays set after the popup shows, because only a left release clears it,
                // so deleteTransition can use it.
                transHit = selectTransition(p.x, p.y);
                if (transHit != null) {
                    site.getTransPopupMenu(transHit).show(this, p.x, p.y);
                }
            }
        } else if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            if (mode == EDIT) {
                // Anchor for snapped drag offsets, set before any selection logic so a following
                // drag has a start point.
                lastDragPoint = raster(p);
                DiagramNode node = select(p.x, p.y);
                // Ctrl toggles a hit node, or starts a rubber band on empty space without clearing
                // the selection.
                if ((evt.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
                    if (node != null) {
                        if (selected.contains(node))
                            selected.remove(node);
                        else
                            selected.add(node);
                    } else {
                        beginDragSelect(p);
                    }
                } else {
                    // Pressing an already selected node keeps the whole selection, so a following
                    // drag moves all of it.
                    if (node != null) {
                        if (!selected.contains(node)) {
                            selected.clear();
                            selected.add(node);
                        }
                    } else {
                        // Empty space clears the selection, then either grabs a transition handle
                        // for dragging or starts a rubber band.
                        selected.clear();
                        transHit = selectTransition(p.x, p.y);
                        if (transHit == null)
                            beginDragSelect(p);
                    }
                }
            } else if (mode == BLOCK) {
                addNode(p);
            } else if (mode == BLOCK_SYSTEM)
            {
                addBlock(p);
            } else if (mode == CONNECT || mode == CONNECT_REP) {
                DiagramNode node = select(p.x, p.y);
                // A connection only starts from a node that allows outgoing links in this machine.
                if (node != null && node.allowsOutgoing(machine)) {
                    connecting = true;
                    conitem1 = node;
                    conpoint = raster(p);
                }
            }
        }
        repaint();
    }

    /**
     * Click actions work only in edit mode and look at the click count.
     */
    public void mouseClicked(MouseEvent evt) {
        requestFocus();
        if (mode == EDIT) {
            Point p = evt.getPoint();
            DiagramNode node = select(p.x, p.y);
            if (node != null) {
                if (node instanceof DataNode) {
                    if (evt.getClickCount() == 1) {
                        DataNode blockitem = (DataNode) node;
                        // A single click on an event-base block sends a DataSM for its record over
                        // the document bus.
                        if (blockitem.getDataSource() == DataNode.EVENTBASE) {
                            raDataBase data = (raEventBase) doc.getPart(raEventBase.class);
                            doc.getBus().send(
                                    new DataSM(data.getById(blockitem.getDataId()),
                                            data));

                        }
                    } else if (evt.getClickCount() == 2) {
                        {
				            // A double click on a data block lets the view choose its data.
				            site.selectData();
                		}
                    }
                } else if (node instanceof raNode) {
                    if (evt.getClickCount() == 2) {
                        setStateName((raNode) node);
                    }
                }
            } else {
                // On empty space, a double click on a transition handle opens its definition
                // dialog.
                transHit = selectTransition(p.x, p.y);
                if (transHit != null) {
                    if (evt.getClickCount() == 2) {
                        defineTransition(transHit);
                    }
                }
            }
        }
    }

    /**
     * Picks the dialog by transition type; a transition of none of the three types is left
     * unchanged.
     */
    public void defineTransition(StateTransition trans) {
        if (trans instanceof StateTransitionCont) 
        {
            StateTransitionCont contlink = (StateTransitionCont) trans;
            defineTransitionContin(contlink);
        } else if (trans instanceof StateTransitionDisc) 
        {
            StateTransitionDisc disctrans = (StateTransitionDisc) trans;
            defineTransitionDisc(disctrans);
        } else if (trans instanceof StateTransitionRep) 
        {
            StateTransitionRep reptrans = (StateTransitionRep) trans;
            defineTransitionRep(reptrans);
        }
    }

    /**
     * Removes the transition last hit by a press or click, if any.
     */
    public void deleteTransition() {
        if (transHit != null) {
            machine.getConnections().remove(transHit);
            repaint();
        }
    }

    /**
     * Asks until the user cancels or enters a valid rate; cancelling leaves the transition
     * unchanged.
     */
    private void defineTransitionContin(StateTransitionCont contlink) {
        contlink.getOut();
        int eventid = -1;
        double factor = -1;
        String ergebnis = "";
        // Both fields start invalid so the first prompt always shows, and eventid -2 marks an
        // unusable event part.
        while (ergebnis != null && (factor < 0 || eventid < -1)) {
        	String[] msg = new String[2];
        	msg[0] = "Event Rate * Factor (e.g. E12*0.01)";
        	msg[1] = "or Rate (e.g. 0.0012)";
            ergebnis = (String) JOptionPane
                    .showInputDialog(
                            null,
                            msg,
                            "Define Transition Rate", JOptionPane.QUESTION_MESSAGE,
                            null, null, contlink.getTransitionString());
            if (ergebnis != null) {
                eventid = -1;
                factor = -1;
                // "E12*0.01" splits into "E12" and "0.01", giving event 12 and factor 0.01;
                // "0.0012" has one part, so eventid stays -1 and the factor is the plain rate.
                String parts[] = ergebnis.split("\\*");
                String seventid = null;
                String sfactor;
                if (parts.length == 1)
                    sfactor = parts[0];
                else {
                    seventid = parts[0];
                    sfactor = parts[1];
                }
                try {
                    factor = Double.parseDouble(sfactor);
                } catch (NumberFormatException e2) {
                    JOptionPane.showMessageDialog(null, e2.getMessage(),
                            "Number Format Error", JOptionPane.ERROR_MESSAGE);
                }
                // The event part is only parsed after a non-negative factor, and parseDouble
                // already ignores surrounding spaces.
                if (seventid != null && factor >= 0) {
                    seventid = seventid.trim();
                    seventid = seventid.toUpperCase();
                    // an event part that is no event id asks again
                    eventid = -2;
                    // Without a leading E the id stays -2, and a bad number after E also leaves
                    // -2, so the loop asks again.
                    if (seventid.startsWith("E"))
                    {
                        seventid = seventid.substring(1);
                        try {
                            eventid = Integer.parseInt(seventid);
                        } catch (NumberFormatException e3) {
                            JOptionPane.showMessageDialog(null, e3.getMessage(),
                                    "Number Format Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }

            // Only a complete, valid pair is written back, and a valid pair also ends the loop.
            if (factor >= 0 && eventid >= -1) {
                contlink.setBaseEventID(eventid);
                contlink.setFactor(factor);
                repaint();
            }
        }
    }

    /**
     * Edits the nominal and failed event id lists of a discrete transition in a modal dialog.
     */
    private void defineTransitionDisc(StateTransitionDisc disctrans) {
        // Local dialog class; ok is set only by the OK button, so Cancel or closing the window
        // keeps the lists unchanged.
        class DiscTransDia extends JDialog {
            boolean ok = false;
            JPanel jContentPane;
            IntListTextField intactField;
            IntListTextField failedField;

            public DiscTransDia() {
                super();
                setModal(true);
                setTitle("Define Transition");
                setIconImage(Application.getInstance().getMainFrame().getIconImage());
                setContentPane(this.getJContentPane());
                pack();
            }

            private JPanel getJContentPane() {
                // Built once and reused on later calls.
                if (jContentPane == null) {
                    jContentPane = new JPanel();
                    jContentPane.setLayout(new BorderLayout());
                    jContentPane.add(this.getTransPanel(), BorderLayout.CENTER);
                    jContentPane.add(this.getButtonPanel(), BorderLayout.SOUTH);

                }
                return jContentPane;
            }

            private JComponent getTransPanel() {
                JPanel panel = new JPanel();
                panel.setLayout(new GridBagLayout());

                GridBagConstraints c = new GridBagConstraints();
                c.gridx = 0;
                c.gridy = 0;
                c.insets = new Insets(5, 5, 0, 5);
                c.anchor = GridBagConstraints.WEST;
                panel.add(new JLabel("Nominal: "), c);
                intactField = new IntListTextField(",");
                intactField.setPreferredSize(new Dimension(100, 20));
                c.gridx = 1;

                panel.add(intactField, c);

                c.gridx = 0;
                c.gridy = 1;
                c.anchor = GridBagConstraints.WEST;
                panel.add(new JLabel("Failed: "), c);
                failedField = new IntListTextField(",");
                c.gridx = 1;
                panel.add(failedField, c);
                failedField.setPreferredSize(new Dimension(100, 20));
                return panel;
            }

            private JPanel getButtonPanel() {
                FlowLayout fl = new FlowLayout();
                fl.setAlignment(FlowLayout.RIGHT);
                JPanel panel = new JPanel();
                panel.setLayout(fl);
                panel.add(getCancelButton(), null);
                panel.add(getOkButton(), null);
                return panel;
            }

            private JButton getCancelButton() {
                JButton jButton = null;
                jButton = new JButton();
                jButton.setText("Cancel");
                jButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        dispose();
                    }
                });
                return jButton;
            }

            private JButton getOkButton() {
                JButton jButton = null;
                jButton = new JButton();
                jButton.setText("OK");
                jButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        ok = true;
                        dispose();
                    }
                });
                return jButton;
            }

            /**
             * Overloads rather than overrides JDialog.show; setVisible blocks because the dialog
             * is modal.
             */
            public void show(IntList intactevents, IntList failedevents) {
                intactField.setValue(intactevents);
                failedField.setValue(failedevents);

                Application.center(this);
                setVisible(true);
                // The given lists are cleared and refilled in place with the parsed field values.
                if (ok) {
                    intactevents.clear();
                    intactevents.addAll(intactField.getValue());
                    failedevents.clear();
                    failedevents.addAll(failedField.getValue());
                }
            }

        }
        DiscTransDia dia = new DiscTransDia();
        dia.show(disctrans.getIntactEvents(), disctrans.getFailedEvents());
    }

    /**
     * Asks until the user cancels or enters a non-negative check interval.
     */
    private void defineTransitionRep(StateTransitionRep reptrans) {
        reptrans.getOut();
        double interval = -1;
        String ergebnis = "";
        while (ergebnis != null && interval < 0) {
            ergebnis = (String) JOptionPane.showInputDialog(null, new String[] {
                    "Check Interval [h] (e.g. 500)", },
                    "Define Check Interval", JOptionPane.QUESTION_MESSAGE, null, null,
                    reptrans.getTransitionString());
            if (ergebnis != null) {
                // Text containing a star uses the part after the first star, e.g. "2*500" gives
                // 500; a lone value is used as is.
                String parts[] = ergebnis.split("\\*");
                String sinterval = null;
                if (parts.length == 1)
                    sinterval = parts[0];
                else {
                    sinterval = parts[1];
                }
                try {
                    interval = Double.parseDouble(sinterval);
                } catch (NumberFormatException e2) {
                    JOptionPane.showMessageDialog(null, e2.getMessage(),
                            "Number Format Error", JOptionPane.ERROR_MESSAGE);
                }
            }

            // A negative or unparsable value leaves interval below zero, so the loop prompts
            // again.
            if (interval >= 0) {
                reptrans.setRepairInterval(interval);
                repaint();
            }
        }

    }

    /**
     * Entering the canvas takes focus so the key listener receives keys.
     */
    public void mouseEntered(MouseEvent evt) {
        requestFocusInWindow();
    }

    /**
     * Snaps the point to the grid before the machine stores the new block.
     */
    public void addBlock(Point p) {
        p = raster(p);
        machine.addBlock(p);
        repaint();
    }

    /**
     * Snaps the point to the grid and returns the new state node.
     */
    public raNode addNode(Point p) {
        p = raster(p);
        StateNode node = machine.addNode(p);
        repaint();
        return node;
    }

    public raNode addConnectionNode(Point p) {
        p = raster(p);
        raNode node = machine.addConnectionNode(p);
        repaint();
        return node;
    }

    /**
     * Connections of the selected nodes are removed before the nodes themselves.
     */
    public void deleteSelected() {
        deleteConnection(raSystem.IN_OUT);
        for (int i = 0; i < selected.size(); i++) {
            machine.remove(selected.get(i));
        }
        selected.clear();
        repaint();
    }

    /**
     * Stores the mode and switches the cursor; unknown modes fall through to the default cursor.
     */
    public void setMode(int mode) {
        this.mode = mode;
        Cursor cursor;
        switch(mode)
        {
	        case EDIT:
	        default:
	        	cursor = cursors[0];
	        	break;
	        case BLOCK:
	        	cursor = cursors[1];
	        	break;
	        case CONNECT:
	        case CONNECT_REP:	
	        	cursor = cursors[4];
	        	break;
	        case BLOCK_SYSTEM:
	        	cursor = cursors[2];
	        	break;
       }
       setCursor(cursor);
    }

    public StateMachine getMachine() {
        return machine;
    }

    /**
     * Changes the static zoom, so every instance is affected on its next repaint.
     */
    public void setZoom(double zoom) {
        StateDiagramComponent.zoom = zoom;
        repaint();
    }

    /**
     * Cancelling the dialog keeps the old name.
     */
    public void setStateName(raNode node) {
        String name = JOptionPane.showInputDialog("State Name: ", node.getName());
        if (name != null)
            node.setName(name);
        repaint();
    }

    /**
     * Inner class so every change can notify the view through site.
     */
    public class DiagramSelection {
        private List<DiagramNode> selected;
        
        public DiagramSelection() {
            selected = new ArrayList<DiagramNode>();
        }
        
        public DiagramNode getFirst() {
        	if (selected.size() == 1)
        		return selected.get(0);
        	else
        		return null;
        }
        
        public int size()
        {
            return selected.size();
        }

        public DiagramNode get(int index)
        {
            return selected.get(index);
        }
        
        public boolean contains(DiagramNode node)
        {
            return selected.contains(node);
        }
        
        /**
         * add, remove and clear each notify the view after changing the list.
         */
        public void add(DiagramNode node)
        {
            selected.add(node);
            site.setSelection(this);
        }

        public void remove(DiagramNode node)
        {
            selected.remove(node);
            site.setSelection(this);
        }
        
        public void clear()
        {
            selected.clear();
            site.setSelection(this);
        }
        
        /**
         * Raw list for the outer class and copy buffer; changes made through it skip the
         * notification, so callers must call changed.
         */
        private List<DiagramNode> getList()
        {
            return selected;
        }
        
        public void changed()
        {
            site.setSelection(this);
        }
    }
    
    /**
     * Holds copies of selected nodes plus the connections between them, which are stored as index
     * pairs into the selection.
     */
    public static class DiagramCopyBuffer
    {
    	List<DiagramNode> elements;
    	IntList inindexlist;
    	IntList outindexlist;
    	List<raConnection> connections;
    	
    	/**
    	 * Each node is cloned through serialization, so later edits to the diagram do not alter
    	 * the buffer.
    	 */
    	public DiagramCopyBuffer(DiagramSelection selection, raSystem system)
    	{
    		List list = selection.getList();
    		elements = new ArrayList<DiagramNode>();
    		for (int i = 0; i < list.size(); i++)
    		{
    			DiagramNode node = (DiagramNode) SerializationUtils.clone((Serializable) list.get(i));
    			elements.add(node);
    		}
    		
    		inindexlist = new IntList();
    		outindexlist = new IntList();
    		connections = new ArrayList<raConnection>();
    		Iterator it = system.connectionIter();
    		while (it.hasNext())
    		{
    			raConnection connection = (raConnection) it.next();
    			// Only connections with both ends in the selection are copied.
    			if (list.contains(connection.getIn()) && list.contains(connection.getOut()))
    			{
    				// Indices refer to the selection list, and the same order is used for
    				// elements.
    				int inindex = list.indexOf(connection.getIn());
    				int outindex = list.indexOf(connection.getOut());
    				inindexlist.add(inindex);
    				outindexlist.add(outindex);
    				connections.add(SerializationUtils.clone(connection));
    			}
    		}
    	}
    	
    	/**
    	 * Replaces the selection with the pasted nodes; each paste clones again, so repeated
    	 * pastes give independent copies.
    	 */
    	public void paste(DiagramSelection selection, raSystem system)
    	{
    		List list = selection.getList();
    		list.clear();
    		List systemelements = system.getElements();
    		// New nodes are appended, so buffer index i lands at offset+i.
    		int offset = systemelements.size();
    	
    		for (int i = 0; i < elements.size(); i++)
    		{
    			DiagramNode node = SerializationUtils.clone(elements.get(i));
    			systemelements.add(node);
    			list.add(node);
    		}
    		
    		for (int j = 0; j < inindexlist.size(); j++)
    		{
    			// e.g. with 5 existing elements, a copied connection from buffer index 2 to index
    			// 0 gets out at 7 and in at 5.
    			int inindex = offset + inindexlist.get(j);
    			int outindex = offset + outindexlist.get(j);
    			raConnection connection = SerializationUtils.clone(connections.get(j));
    			// The cloned connection is re-pointed at the pasted nodes rather than the copies
    			// it was serialized with.
    			connection.setOut((DiagramNode) systemelements.get(outindex));
    			connection.setIn((DiagramNode) systemelements.get(inindex));
    			system.getConnections().add(connection);
    		}
    		// The list was changed directly, so the view is notified once here.
    		selection.changed();
    	}
    }

}
