/*
 * Draws reliability block diagrams: gate nodes as AND or OR outlines, plain nodes as small
 * markers, and data blocks that show either an event's fail state or a nested system shrunk to fit
 * inside the block. paintBlock looks up a block's data with getData, picks its outline with
 * getShape, and for a nested system computes a zoom with getSubZoom before calling paintSystem one
 * level deeper. At depth 5 the nesting stops and the block gets a text label instead. Each paint
 * method translates the shared g2 to the node's position and translates back at the end, so the
 * transform is unchanged between nodes. Connectors attach at points given by the getInPoint and
 * getOutPoint overloads for each node kind.
 */
package de.jalberex.cosyra.FTA;

import de.jalberex.cosyra.Event.raEvent;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.FTNode;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.model.diagram.raSystem;
import de.jalberex.cosyra.model.raData;
import de.jalberex.cosyra.view.DiagramRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

/**
 * Diagram renderer for system Reliability Block Diagrams
 */

public class RBDDiagramRenderer extends DiagramRenderer {


    /**
     * AND outline centred on the origin: straight sides run from y=30 up to y=0 over x -20..20,
     * and a Bezier arc closes the top. The path is built once in the static block below, which is
     * why it is cast to GeneralPath there.
     */
    public transient static Shape andshape = new GeneralPath();
    /**
     * OR outline: two curves meet at a point at y=-20, and a concave curve closes the base between
     * the corners at y=35.
     */
    public transient static Shape orshape = new GeneralPath();

    public transient static float dashWidth = 20.0f;
    /**
     * Dash pattern of 20 units drawn and 10 units blank, used for the outlines of MODULEBASE
     * blocks.
     */
    public transient static float dashPattern[] = {dashWidth, dashWidth / 2};

    static {
        ((GeneralPath) andshape).moveTo(-20.0f, 30.0f);
        ((GeneralPath) andshape).lineTo(-20.0f, 00.0f);
        ((GeneralPath) andshape).curveTo(-20.0f, -20.0f, 20.0f, -20.0f, 20.0f, 00.0f);
        ((GeneralPath) andshape).lineTo(20.0f, 30.0f);
        ((GeneralPath) andshape).closePath();
        ((GeneralPath) orshape).moveTo(-20.0f, 35.0f);
        ((GeneralPath) orshape).curveTo(-20.0f, 20.0f, -18.0f, -10.0f, 0.0f, -20.0f);
        ((GeneralPath) orshape).curveTo(18.0f, -10.0f, 20.0f, 20.0f, 20.0f, 35.0f);
        ((GeneralPath) orshape).curveTo(10.0f, 25.0f, -10.0f, 25.0f, -20.0f, 35.0f);
        ((GeneralPath) orshape).closePath();
    }

    /**
     * Used by getData to resolve blocks whose data source is EVENTBASE.
     */
    protected raEventBase eventBase;

    /**
     * Creates a new instance of RBDDiagramRenderer.
     */
    public RBDDiagramRenderer(raEventBase eventBase, SystemBase base) {
        // The SystemBase is handed to the superclass. Only the event base is kept here.
        super(base);
        this.eventBase = eventBase;
    }

    /**
     * Checks run in a fixed order, so a gate node is always orange even when it is highlighted.
     * Highlighted, input and output nodes are filled black. Any other plain node is filled grey
     * only on screen, so when printing it leaves no mark.
     */
    protected void paintNode(raNode node, boolean isHighlighted) {
        g2.translate(node.getXPosition(), node.getYPosition());
        String s = node.getName();
        java.awt.Font f = new java.awt.Font(null, java.awt.Font.PLAIN, 20);
        g2.setFont(f);
        java.awt.geom.Rectangle2D reckt = f.getStringBounds(s, g2.getFontRenderContext());
        // The negated width is cast to int before the integer division, which centres the label.
        // For example, a width of 41.6 gives -41 and then an x of -20, with the baseline 30 units
        // above the node centre.
        g2.drawString(s, (int) -reckt.getWidth() / 2, -30);
        if (node.getGate() == raNode.GATEAND) {
            g2.setColor(Color.orange);
            g2.fill(andshape);
            g2.setColor(Color.black);
            g2.draw(andshape);
        } else if (node.getGate() == raNode.GATEOR) {
            g2.setColor(Color.orange);
            g2.fill(orshape);
            g2.setColor(Color.black);
            g2.draw(orshape);
        } else if (isHighlighted || node.getType() == raNode.TYPEIN || node.getType() == raNode.TYPEOUT) {
            g2.setColor(Color.black);
            g2.fill(nodeshape);
        } else if (!printing) {
            g2.setColor(new Color(200, 200, 200));
            g2.fill(nodeshape);
        }
        // Undoes the translation so that the next node is drawn in diagram coordinates.
        g2.translate(-node.getXPosition(), -node.getYPosition());
    }

