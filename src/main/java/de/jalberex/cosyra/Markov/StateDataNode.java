/*
 * Provides a diagram data node for state diagrams that accepts connections in both directions. It
 * saves itself as a "StateBlock" XML element, and fromXML reads back the same six attributes that
 * getXML writes.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raSystem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StateDataNode extends DataNode {
	
	static final long serialVersionUID = 1;
		
	public Element getXML(Document doc) {
		Element nodeelement = doc.createElement("StateBlock");
		nodeelement.setAttribute("x",Integer.toString(getXPosition()));
		nodeelement.setAttribute("y",Integer.toString(getYPosition()));
		nodeelement.setAttribute("dataid",Integer.toString(getDataId()));
		nodeelement.setAttribute("type",Integer.toString(getDataSource()));
		nodeelement.setAttribute("masksystem",Boolean.toString(isMaskSystem()));
		nodeelement.setAttribute("blockscale",Double.toString(getBlockScale()));
		return nodeelement;
	}

	/**
	 * Returns true for any diagram, so a state node never refuses an edge, whether incoming or
	 * outgoing.
	 */
	public boolean allowsOutgoing(raSystem diagram){
		return true;
	}
	
	public boolean allowsIncoming(raSystem diagram){
		return true;
	}
	
	/**
	 * If x, y, dataid, type or blockscale is missing, getAttribute returns an empty string and the
	 * parse throws NumberFormatException. A missing masksystem reads as false.
	 */
	public static DiagramNode fromXML(Element element) {
		StateDataNode node = new StateDataNode();
		node.setPosition(Integer.parseInt(element.getAttribute("x")),Integer.parseInt(element.getAttribute("y")));
		node.setDataId(Integer.parseInt(element.getAttribute("dataid")));
		node.setDataSource(Integer.parseInt(element.getAttribute("type")));
		node.setMaskSystem(Boolean.valueOf(element.getAttribute("masksystem")).booleanValue());
		node.setBlockScale(Double.parseDouble(element.getAttribute("blockscale")));
		return node;
	}
	
}
