package de.jalberex.cosyra.model.diagram;

/**
 * Incoming and outgoing connections are each allowed only while item reports none yet for this
 * node.
 */
public class RBDSystemNode extends SubDiagramNode {
	@Override
	public boolean allowsOutgoing(raSystem item) {
		//Only if no one else is connected
		return !item.isOutConnected(this);
	}
	@Override
	public boolean allowsIncoming(raSystem item) {
		//Only if noone else is connected
		return !item.isInConnected(this);
	}
}
