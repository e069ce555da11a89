package de.jalberex.cosyra.model.diagram;

/**
 * Never a connection source; accepts incoming only while item reports none into this node.
 */
public class FTSystemNode extends SubDiagramNode {
	@Override
	public boolean allowsOutgoing(raSystem item) {
		return false;	//Never
	}
	@Override
	public boolean allowsIncoming(raSystem item) {
		//Only if noone else is connected
		return !item.isInConnected(this);
	}
}