    /**
     * liefert die Form der Node zurück
     *
     * @return Die zur Darstellung der Node verwendete Form
     * @param node Die Node, fuer die die Form bestimmt werden soll
     */
    public Shape getShape(DiagramNode node) {
        // A DataNode goes to the two-argument overload with its looked-up data. For an raNode,
        // NOGATE gives nodeshape, GATEOR gives orshape, and any other gate value falls through to
        // andshape. Any other node type gives null.
        if (node instanceof DataNode) return getShape((DataNode) node, getData((DataNode) node));
        if (node instanceof raNode) {
            if (((raNode) node).getGate() == raNode.NOGATE) return nodeshape;
            if (((raNode) node).getGate() == raNode.GATEOR) return orshape;
            return andshape;
        }
        return null;
    }

    /**
     * Adds a 200 by 150 margin to the system's extent and takes the smaller of the two axis
     * ratios, so the whole system fits. It then shrinks preferredSize in place to the scaled
     * extent. For example, a max point of (800,450) becomes (1000,600); with a size of 200x100, z
     * = min(0.2, 0.1667) = 0.1667, and the size becomes 167x100.
     */
    protected double getSubZoom(raSystem sys, Dimension preferredSize) {
        java.awt.Point p = sys.getMaxPoint();
        p.x += 200;
        p.y += 150;
        double z = Math.min(preferredSize.getWidth() / p.x,
                preferredSize.getHeight() / p.y);
        preferredSize.width = (int) Math.round(z * p.x);
        preferredSize.height = (int) Math.round(z * p.y);
        return z;
    }

    /**
     * erzeugt die fuer einen Block bei der Darstellung verwendete Form
     *
     * @return Liefert die Form des Blocks
     * @param dataNode Der Block, fuer den man die Form erhalten will
     * @param data     Die Daten des Blocks, falls der Block in derselben Datenbasis abgelegt ist
     */
    public Shape getShape(DataNode dataNode, raData data) {
        // Event blocks always use the fixed ebshape. A resolved, unmasked system gets a rounded
        // rectangle that keeps its own aspect ratio. Masked or unresolved blocks fall back to
        // sbshape.
        if (dataNode.getDataSource() == DataNode.EVENTBASE) return ebshape;
        else if ((data != null) && !dataNode.isMaskSystem()) {
            // The base block size is scaled per node. For example, an sbshape width of 200 with a
            // block scale of 1.5 gives 300 before getSubZoom shrinks it to fit.
            int wd = (int) Math.round(sbshape.getBounds().width * dataNode.getBlockScale());
            int ht = (int) Math.round(sbshape.getBounds().height * dataNode.getBlockScale());
            Dimension preferredSize = new Dimension(wd, ht);
            getSubZoom((raSystem) data, preferredSize);
            wd = preferredSize.width;
            ht = preferredSize.height;
            // The rectangle is centred on the origin, matching the translation to the node
            // position in paintBlock.
            return new RoundRectangle2D.Float(-wd / 2, -ht / 2, wd, ht, 20.0F, 20.0F);
        } else return sbshape;
    }

