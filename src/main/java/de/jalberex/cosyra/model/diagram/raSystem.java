/*
 * Holds the shared model of a diagram-based system: a list of diagram elements and a list of
 * directed connections between them, with no change events. Subclasses supply block creation, the
 * type name, XML output and the path calculation. Connections are added with connect, removed with
 * unconnect or remove, and retargeted by replace. Every lookup walks the whole connection list and
 * compares ends by reference. getWarnings, the id collectors and getMaxPoint read both lists to
 * report on the diagram.
 */
package de.jalberex.cosyra.model.diagram;

import de.jalberex.cosyra.model.raData;
import de.jalberex.util.IntList;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPopupMenu;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class raSystem extends raData {

	static final long serialVersionUID = 1L;
	/**
	 * All blocks and nodes of the diagram in insertion order; the subclasses' XML output uses each
	 * element's position here as the index that connections refer to.
	 */
	protected List<DiagramNode>elements = new ArrayList<DiagramNode>();	
	/**
	 * Directed links, each from an out end to an in end; the ends must be the very objects held in
	 * elements, since lookups compare with ==.
	 */
	protected List<raConnection> connections = new ArrayList<raConnection>();
	
	protected JPopupMenu BlockPopupMenu;
	
	/**
	 * Selectors for unconnect: OUT removes connections that leave the node, IN removes those that
	 * enter it, and IN_OUT removes both.
	 */
	public static int IN = 2;
	public static int OUT = 1;
	public static int IN_OUT = 3;
		
	public raSystem(int id) {
		super(id);
	}
	
	public void initialize()
	{
		
	}
	
	/**
	 * Walks every element once and adds at most one input warning and one output warning for it;
	 * an empty diagram gives an empty list.
	 */
	public List<String> getWarnings() {
		
		List<String> warnings = new ArrayList<String>();
	
		// 1. Check out- and input connections of all elements
		Iterator<DiagramNode> iter = getElements().iterator();
		
		// For a system with id 7, a block at (10,20) with nothing entering it yields "Warning:
		// System 7: Block (x=10,y=20) has an unconnected input."
		String systemstring = "System " + Integer.toString(getId());
		
		while (iter.hasNext()) {
			
			DiagramNode element = iter.next();
			
			if (!isInConnected(element)) {
				
				if (element instanceof DataNode) {
					warnings.add("Warning: " + systemstring + ": Block (x=" + Integer.toString(element.getXPosition()) + ",y=" + Integer.toString(element.getYPosition()) +") has an unconnected input.");
				} else if (element instanceof raNode) {
					// Of the raNodes, only the TYPECON and TYPEOUT types are expected to have an
					// input, so other node types never produce an input warning.
					if (((raNode)element).getType() == raNode.TYPECON ||
						((raNode)element).getType() == raNode.TYPEOUT) {
						warnings.add("Warning: " + systemstring + ": Node (x=" + Integer.toString(element.getXPosition()) + ",y=" + Integer.toString(element.getYPosition()) +") has an unconnected input.");
					}
				} else {
					warnings.add("Warning: " + systemstring + ": Element (x=" + Integer.toString(element.getXPosition()) + ",y=" + Integer.toString(element.getYPosition()) +") has an unconnected input.");
				}
			} 
			
			if (!isOutConnected(element)) {
				
				// An element that does not allow outgoing connections in this system is never
				// reported for a missing output.
				if (element.allowsOutgoing(this)) {
					if (element instanceof DataNode) {
						
						// A block without an output is only reported in an RBD; in any other
						// system an unconnected block output passes without a warning.
						if (this instanceof raSystemRBD)
							warnings.add("Warning: " + systemstring + ": Block (x=" + Integer.toString(element.getXPosition()) + ",y=" + Integer.toString(element.getYPosition()) +") has an unconnected output.");
						
					} else if (element instanceof raNode) {
						if (((raNode)element).getType() != raNode.TYPEOUT) {
							warnings.add("Warning: " + systemstring + ": Node (x=" + Integer.toString(element.getXPosition()) + ",y=" + Integer.toString(element.getYPosition()) +") has an unconnected output.");
						}
					} else {
						warnings.add("Warning: " + systemstring + ": Element (x=" + Integer.toString(element.getXPosition()) + ",y=" + Integer.toString(element.getYPosition()) +") has an unconnected output.");					
					}
				}
			}
			
		}
		
		return warnings;
}
				
	public void unconnect(DiagramNode node, int mod) {

		// The loop scans by index so that it can delete entries while walking the list.
		for (int i = 0; i < connections.size(); ++i) {
			raConnection con = connections.get(i);
			
			if (mod == OUT && con.getOut() == node
				|| mod == IN && con.getIn() == node) {
				
				connections.remove(con);
				// Removal shifts the next connection into slot i, so i steps back and that
				// connection is checked too instead of being skipped.
				--i;
			
			} else if (mod == IN_OUT && (con.getOut() == node || con.getIn() == node)) {

				connections.remove(con);
				--i;
			}
		}		
	}		
	
	/**
	 * Counts connections that touch node at either end but stops as soon as the count passes 2, so
	 * the result is 0, 1, 2 or 3, where 3 means "more than two".
	 */
	public int connectionCount(DiagramNode node) {
		
		int count = 0;
			
		Iterator<raConnection> iter = connections.iterator();
		
		while(iter.hasNext()) {
			
			raConnection con = iter.next();			
			if (con.getOut() == node || con.getIn() == node) {
				count++;
				if (count > 2)
					return count;
			}
		}		
		return count;
	}
	
	/**
	 * Blocks accept at most one outgoing and one incoming connection. Other node types may take
	 * any number, including repeated links between the same pair. A refused request returns
	 * silently.
	 */
	public void connect(DiagramNode out, DiagramNode in) {
		
		// do not connect when the output of a block is already connected
		if (out instanceof DataNode) {
			if (isOutConnected(out))
				return;
		}
	
		// do not connect when the input of a block is already connected
		if (in instanceof DataNode) { 	
			if (isInConnected(in))
				return;
		}
		
		// do not connect when out and in are the same elements
		if (out == in)
			return;
		
		raConnection con = new raConnection(out, in);
			
		connections.add(con);
	}
	
	public boolean isInConnected(DiagramNode in) {
		
		Iterator<raConnection> iter = connections.iterator();
		
		while (iter.hasNext()) {
			raConnection con = iter.next();
			if (con.getIn() == in)
				return true;
		}
		
		return false;
	}
	
	public boolean isOutConnected(DiagramNode out) {
		
		Iterator<raConnection> iter = connections.iterator();
		
		while (iter.hasNext()) {
			raConnection con = iter.next();
			if (con.getOut() == out)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Connections are dropped before the element, so no connection is left pointing at an element
	 * that is no longer in the diagram.
	 */
	public void remove(DiagramNode element) {
		
		unconnect(element, IN_OUT);
		elements.remove(element);		
	}
	
	/**
	 * The new element is appended rather than put in the old slot, which changes the element
	 * indices used in the XML. Every connection end that was the old element is switched to the
	 * new one.
	 */
	public void replace(DiagramNode oldelement, DiagramNode newelement) {
		
		elements.remove(oldelement);
		elements.add(newelement);
		
		Iterator<raConnection> iter = connections.iterator();
		while (iter.hasNext()) {
			raConnection con = iter.next();
			if (con.getOut() == oldelement)
				con.setOut(newelement);
			
			if (con.getIn() == oldelement)
				con.setIn(newelement);
		}
	}

	public abstract void addBlock(java.awt.Point p, int dataSource);
	
	/**
	 * New nodes start as plain connection nodes (TYPECON) with an empty name at the given point.
	 */
	public raNode addNode(Point p) {
		
		raNode node = new raNode();
		node.setType(raNode.TYPECON);

		node.setName("");
		node.setPosition(p);
		elements.add(node);
		
		return node;
	}
	
	/**
	 * Collects the data ids of blocks that draw from events; -1 marks a block with no data
	 * assigned yet (addBlock starts blocks at -1) and is skipped.
	 */
	public IntList getEventIds() {
		
		IntList ids = new IntList();
		
		List<DataNode>blocks = getBlocks();
		for (int i = 0; i < blocks.size(); ++i) {
			
			DataNode db = blocks.get(i);
			// data source 1: event
			if (db.getDataSource() == DataNode.EVENTBASE) {
				
				if (db.getDataId() != -1)
					ids.add(db.getDataId());
			}
		}
		
		return ids;		
	}
	
	public List<DiagramNode> getElements() {
		return elements;
	}
	
	public List<raConnection> getConnections() {
		return connections;
	}
	
	/**
	 * Builds a new list on each call holding only the DataNode elements, in element order.
	 */
	public List<DataNode> getBlocks() {		
		
		List<DataNode> blocks = new ArrayList<DataNode>();
		
		Iterator<DiagramNode> iter = elements.iterator();
		while (iter.hasNext()) {
			
			DiagramNode elem = iter.next();

			if (elem instanceof DataNode) {
				blocks.add((DataNode)elem);
				}
		}		
		return blocks;
	}
	
	public List getNodes() {
		
		List nodes = new ArrayList<raNode>();
		
		Iterator<DiagramNode> iter = elements.iterator();
		while (iter.hasNext()) {
			
			DiagramNode elem = iter.next();

			if (elem instanceof raNode) {
				nodes.add(elem);
				}
		}		
		return nodes;		
	}
		
	public Iterator<raConnection> connectionIter() {		
		return connections.iterator();		
		}
	
	public abstract String getType();
		
	public ArrayList<raConnection> getConnectionsOut(DiagramNode element) {
		
		ArrayList<raConnection> cons = new ArrayList<raConnection>();
		
		Iterator<raConnection> iter = connections.iterator();
		while (iter.hasNext()) {
			raConnection con = iter.next();
			if (con.getOut() == element)
				cons.add(con);			
		}
		
		return cons;
	}
	
	public ArrayList<raConnection> getConnectionsIn(DiagramNode element) {
		
		ArrayList<raConnection> cons = new ArrayList<raConnection>();
		
		Iterator<raConnection> iter = connections.iterator();
		while (iter.hasNext()) {
			raConnection con = iter.next();
			if (con.getIn() == element)
				cons.add(con);			
		}		
		return cons;
	}
	
	public ArrayList<DiagramNode> getConnectedOut(DiagramNode element) {
		
		ArrayList<DiagramNode> cons = new ArrayList<DiagramNode>();
		
		Iterator<raConnection> iter = connections.iterator();
		while (iter.hasNext()) {
			raConnection con = iter.next();
			if (con.getOut() == element)
				cons.add(con.getIn());			
		}
		
		return cons;
	}
	
	public ArrayList<DiagramNode> getConnectedIn(DiagramNode element) {
		
		ArrayList<DiagramNode> cons = new ArrayList<DiagramNode>();
		
		Iterator<raConnection> iter = connections.iterator();
		while (iter.hasNext()) {
			raConnection con = iter.next();
			if (con.getIn() == element)
				cons.add(con.getOut());			
		}
		
		return cons;
	}

	/**
	 * Systems without their own path calculation return null instead of a list.
	 */
	public ArrayList<ArrayList<DiagramNode>> calculateMinpath() { return null; } 

	/**
	 * Starts at (0,0), so the result is never negative. With elements at (50,300) and (120,80) it
	 * is (120,300), a point that no single element needs to have.
	 */
	public Point getMaxPoint() {
		
		Point max = new Point(0,0);
		
		Iterator<DiagramNode> iter = elements.iterator();
		while (iter.hasNext()) {
			
			Point p = iter.next().getPosition();
			
			if (p.x > max.x)
				max.x = p.x;
			
			if (p.y > max.y)
				max.y = p.y;
		}
		
		return max;
	}
	
	/**
	 * Subclasses replace this; the base version writes an empty element without id, name or
	 * content.
	 */
	public org.w3c.dom.Element getXML(Document document) {
		
		return document.createElement("raSystem");				
	}
	
    /**
     * Dispatches on the element name to the matching subclass loader; any other name yields null.
     */
    public static raSystem fromXML(Element e) {

    	raSystem system = null;
    	if (e.getNodeName().equals("raSystemRBD"))
    		system = raSystemRBD.fromXML(e);
    	else if (e.getNodeName().equals("raSystemFT"))
    		system = raSystemFT.fromXML(e);
   	
    	return system;
    } 	
        
    /**
     * Same scan as getEventIds, but for blocks whose data source is a subsystem.
     */
    public IntList getSubSystemIds() {
		
		IntList ids = new IntList();
		
		List<DataNode>blocks = getBlocks();
		for (int i = 0; i < blocks.size(); ++i) {
			
			DataNode db = blocks.get(i);
			// data source 2: subsystem
			if (db.getDataSource() == DataNode.SYSTEMBASE) {
				
				if (db.getDataId() != -1)
					ids.add(db.getDataId());
			}
		}
		
		return ids;
	}
    
    /**
     * Same scan again, for blocks whose data source is a submodule.
     */
    public IntList getSubModuleIds() {
		
		IntList ids = new IntList();
		
		List<DataNode>blocks = getBlocks();
		for (int i = 0; i < blocks.size(); ++i) {
			
			DataNode db = blocks.get(i);
			// data source 3: submodule
			if (db.getDataSource() == DataNode.MODULEBASE) {
				
				if (db.getDataId() != -1)
					ids.add(db.getDataId());
			}
		}
		
		return ids;
	}
       
}
