/*
 * Serializable directed link from an out node to an in node; the constructor takes the source
 * first.
 */
package de.jalberex.cosyra.model.diagram;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class raConnection implements Serializable{
	private DiagramNode in,out;
	final static long serialVersionUID=1L;
	public raConnection(DiagramNode out,DiagramNode in){
		this.in=in;
		this.out=out;
	}
	/**
	 * Only an empty raConnection element is produced; the endpoints are not written.
	 */
	public Element getXML(Document doc){
		return doc.createElement("raConnection");
	}
	public DiagramNode getIn(){
		return in;
	}
	public DiagramNode getOut(){
		return out;
	}
	public void setIn(DiagramNode in){
		this.in=in;
	}
	public void setOut(DiagramNode out){
		this.out=out;
	}
	@Override
	public boolean equals(Object a){
		//typecheck
		if(!a.getClass().equals(this.getClass())) return false;
		raConnection c=(raConnection)a;
		//Check for Objectequality rather than .equals()
		return (in==c.in && out==c.out);
	}		
}