    /**
     * Draws a grey box at the ebshape bounds. A FAILED event gets a red cross that overhangs the
     * box by 20 units sideways and 10 units vertically. An UNFAILED event gets a green line across
     * the middle. Any other state adds nothing.
     */
    protected void paintEventBlock(raData data) {
        raEvent event = (raEvent) data;
        Rectangle br = ebshape.getBounds();
        int wdt = br.width;
        int hgt = br.height;
        int x0 = br.x;
        int y0 = br.y;
        g2.setColor(Color.gray);
        g2.fillRect(x0, y0, wdt, hgt);
        g2.setColor(Color.black);
        g2.drawRect(x0, y0, wdt, hgt);
        java.awt.Font f = new java.awt.Font(null, java.awt.Font.PLAIN, 20);
        g2.setFont(f);
        Stroke oldstroke = g2.getStroke();
        if (event.getFailState() == raEvent.FAILED) {
            g2.setColor(Color.red);
            g2.setStroke(new BasicStroke(5.0f));
            g2.drawLine(x0 - 20, y0 - 10, x0 + wdt + 20, y0 + hgt + 10);
            g2.drawLine(x0 - 20, y0 + hgt + 10, x0 + wdt + 20, y0 - 10);
        } else if (event.getFailState() == raEvent.UNFAILED) {
            g2.setColor(Color.green);
            g2.setStroke(new BasicStroke(5.0f));
            g2.drawLine(x0, y0 + hgt / 2, x0 + wdt, y0 + hgt / 2);
        }
        g2.setColor(Color.black);
        // Restores the previous stroke so that later outlines are not drawn 5 units wide.
        g2.setStroke(oldstroke);
    }

    /**
     * Uses the ebshape bounds for layout whatever the block kind. It draws the name near the
     * bottom, the id in large type centred on the block, and, for constant-failure-rate events,
     * the L value at the top left.
     */
    private void paintBlockContent(DataNode dataNode, raData data) {
        java.awt.Font f = new java.awt.Font(null, java.awt.Font.PLAIN, 20);
        g2.setFont(f);
        Rectangle br = ebshape.getBounds();
        String s = data.getName();
        Shape oldclip = g2.getClip();
        // The clip keeps a long name inside the box, 3 units short of its right edge. The old clip
        // is restored straight after drawing.
        g2.clipRect(br.x, br.y, br.width - 3, br.height);
        g2.drawString(s, br.x + 3, br.y + 90);
        g2.setClip(oldclip);
        String s0 = Integer.toString(data.getId());
        java.awt.Font f0 = new java.awt.Font(null, java.awt.Font.PLAIN, 40);
        g2.setFont(f0);
        g2.setColor(Color.black);
        java.awt.geom.Rectangle2D reckt = f0.getStringBounds(s0, g2.getFontRenderContext());
        g2.drawString(s0, (int) -reckt.getWidth() / 2, 12);
        if (data instanceof raEvent) {
            raEvent event = (raEvent) data;
            if (event.getDistribution() == raEvent.CFR) {
                // Prints L in scientific notation with three decimals; for example, 0.00012
                // becomes "1.200E-4".
                java.text.Format formatter = new java.text.DecimalFormat("0.000E0");
                s0 = "L=" + formatter.format(event.getL(true));
                f0 = new java.awt.Font(null, java.awt.Font.PLAIN, 20);
                g2.setFont(f0);
                g2.setColor(Color.black);
                reckt = f0.getStringBounds(s0, g2.getFontRenderContext());
                g2.drawString(s0, br.x + 3, br.y + 23);
            }
        }
    }

