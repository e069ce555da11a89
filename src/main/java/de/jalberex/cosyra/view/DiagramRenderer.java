/*
 * Draws a block-diagram system onto a Graphics2D: connections first, then junction nodes, then
 * blocks, then a translucent blue highlight over the selected elements. A block whose data is a
 * system from the SystemBase shows that system inside it, scaled to fit and clipped, by calling
 * paintSystem recursively up to level 5. The Graphics2D and the printing flag live in fields set
 * by paint or print, so the helpers need one of those entry points to run first. Every element is
 * drawn by translating to its position and translating back afterwards, which keeps the transform
 * balanced.
 */
package de.jalberex.cosyra.view;

import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raConnection;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.model.diagram.raSystem;
import de.jalberex.cosyra.model.raData;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Iterator;
import java.util.List;

public class DiagramRenderer {
	/**
	 * When true, nodes with exactly two connections are left out instead of drawn grey.
	 */
	protected boolean printing;
	  protected Graphics2D g2;
	  protected SystemBase systemBase;
	  /**
	   * A full 360 degree chord arc, so a circle of diameter 20 centred on the origin; all shapes
	   * here are origin-centred and drawn after translating to the element's position.
	   */
	  public static transient Shape nodeshape = new Arc2D.Float(
			    -10,
			    -10,
			    20, 
			    20, 
			    0,
			    360,
			    Arc2D.CHORD
			  );

	/**
	 * Event-base blocks use a 152x100 rectangle; system blocks use the same size with rounded
	 * corners.
	 */
	public static transient Shape ebshape=new Rectangle(-76,-50,152,100);
	public static transient Shape sbshape=new RoundRectangle2D.Float(-76,-50,152,100,20,20); 

	  public DiagramRenderer(SystemBase st){
    systemBase=st;
  }


  public void paint(Graphics2D g2d,raSystem s,List<DiagramNode> selectedBlocks){
    g2=g2d;
    printing=false;

    paintSystem(s,selectedBlocks,0);

  }

  public void print(Graphics2D g2d,raSystem s,List<DiagramNode> selectedBlocks){
    g2=g2d;
    printing=true;

    paintSystem(s,selectedBlocks,0);

  }


  protected void paintConnections(raSystem s){
    Iterator it=s.connectionIter();
    while (it.hasNext()){
      raConnection c=(raConnection)it.next();
      Point pat=getOutPoint(c.getOut());
      Point pend=getInPoint(c.getIn());
      g2.setColor(Color.black);
      g2.drawLine(pat.x,pat.y,pend.x,pend.y);
      double length=pend.distance(pat);
      // Skips the arrow head when both ends coincide, because the direction would be undefined.
      if (length>0){
        // arrow head in the middle of the connection
        double dx=8*(pend.x-pat.x)/length;
        double dy=8*(pend.y-pat.y)/length;
        // Example: pat (0,0) and pend (100,0) give dx 8 and dy 0, so pm is (50,0) and the compound
        // assignments truncate to p1 (42,-8) and p2 (42,8), a head pointing towards pend.
        Point pm=new Point((pend.x+pat.x)/2,(pend.y+pat.y)/2);
        Point p1=new Point(pm);
        p1.x+=-dx+dy;
        p1.y+=-dy-dx;
        Point p2=new Point(pm);
        p2.x+=-dx-dy;
        p2.y+=-dy+dx;
        g2.drawLine(pm.x,pm.y,p1.x,p1.y);
        g2.drawLine(pm.x,pm.y,p2.x,p2.y);
      }
    }
  }

  
  protected void paintNode(raNode node,boolean pointconnection){
    g2.translate(node.getXPosition(), node.getYPosition());
    String nodestr = node.getName();
    Font font = new Font(null,Font.PLAIN,20);
    g2.setFont(font);
    Rectangle2D bounds = font.getStringBounds(nodestr,g2.getFontRenderContext());
    // The name is centred horizontally, 30 units above the node centre.
    g2.drawString(nodestr,(int)-bounds.getWidth()/2,-30);
          // Explicit in/out nodes and forced nodes get a black dot; other nodes are grey on screen
          // and omitted in print.
          if (pointconnection || (node.getType()==raNode.TYPEIN) || (node.getType()==raNode.TYPEOUT)){
            g2.setColor(Color.black);
            g2.fill(nodeshape);
          }else
            if (!printing)
              {
                g2.setColor(new Color(200,200,200));
                g2.fill(nodeshape);
              }

    g2.translate(-node.getXPosition(), -node.getYPosition());
  }


