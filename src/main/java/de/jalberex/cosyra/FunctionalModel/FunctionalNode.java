/*
 * Connection point in a functional diagram. It allows any number of outgoing links but refuses an
 * incoming one once it already has one. It is written to XML as FunctionalNode, the tag that
 * FunctionalSystem.fromXML reads back.
 */
package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.model.diagram.raSystem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Dient der Darstellung der Verbindung zwischen zwei Gattern.
 */
public class FunctionalNode extends raNode {
	
	public boolean allowsOutgoing(raSystem sy) {
		return true;
	}
	
	public boolean allowsIncoming(raSystem sy) {
		return !sy.isInConnected(this);
	}
	
	public Element getXML(Document doc) {
		Element e=super.getXML(doc);
		return (Element)doc.renameNode(e,null,"FunctionalNode");
	}
	
	public static raNode fromXML(Element e) {
		return raNode.fromXML(e, new FunctionalNode());
	}
}
