package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.model.diagram.raSystem;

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
}