    /**
     * A block scale of 0 is taken as unset and replaced by 1.0, and the change is stored on the
     * node itself.
     */
    protected void paintBlock(DataNode dataNode, int level) {
        if (dataNode.getBlockScale() == 0.0) {
            dataNode.setBlockScale(1.0);
        }
        g2.translate(dataNode.getXPosition(), dataNode.getYPosition());
        raData data = getData(dataNode);
        Shape s = getShape(dataNode, data);
        // The block points at data that getData could not resolve, so it is drawn grey with its
        // stored data id in red.
        if (data == null) {
            g2.setColor(Color.lightGray);
            g2.fill(s);
            g2.setColor(Color.black);
            g2.draw(s);
            String s0 = Integer.toString(dataNode.getDataId());
            java.awt.Font f0 = new java.awt.Font(null, java.awt.Font.PLAIN, 40);
            g2.setFont(f0);
            g2.setColor(Color.red);
            java.awt.geom.Rectangle2D reckt = f0.getStringBounds(s0, g2.getFontRenderContext());
            g2.drawString(s0, (int) -reckt.getWidth() / 2, 12);
            g2.setColor(Color.black);
        } else {
            if (dataNode.getDataSource() == DataNode.EVENTBASE) {
                paintEventBlock(data);
            } else if (!dataNode.isMaskSystem() && (level < 5)) {
                g2.setColor(new Color(230, 230, 230));
                g2.fill(s);
                g2.setColor(Color.black);
                if (dataNode.getDataSource() == DataNode.MODULEBASE) {
                    Stroke oldstroke = g2.getStroke();
                    g2.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, dashPattern, dashWidth / 2.0f));
                    g2.draw(s);
                    g2.setStroke(oldstroke);
                } else g2.draw(s);
                Dimension preferredSize = new Dimension(s.getBounds().width, s.getBounds().height);
                // Uses the same fitting as getShape, so z scales the nested system to exactly fill
                // the outline drawn above.
                double z = getSubZoom((raSystem) data, preferredSize);
                double wd = preferredSize.width;
                double ht = preferredSize.height;
                g2.setColor(Color.black);
                // Moves the origin to the top-left corner of the fitted area. The clip, scale and
                // translation are then undone in reverse order after the nested paint.
                g2.translate(-wd / 2, -ht / 2);
                Shape oldclip = g2.getClip();
                g2.clipRect(0, 0, (int) wd, (int) ht);
                g2.scale(z, z);
                paintSystem((raSystem) data, null, level + 1);
                // Undoes the scale by 1/z. This assumes z is not zero.
                g2.scale(1 / z, 1 / z);
                g2.setClip(oldclip);
                g2.translate(wd / 2, ht / 2);
            } else {
                g2.setColor(Color.lightGray);
                g2.fill(s);
                g2.setColor(Color.black);
                if (dataNode.getDataSource() == DataNode.MODULEBASE) {
                    Stroke oldstroke = g2.getStroke();
                    g2.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, dashPattern, dashWidth / 2.0f));
                    g2.draw(s);
                    g2.setStroke(oldstroke);
                } else g2.draw(s);
            }
            // The text overlay is drawn only where no nested diagram was drawn: event blocks,
            // masked systems and blocks at depth 5 or more.
            if ((dataNode.getDataSource() == DataNode.EVENTBASE) ||
                    dataNode.isMaskSystem() ||
                    (level >= 5))
                paintBlockContent(dataNode, data);
        }
        g2.translate(-dataNode.getXPosition(), -dataNode.getYPosition());
    }

    public raData getData(DataNode node) {
        // A negative data id means no data is linked. Only SYSTEMBASE and EVENTBASE sources are
        // looked up, so any other source returns null.
        if (node.getDataId() < 0) return null;
        raData data = null;
        if (node.getDataSource() == DataNode.SYSTEMBASE)
            data = systemBase.getSystemById(node.getDataId());
        else if (node.getDataSource() == DataNode.EVENTBASE)
            data = eventBase.getEventById(node.getDataId());
        return data;
    }

    public Point getOutPoint(FTNode node) {
        // The out point is a fixed 120 units below the node centre.
        return new Point(node.getXPosition(), node.getYPosition() + 120);
    }

    public Point getInPoint(FTNode node) {
        int xpos = node.getXPosition();
        // The in point is the top edge of the node's shape bounds, half its height above the
        // centre.
        int ypos = node.getYPosition() - getShape(node).getBounds().height / 2;
        return new Point(xpos, ypos);
    }

    public Point getInPoint(raNode node) {
        Point p = null;
        // Plain nodes connect at their centre. Gate nodes take input 15 units above the centre and
        // give output 30 units below it, at the base of the AND outline.
        if (node.getGate() == raNode.NOGATE) {
            p = new Point(node.getPosition());
        } else {
            int xpos = node.getXPosition();
            int ypos = node.getYPosition() - 15;
            p = new Point(xpos, ypos);
        }
        return p;
    }

    public Point getOutPoint(raNode node) {
        Point p = null;
        if (node.getGate() == raNode.NOGATE) {
            p = new Point(node.getPosition());
        } else {
            int xpos = node.getXPosition();
            int ypos = node.getYPosition() + 30;
            p = new Point(xpos, ypos);
        }
        return p;
    }

    public Point getOutPoint(DataNode node) {
        // Sends FTNode instances to their own overloads. Without this, a call through a DataNode
        // reference would reach the inherited version.
        if (node instanceof FTNode) return getOutPoint((FTNode) node);
        else return super.getOutPoint(node);
    }

    public Point getInPoint(DataNode node) {
        if (node instanceof FTNode) return getInPoint((FTNode) node);
        else return super.getInPoint(node);
    }
}
