/*
 * Draws a state-machine diagram onto a Graphics2D, either for the screen through paint or for
 * printing through print, which differ only in the fill of plain connection nodes. paintSystem
 * draws transitions first, then nodes, then data blocks, and lastly a half-transparent overlay on
 * the selected items. Each node and block is drawn around the origin after translating g2 to its
 * position, and the translation is undone afterwards. Machine blocks can be drawn as scaled copies
 * of their own sub-system by calling paintSystem again, down to nesting level 5. Block data is
 * looked up by id in the event base or the machine base given to the constructor.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.cosyra.Event.raEvent;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.model.diagram.raSystem;
import de.jalberex.cosyra.model.raData;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Iterator;
import java.util.List;

public class StateDiagramRenderer 
{
	/**
	 * Full-circle chord arc of diameter 20 centred on the origin; used to draw plain connection
	 * nodes.
	 */
	static transient Shape nodeshape = new Arc2D.Float(-10, -10, 20, 20, 0, 360, Arc2D.CHORD);
	/**
	 * Same circle as nodeshape, but returned by getShape for plain nodes, so selection highlights
	 * cover it.
	 */
	static transient Shape shape  = new Arc2D.Float(-10, -10, 20, 20, 0, 360, Arc2D.CHORD);
	static transient Color DARK_GREEN = new Color(50, 200, 50);

	/**
	 * Offset from a transition's midpoint handle h to the 20x20 square drawn there; the transition
	 * label starts 30 further right.
	 */
	public static final int ControlPointOffsetX = 20;
	public static final int ControlPointOffsetY = -20;

	/**
	 * Set by paint or print before each drawing pass; all private helpers draw through it.
	 */
	private Graphics2D 		g2;
	private boolean		printing;
	private raEventBase eventBase;
	private MarkovBase	machineBase;
	
	/**
	 * Outline of state nodes and event blocks: a circle of diameter 150 centred on the origin.
	 */
	static transient Shape ebshape  = new Ellipse2D.Float(-75, -75, 150, 150);
	/**
	 * Default 152x100 rounded block outline; getShape scales these bounds for machine blocks.
	 */
	static transient Shape sbshape = new RoundRectangle2D.Float(-76, -50, 152, 100, 20, 20);

	public StateDiagramRenderer(raEventBase eb, MarkovBase mb)
	{
		eventBase = eb; machineBase = mb;
	}

	public void paint(Graphics2D g2, raSystem sys, List<DiagramNode> selected)
	{this.g2 = g2; printing = false; paintSystem(sys, selected, 0);}
	
	public void print(Graphics2D g2, raSystem sys, List<DiagramNode> selected)
	{this.g2 = g2; printing = true; paintSystem(sys, selected, 0);}

	// control point of a quadratic curve from a to c that runs through b
	private Point2D newControl(Point a, Point b, Point c)
	{
		Point2D.Double res = new Point2D.Double();

		res.x = 2*b.x - (a.x + c.x)/2;
		res.y = 2*b.y - (a.y + c.y)/2;
		return res;
	}

	/**
	 * Draws each transition as a quadratic curve through a handle point h, which is the midpoint
	 * of its end nodes moved by the transition's stored control offset, and puts the handle
	 * square, the label and an arrowhead at h.
	 */
	private void paintConnections(raSystem sys)
	{
		Point      a, b, h;
		QuadCurve2D b0;
		Iterator I = sys.connectionIter();

		while(I.hasNext())
		{
			//get both connected knots
            StateTransition tr = (StateTransition)I.next();
			a = getPoint(tr.getOut());
            b = getPoint(tr.getIn());

            // Transitions of type StateTransitionRep are drawn dark green, all others black.
            if(tr instanceof StateTransitionRep)
            	g2.setColor(DARK_GREEN);
            else
            	g2.setColor(Color.black);

			Point contr = tr.getControlOffset();
			h = new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
			h.x+= contr.x;
			h.y+= contr.y;

			g2.fillRect(h.x + ControlPointOffsetX, h.y + ControlPointOffsetY, 20, 20);
			
            Font font = new Font(null, Font.PLAIN, 20);
            g2.setFont(font);

            String trString = tr.getTransitionString();
            g2.drawString(trString, h.x + ControlPointOffsetX + 30, h.y + ControlPointOffsetY);
            
            b0 = new QuadCurve2D.Float();
			// newControl makes the curve pass exactly through h, so the handle and arrowhead sit
			// on the drawn line.
			b0.setCurve(a, newControl(a, h, b), b);
			g2.draw(b0);

			double delta  = b.distance(a);
			// Coincident end nodes give a zero distance; skipping this block avoids dividing by
			// it, so such transitions get no arrowhead.
			if(delta > 0.0)
			{
				// Direction from a to b scaled to length 8; for a=(0,0), b=(100,0) this is (8,0),
				// so the wings end at h+(-8,-8) and h+(-8,8), forming a V that points toward b.
				double deltax = 8*(b.x - a.x)/delta;
				double deltay = 8*(b.y - a.y)/delta;
				Point anl, anr, hp = h;

				anl = new Point(hp);
				anl.x+= -deltax + deltay;
				anl.y+= -deltay - deltax;
				anr = new Point(hp);
				anr.x+= -deltax - deltay;
				anr.y+= -deltay + deltax;
				g2.drawLine(hp.x, hp.y, anl.x, anl.y);
				g2.drawLine(hp.x, hp.y, anr.x, anr.y);
			}
		}

	}

	/**
	 * Draws a node centred on its position; bi is true when the node does not have exactly two
	 * connections.
	 */
	private void paintNode(raNode n, boolean bi)
	{
		g2.translate(n.getXPosition(), n.getYPosition());

            // State nodes and initial-state nodes use the large circle: red fill when failed,
            // otherwise light gray, with a green outline for the initial state.
            if(n  instanceof StateNode || n.getType() == raNode.TYPEINITIALSTATE)
            {
    			if(n.isFailed())
    				g2.setColor(Color.red);
    			else
    				g2.setColor(Color.lightGray);
    			
    			g2.fill(ebshape);
    			if(n.getType() == raNode.TYPEINITIALSTATE)
    				g2.setColor(Color.green);
    			else
    				g2.setColor(Color.black);
    			
    			g2.draw(ebshape);
    			g2.setColor(Color.black);

                String str = n.getName();
                Font font = new Font(null, Font.PLAIN, 20);
                g2.setFont(font);

                FontRenderContext frContext = g2.getFontRenderContext();
                Rectangle2D bnds = font.getStringBounds(str, frContext);
                // The current clip is saved so the name can be clipped to the circle and the clip
                // restored afterwards.
                Rectangle r = g2.getClipBounds();
                g2.setClip(ebshape);
                g2.drawString(str, (int)-bnds.getWidth()/2 , 12);
                g2.setClip(r.x, r.y, r.width, r.height);

            }
            else
            {
                String str = n.getName();
                Font font = new Font(null, Font.PLAIN, 20);
                g2.setFont(font);

                FontRenderContext frContext = g2.getFontRenderContext();
                Rectangle2D bnds = font.getStringBounds(str, frContext);
                g2.drawString(str, (int)-bnds.getWidth()/2 , -30);
                
    			// Other nodes are small dots with the name 30 above them: black for the top node
    			// or a node without exactly two connections, otherwise gray on screen and white
    			// when printing.
    			if(n.getType() != raNode.TYPETOP && !bi)
                {
               		if(!printing)
            			g2.setColor(new Color(200, 200, 200));
        			else
            			g2.setColor(Color.white);
                }
    			else
    				g2.setColor(Color.black);
    			
    			g2.fill(nodeshape);
            }
		
		// Undoes the translation, so the next node is placed relative to the same origin.
		g2.translate(-n.getXPosition(), -n.getYPosition());
	}

    private void paintNodes(raSystem sys)
    {
		List nds = sys.getNodes();

		for(int i = 0; i < nds.size(); i++)
		{
			raNode n = (raNode)nds.get(i);			
			paintNode(n, sys.connectionCount(n) != 2);
		}
    }


    private void paintBlocks(raSystem sys, int level)
    {
		DataNode b;
		List lst = sys.getBlocks();

		for(int i = 0; i < lst.size(); i++)
		{
			b = (DataNode)lst.get(i);
			paintBlock(b, level);
		}
    }

    /**
     * Gives the outline used by paintSelected, built around the origin; returns null for node
     * types other than DataNode and raNode.
     */
    public Shape getShape(DiagramNode dn)
    {
        if(dn instanceof DataNode)
        {
            DataNode n = (DataNode)dn;
            return getShape(n, getData(n));
        }
        else if(dn instanceof raNode)
        {
            raNode n = (raNode)dn;
            if(n  instanceof StateNode || n.getType() == raNode.TYPEINITIALSTATE)
            	return ebshape;
            else
            	return shape;        	
        }
        else
        	return null;
    }
    
    /**
     * Paints a blue fill at half opacity over each selected item, so the items stay visible under
     * the overlay.
     */
    private void paintSelected(List<DiagramNode> sel, int level)
    {
		if(sel == null || sel.size() <= 0)
			return;

		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g2.setColor(Color.blue);

		for(int i = 0; i < sel.size(); i++)
		{
			DiagramNode n = sel.get(i);
            Shape s = getShape(n);
			g2.translate(n.getXPosition(), n.getYPosition());
			g2.fill(s);
			g2.translate(-n.getXPosition(), -n.getYPosition());
		}
        
        g2.setPaintMode();
    }


    /**
     * Transitions are drawn first so nodes and blocks cover their ends; nested calls from
     * paintBlock pass a null selection and level+1.
     */
    private void paintSystem(raSystem sys, List<DiagramNode> sel, int level)
    {
		paintConnections(sys);
 		paintNodes(sys);
		paintBlocks(sys, level);
        paintSelected(sel, level);
    }

    /**
     * Fits a sub-system into size while keeping its aspect ratio, and shrinks size in place to the
     * fitted size. The extent is the maximum point plus a margin of 200 by 150. Example: max point
     * (600,450) gives 800x600; for size 152x100 the ratios are 0.19 and 0.1667, the smaller one is
     * chosen, and size becomes 133x100.
     */
    private double getSubZoom(raSystem blc, Dimension size)
    {
    	Point p = blc.getMaxPoint();
    	p.x+=200;
    	p.y+=150;

    	double zx = size.getWidth()/p.x;
    	double zy = size.getHeight()/p.y;
    	double zf = Math.min(zx, zy);
    	
    	size.width = (int)Math.round(zf*p.x);
    	size.height = (int)Math.round(zf*p.y);
    	return zf;
    }

    /**
     * Event blocks get the circle, and blocks with no data or mask systems get the default
     * rectangle. Machine blocks take the default bounds times the block scale (scale 2 gives
     * 304x200), fitted to the sub-system's aspect ratio by getSubZoom, as a rounded rectangle
     * centred on the origin.
     */
    public Shape getShape(DataNode n, raData data)
    {
    	if(data != null && n.getDataSource() == DataNode.EVENTBASE)
    		return ebshape;
    	if(data == null || n.isMaskSystem())
    		return sbshape;
    	
    	int w = (int)Math.round(sbshape.getBounds().width*n.getBlockScale());
		int h = (int)Math.round(sbshape.getBounds().height*n.getBlockScale());
		
		Dimension subSize = new Dimension(w, h);
		getSubZoom((raSystem)data, subSize);
		w = subSize.width; h = subSize.height;    
    
		return new RoundRectangle2D.Float(-w/2, -h/2, w, h, 20, 20);
    }

    /**
     * Draws the event block frame and marks the event's fail state: a thick red cross for FAILED
     * and a thick green horizontal line for UNFAILED. The stroke in use before is restored
     * afterwards.
     */
    private void paintEventBlock(raData data)
    {
    	raEvent ev = (raEvent)data;
    	
    	Rectangle bl = ebshape.getBounds();
    	int ye = bl.y, xe = bl.x; 
    	
    	g2.setColor(Color.gray);
    	g2.fillRect(bl.x, ye, xe - bl.x, bl.height);
    	g2.setColor(Color.gray);
    	g2.drawRect(xe, ye, bl.width, bl.height);
    	g2.setColor(Color.black);
    	g2.drawRect(bl.x, ye, xe - bl.x, bl.height);

    	Font font = new Font(null, Font.PLAIN, 20);
        g2.setFont(font);
        Stroke st = g2.getStroke();
        
		if(ev.getFailState() == raEvent.FAILED)
        {
			g2.setColor(Color.red);
			g2.setStroke(new BasicStroke(5));
			g2.drawLine(xe - 20, ye - 10, xe - bl.width + 20, ye + bl.height + 10);
			g2.drawLine(xe - 20, ye + bl.height + 10, xe - bl.width + 20, ye - 10);
		}
		else if(ev.getFailState() == raEvent.UNFAILED)
		{
			g2.setColor(Color.green);
			g2.setStroke(new BasicStroke(5));
			g2.drawLine(xe - bl.width, ye + bl.height/2, xe, ye + bl.height/2);
		}
    	g2.setColor(Color.black);
		g2.setStroke(st);

		return;
    	
    }

    /**
     * Writes the data name clipped to the default block width minus 3, then the data id in a 40pt
     * font centred on the origin.
     */
    private void paintBlockContent(raData data)
    {
        Font font = new Font(null, Font.PLAIN, 20);
        g2.setFont(font);

        Rectangle bl = sbshape.getBounds();

    	String str = data.getName();
    	Shape oldClip = g2.getClip();
    	
    	g2.clipRect(bl.x, bl.y, bl.width - 3, bl.height);
        g2.drawString(str, bl.x + 3 , bl.y + 90);
        g2.setClip(oldClip);

        str = Integer.toString(data.getId());
        Font idFont = new Font(null, Font.PLAIN, 40);
        g2.setFont(idFont);

        g2.setColor(Color.black);
        FontRenderContext frContext = g2.getFontRenderContext();
        Rectangle2D bnds = idFont.getStringBounds(str, frContext);
        g2.drawString(str, (int)-bnds.getWidth()/2 , 12);
    }

    private void paintBlock(DataNode n, int level)
    {
		// A scale of 0 would give a zero-sized shape in getShape, so it is reset to 1 before use.
		if(n.getBlockScale() == 0.0)
			n.setBlockScale(1.0);

		g2.translate(n.getXPosition(), n.getYPosition());

    	raData data = getData(n);
    	Shape s = getShape(n, data);

    	// No data found (negative id or unknown id): draws a gray block and shows the looked-up id
    	// in red.
    	if(data == null)
    	{
    		g2.setColor(Color.lightGray);
    		g2.fill(s);
    		g2.setColor(Color.black);
    		g2.draw(s);

    		String idString = Integer.toString(n.getDataId());

    		Font idFont = new Font(null, Font.PLAIN, 40);
    		g2.setFont(idFont);
    		g2.setColor(Color.red);
    		FontRenderContext ctx = g2.getFontRenderContext();
    		Rectangle2D bounds = idFont.getStringBounds(idString, ctx);
    		g2.drawString(idString, (int)-bounds.getWidth()/2 , 12);
    	
    	}
    	else
    	{
    	
	    	Color c = Color.lightGray;
	    	
	    	if(n.getDataSource() == DataNode.EVENTBASE)
	    	{	    		
	    		paintEventBlock(data);
	    	}
	    	else if(n.isMaskSystem() || level >= 5)
	    	{
	    		g2.setColor(c);
	    		g2.fill(s);
	    		g2.setColor(Color.black);
	    		g2.draw(s);
	    	}
	    	else
	    	{
	    		Color cc = new Color(230, 230, 230);
	    		g2.setColor(cc);
	    		g2.fill(s);
	    		g2.setColor(Color.black);
	    		g2.draw(s);

	    		// Starts from the block's pixel size; getSubZoom shrinks it to the area the
	    		// sub-system actually fills and returns the scale.
	    		Dimension subSize = new Dimension(s.getBounds().width, s.getBounds().height); 
				double subZoom = getSubZoom((raSystem)data, subSize);
				double w = subSize.width, h = subSize.height;    

				// draw the sub system scaled into the block
				g2.setColor(Color.black);
				// Moves the origin to the top-left of the fitted area, clips to that area and
				// scales, then paints the sub-system. The scale, clip and translation are then
				// undone in reverse order so the final translate back to the node works.
				g2.translate(-w/2d, -h/2d);	    		
	    		Shape oldClip = g2.getClip();
	    		g2.clipRect(0, 0, (int)w, (int)h);
	    		g2.scale(subZoom, subZoom);
	    		paintSystem((raSystem)data, null, level + 1);
	    		g2.scale(1d/subZoom, 1d/subZoom);
	    		g2.setClip(oldClip);
	    		g2.translate(w/2d, h/2d);
	    	}
	    	
	    	// Only blocks that were not drawn with nested contents get their name and id written
	    	// in.
	    	if((n.getDataSource() == DataNode.EVENTBASE || n.isMaskSystem() || level >= 5))
	    	{
		    	paintBlockContent(data);
	    	}
    	
    	}

		g2.translate(-n.getXPosition(), -n.getYPosition());		
    }

    /**
     * Returns null for a negative id (addBlock creates blocks with -1) or for a data source other
     * than the machine base or the event base.
     */
    public raData getData(DataNode n)
    {
		raData result = null;

		if(n.getDataId() < 0)
			return null;
		
		if(n.getDataSource() == DataNode.MASCHINEBASE)
			result = machineBase.getMachineById(n.getDataId());
		else if(n.getDataSource() == DataNode.EVENTBASE)
			result = eventBase.getEventById(n.getDataId());

		return result;
    }

	public Point getPoint(DiagramNode p)
	{return new Point((p).getXPosition(), (p).getYPosition());}
}
