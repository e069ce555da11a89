/*
 * Serializable base for diagram elements that holds an integer position. Subclasses decide
 * connection rules through allowsOutgoing and allowsIncoming, which receive the raSystem being
 * checked. Unless a subclass overrides it, getXML returns a bare raElement element.
 */
package de.jalberex.cosyra.model.diagram;

import java.awt.Point;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class DiagramNode implements Serializable{
	final static long serialVersionUID=1L;
	private int x;
	private int y;
	public Point getPosition(){
		return new Point(x,y);
	}
	public int getXPosition(){
		return x;
	}
	public int getYPosition(){
		return y;
	}
	public void setPosition(Point p){
		this.x=p.x;
		this.y=p.y;
	}
	public void setPosition(int x,int y){
		this.x=x;
		this.y=y;
	}
	/**
	 * Each coordinate is clamped at zero after the shift, so x=3 with dx=-5 gives 0, not -2.
	 */
	public void move(int dx,int dy){
		x=x+dx;
		if(x<0) x=0;
		y=y+dy;			
		if(y<0) y=0;
	}
	public abstract boolean allowsOutgoing(raSystem item);
	public abstract boolean allowsIncoming(raSystem item);
	public Element getXML(Document doc){
		return doc.createElement("raElement");
	}

}