  private void paintNodes(raSystem s){
    List nodes= s.getNodes();
    for (int i=0;i<nodes.size();i++){
      raNode node = (raNode)nodes.get(i);
      // Only a node with exactly two connections counts as a plain pass-through; any other count,
      // zero included, is drawn black.
      paintNode(node,(s.connectionCount(node)!=2));
    }
  }

  /**
   * Returns null for node types other than DataNode and raNode.
   */
  public Shape getShape(DiagramNode node){
    if (node instanceof DataNode)
      return getShape((DataNode)node,getData((DataNode)node));
    else
      if (node instanceof raNode)
        return nodeshape;
      else return null;
  }


  private void paintSelected(List<DiagramNode>selectedBlocks,int level){
    if ((selectedBlocks!=null) && (selectedBlocks.size()>0)){
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        g2.setColor(Color.blue);
        for (int j=0;j<selectedBlocks.size();j++){
          DiagramNode node=selectedBlocks.get(j);
          Shape shape = getShape(node);
          g2.translate(node.getXPosition(), node.getYPosition());
          g2.fill(shape);
          g2.translate(-node.getXPosition(), -node.getYPosition());
        }
        g2.setPaintMode();
      }
  }



  /** paint the whole system into the graphics-object
    * used for main diagram and subsystems
    * @param s the system
    */
  protected void paintSystem(raSystem s,List<DiagramNode>selectedBlocks,int level){

    // Connections go first so that nodes and blocks are drawn over the line ends.
    paintConnections(s);

    paintNodes(s);

    paintBlocks(s,level);
    // Nested systems are passed null, so highlights appear only on the top-level diagram.
    if (selectedBlocks!=null)
      paintSelected(selectedBlocks,level);
  }

  protected void paintBlocks(raSystem sys,int level){

    List blocks=sys.getBlocks();
    g2.setColor(Color.black);
    for (int i=0;i<blocks.size();i++){
      DataNode node=(DataNode)blocks.get(i);
      // Connection dots sit on the block's left edge for inputs and on its right edge for outputs.
      if (sys.isInConnected(node)){
        Point pin=getInPoint(node); 
        g2.fillOval(pin.x-10,pin.y-10,20,20);
      }
      if (sys.isOutConnected(node)){
        Point pout=getOutPoint(node); 
        g2.fillOval(pout.x-10,pout.y-10,20,20);
      }
      paintBlock(node,level);
    }
  }

  /**
   * Yields null for a negative id, for any source other than SYSTEMBASE, or when the lookup finds
   * nothing.
   */
  public raData getData(DataNode node){
    if (node.getDataId() < 0) return null;

    raSystem nd=null;
    if (node.getDataSource()==DataNode.SYSTEMBASE)
      nd=systemBase.getSystemById(node.getDataId());
    return nd;
  }

