/*
 * Sub-diagram node for functional systems that accepts a new outgoing or incoming link only while
 * it has fewer than two in that direction.
 */
package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.cosyra.model.diagram.SubDiagramNode;
import de.jalberex.cosyra.model.diagram.raSystem;

/**
 * Dient der Darstellung der Verbindung zwischen zwei Gattern.
 */
public class FunctionalSystemNode extends SubDiagramNode {
	
	public boolean allowsOutgoing(raSystem sy) {
		return sy.getConnectedOut(this).size()<2;
	}
	
	public boolean allowsIncoming(raSystem sy) {
		return sy.getConnectedIn(this).size()<2;
	}

}
