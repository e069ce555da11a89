package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raConnection;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.model.diagram.raSystem;
import de.jalberex.cosyra.view.DiagramRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Iterator;

/**
 * Zeichnet ein Funktionsdiagramm.
 */
public class FunctionalDiagramRenderer extends DiagramRenderer {
	
	public FunctionalDiagramRenderer(SystemBase sb) {
		super(sb);
	}

	/**
	 * Erzeugt in Abhängigkeit vom Objekttyp eine passende Form.
	 * @param d
	 * @param n
	 */
	protected void paintBlock(DataNode d,int n) {
		
		// Anything other than a FunctionalBlock is drawn by the base renderer.
		if (!(d instanceof FunctionalBlock)) {
			super.paintBlock(d, n);
		}
		else {
			FunctionalBlock db=(FunctionalBlock)d;
			// The scale is reset to 1.0 before the shape is computed, so shape size does not
			// depend on earlier calls.
			db.setBlockScale(1.0);
			// Drawing happens in block-local coordinates. The translate is undone below, so an
			// exception in between leaves g2 shifted.
			g2.translate(db.getXPosition(),db.getYPosition());
			Shape s=this.getShape(db,null);
			g2.setColor(Color.lightGray);
			g2.fill(s);
			g2.setColor(Color.black);
			g2.draw(s);
			
			// draw name
			String name=db.getName();
			Font f=new Font(null,Font.PLAIN,12);
			g2.setFont(f);
			g2.setColor(Color.BLACK);
			Rectangle r=s.getBounds();
			// The clip is saved and restored so the name clipping does not affect later drawing.
			// The 3 px cut keeps text off the right border.
			Shape c=g2.getClip();
			g2.clipRect(r.x, r.y, r.width-3, r.height);
			g2.drawString(name,r.x+3,12);
			g2.setClip(c);
			
			g2.translate(-db.getXPosition(),-db.getYPosition());
		}
	}
	
	/**
	 * Zeichnet die Verbindungen des raSystems.
	 * @param sy
	 */
	protected void paintConnections(raSystem sy) {
		
		Iterator it=sy.connectionIter();
		while (it.hasNext()) {
			raConnection cn=(raConnection)it.next();
			// Every connection must be a FuncConnection because port indices are needed. Any other
			// type throws and aborts painting.
			if (!(cn instanceof FuncConnection))
				throw new RuntimeException("Wrong connection type!");
			FuncConnection con=(FuncConnection)cn;
			Point p1=this.getOutPoint(con.getOut(),con.getOutInd());
			Point p2=this.getInPoint(con.getIn(),con.getInInd());
			g2.setColor(Color.black);
			g2.fillOval(p1.x-10,p1.y-10,20,20);
			g2.fillOval(p2.x-10,p2.y-10,20,20);
			g2.drawLine(p1.x,p1.y,p2.x,p2.y);
			
			double l=p2.distance(p1);
			// A zero-length connection gets no arrowhead, which also avoids dividing by zero. For
			// example, p1=(0,0) and p2=(100,0) give dx=8, dy=0, mid=(50,0), and arrow points
			// (42,-8) and (42,8). The double offsets are truncated to int by +=.
			if (l>0) { // draw arrow
				double dx=8*(p2.x-p1.x)/l;
				double dy=8*(p2.y-p1.y)/l;
				Point mid=new Point((p2.x+p1.x)/2,(p2.y+p1.y)/2);
				Point arrow1=new Point(mid),arrow2=new Point(mid);
				arrow1.x+=-dx+dy;arrow1.y+=-dy-dx;
				arrow2.x+=-dx-dy;arrow2.y+=-dy+dx;
				g2.drawLine(mid.x,mid.y,arrow1.x,arrow1.y);
				g2.drawLine(mid.x,mid.y,arrow2.x,arrow2.y);
			}
		}
	}
	/**
	 * Liefert die Position, von der aus eine Verbindung aus einem Knoten herausgeht.
	 * @param d
	 * @param n
	 * @return
	 */
	public Point getOutPoint(DiagramNode d,int n) {
		// raNode is checked before the block types. Unknown node types fall back to the node's own
		// position.
		if (d instanceof raNode)
			return this.getOutPoint((raNode)d);
		else if (d instanceof FunctionalBlock)
			return this.getOutPoint((FunctionalBlock)d, n);
		else if (d instanceof DataNode)
			return this.getOutPoint((DataNode)d);
		else
			return new Point(d.getXPosition(),d.getYPosition());
	}
	/**
	 * Liefert die Position, auf der eine Verbindung in einen Knoten endet.
	 * @param d
	 * @param n
	 * @return
	 */
	public Point getInPoint(DiagramNode d,int n) {
		if (d instanceof raNode)
			return this.getInPoint((raNode)d);
		else if (d instanceof FunctionalBlock)
			return this.getInPoint((FunctionalBlock)d, n);
		else if (d instanceof DataNode)
			return this.getInPoint((DataNode)d);
		else
			return new Point(d.getXPosition(),d.getYPosition());
	}
	/**
	 * Liefert die Position, von der aus eine Verbindung aus dem Baustein herausgeht.
	 * @param d
	 * @param n
	 * @return
	 */
	public Point getOutPoint(FunctionalBlock d,int n) {
		// Output ports are spaced evenly along the edge half a width right of the position,
		// starting from position.y minus half the height. With height 60 and 2 outputs, the step
		// is 60/3=20, so n=0 sits at +20 and n=1 at +40. The division truncates before the
		// multiply.
		int x1=d.getPosition().x;
		int y1=d.getPosition().y-getShape(d).getBounds().height/2;
		int x2=x1+getShape(d).getBounds().width/2;
		int y2=y1+getShape(d).getBounds().height/(d.getOutputsCount()+1)*(n+1);
		return new Point(x2,y2);
	}
	/**
	 * Liefert die Position, auf der eine Verbindung in den Baustein endet.
	 * @param d
	 * @param n
	 * @return
	 */
	public Point getInPoint(FunctionalBlock d,int n) {
		// This mirrors getOutPoint on the left edge, spaced by the input count.
		int x1=d.getPosition().x;
		int y1=d.getPosition().y-getShape(d).getBounds().height/2;
		int x2=x1-getShape(d).getBounds().width/2;
		int y2=y1+getShape(d).getBounds().height/(d.getInputsCount()+1)*(n+1);
		return new Point(x2,y2);
	}
	
}