  /**
   * Example: scale 1 and a max point of (400,300) give mxp (600,450) and zoom min(152/600,
   * 100/450) = 0.2222. The result is a 133x100 rounded rectangle starting at (-66,-50).
   */
  public Shape getShape(DataNode node,raData data){
    if (node.getDataSource()==DataNode.EVENTBASE) 
      return ebshape; 
    else 
      if (data==null || node.isMaskSystem())
        return sbshape;
      else{
        int w=(int)Math.round(sbshape.getBounds().width*node.getBlockScale());
        int h=(int)Math.round(sbshape.getBounds().height*node.getBlockScale());
        Dimension d=new Dimension(w,h);
        getSubZoom((raSystem)data,d);
        w=d.width;
        h=d.height;
        return new RoundRectangle2D.Float(-w/2,-h/2,w,h,20,20); 
      }
  }
  /** paint the block into the graphics-object
    * @param node the block
    * @param level paint the content of the block if level < 5
    */
  protected void paintBlock(DataNode node,int level){

    // A zero scale is stored back as 1 so the fitted shape is never zero-sized.
    if (node.getBlockScale()==0) node.setBlockScale(1);

    g2.translate(node.getXPosition(), node.getYPosition());


    raData data = getData(node);
    Shape shape = getShape(node,data);

    if (data==null){
      g2.setColor(Color.lightGray);
      g2.fill(shape);
      g2.setColor(Color.black);
      g2.draw(shape);
      // Without resolved data, the data id is shown in red as the only content.
      String nodestr = Integer.toString(node.getDataId());
      Font font = new Font(null,Font.PLAIN,40);
      g2.setFont(font);
      g2.setColor(Color.red);
      Rectangle2D bounds = font.getStringBounds(nodestr,g2.getFontRenderContext());
	  g2.drawString(nodestr,(int)-bounds.getWidth()/2,12);
      g2.setColor(Color.black);
    }else{
     // Content is nested only for an unmasked system block below level 5, which bounds the
     // recursion depth.
     if ((node.getDataSource()==DataNode.EVENTBASE)||(node.isMaskSystem()) ||(level >= 5)){
          g2.setColor(Color.lightGray);
          g2.fill(shape);
          g2.setColor(Color.black);
          g2.draw(shape);
      }else{
          g2.setColor(new Color(230,230,230));
          g2.fill(shape);
          g2.setColor(Color.black);
          g2.draw(shape);

          //paint sub-diagram
          raSystem b=(raSystem)data;
          // The shape is already fitted to the system, so getSubZoom returns the zoom that fills
          // it.
          Dimension d=new Dimension(shape.getBounds().width,shape.getBounds().height);
          double zoom = getSubZoom(b,d);
          double w=d.width;
          double h=d.height;
          g2.setColor(Color.black);
          // Moves to the shape's top-left corner, where the sub-diagram's origin and the clip
          // rectangle begin.
          g2.translate(-w/2,-h/2);
          Shape oldclip = g2.getClip();
          g2.clipRect(0,0,(int)w,(int)h); //clip sub-diagram
          g2.scale(zoom,zoom);
          // The pre-increment raises the local level for this and any later nested painting in
          // this call.
          paintSystem((raSystem)data,null,++level);
          // Scale, clip and translation are undone in reverse order of setup.
          g2.scale(1/zoom,1/zoom);
          g2.setClip(oldclip);
          g2.translate(w/2,h/2);

      }

     }

    g2.translate(-node.getXPosition(), -node.getYPosition());
  }



  /** fits the system's extent into d, shrinks d to the fitted size
    * and returns the zoom factor
    */
  protected double getSubZoom(raSystem data,Dimension d){
          Point mxp=data.getMaxPoint();
          mxp.x+=200;
          mxp.y+=150;
          double zoomw = d.getWidth()/mxp.x;
          double zoomh = d.getHeight()/mxp.y;
          double zoom=Math.min(zoomw,zoomh);
          d.width=(int)Math.round(zoom*mxp.x);
          d.height=(int)Math.round(zoom*mxp.y);
          return zoom;
  }


/**
 * Types other than raNode and DataNode fall back to the node's plain position.
 */
public Point getOutPoint(DiagramNode node){
  if (node instanceof raNode)
    return getOutPoint((raNode)node);
  else
    if (node instanceof DataNode)
      return getOutPoint((DataNode)node);
    else
      return new Point(node.getXPosition(),node.getYPosition());
}
public Point getInPoint(DiagramNode node){
  if (node instanceof raNode)
    return getInPoint((raNode)node);
  else
    if (node instanceof DataNode)
      return getInPoint((DataNode)node);
    else
      return new Point(node.getXPosition(),node.getYPosition());
}

/**
 * Example: position (300,200) and width 152 give out point (376,200), the centre of the right
 * edge.
 */
public Point getOutPoint(DataNode node){
  int x=node.getPosition().x;
  int y=node.getPosition().y;
  int w=getShape(node).getBounds().width;
  x+=w/2;
  return new Point(x,y);
}
/**
 * With the same numbers the in point is (224,200), the centre of the left edge.
 */
public Point getInPoint(DataNode node){
  int x=node.getPosition().x;
  int y=node.getPosition().y;
  int w=getShape(node).getBounds().width;
  x-=w/2;
  return new Point(x,y);
}

/**
 * For junction nodes, the in and out points are both the node centre.
 */
public Point getInPoint(raNode node){
  return node.getPosition();
}
public Point getOutPoint(raNode node){
  return node.getPosition();
}

}
