/*
 * Data node that never allows an outgoing connection and allows at most one incoming one. It
 * round-trips through an raBlockFT element whose attributes getXML writes and fromXML reads back
 * under the same names.
 */
package de.jalberex.cosyra.model.diagram;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FTNode extends DataNode {
	final static long serialVersionUID=1L;
	@Override
	public Element getXML(Document doc){
		Element e=doc.createElement("raBlockFT");
		e.setAttribute("x", Integer.toString(getXPosition()));
		e.setAttribute("y", Integer.toString(getYPosition()));
		e.setAttribute("dataid", Integer.toString(getDataId()));
		// The type attribute carries the data source constant, not a node kind.
		e.setAttribute("type", Integer.toString(getDataSource()));
		e.setAttribute("masksystem", Boolean.toString(isMaskSystem()));
		e.setAttribute("blockscale", Double.toString(getBlockScale()));
		return e;
	}
	@Override
	public boolean allowsOutgoing(raSystem item) {
		return false;	//never
	}
	@Override
	public boolean allowsIncoming(raSystem item) {
		// Accepts a new incoming connection only while item.isInConnected reports none for this
		// node.
		return !item.isInConnected(this);
	}
	/**
	 * A missing or malformed x, y, dataid, type or blockscale makes parseInt or parseDouble throw
	 * NumberFormatException, since getAttribute returns an empty string for absent attributes. A
	 * masksystem value other than "true" in any case reads as false.
	 */
	public static DiagramNode fromXML(Element e){
		FTNode n=new FTNode();
		n.setPosition(Integer.parseInt(e.getAttribute("x")),Integer.parseInt(e.getAttribute("y")));
		n.setDataId(Integer.parseInt(e.getAttribute("dataid")));
		n.setDataSource(Integer.parseInt(e.getAttribute("type")));
		n.setMaskSystem(Boolean.valueOf(e.getAttribute("masksystem")).booleanValue());
		n.setBlockScale(Double.parseDouble(e.getAttribute("blockscale")));
		return n;
	}
}
