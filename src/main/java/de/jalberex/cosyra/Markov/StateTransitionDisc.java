/*
 * Models a discrete transition between two diagram nodes. Its probability is the product of
 * per-event probabilities, taking p for each intact event ID and 1 - p for each failed one. getXML
 * writes the control offset, a "discrete" type tag and one child element per event ID. fromXML
 * reads that same layout back into a fresh instance, filling both event lists through their
 * getters. getTransitionString builds a short label from the two ID lists.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.util.IntList;

import java.awt.Point;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StateTransitionDisc extends StateTransition {

    /**
     * Event IDs required to be intact and to have failed. Both lists start empty and the setters
     * ignore null, so neither is ever null.
     */
    private IntList intactEvents = new IntList();
    private IntList failedEvents = new IntList();

    public StateTransitionDisc(DiagramNode source, DiagramNode target) {
        super(source, target);
    }

    /**
     * Matches only objects of exactly the same runtime class, so a subclass instance never equals
     * this one. It then requires the base comparison and both event lists to be equal.
     */
    public boolean equals(Object object) {
        if (!object.getClass().equals(this.getClass())) {
            return false;
        } else {
            StateTransitionDisc trans = (StateTransitionDisc) object;
            return super.equals(trans)
                    && this.failedEvents.equals(trans.failedEvents)
                    && this.intactEvents.equals(trans.intactEvents);
        }
    }

    /**
     * Intact IDs are written first as IntactEventID children, then failed IDs as FailedEventID
     * children. fromXML looks these up by tag name, so the order between the two groups does not
     * matter when reading back.
     */
    public Element getXML(Document doc) {
        Element result = doc.createElement("StateTransitionDisc");
        Point offset = this.getControlOffset();
        result.setAttribute("Xoffset", Integer.toString(offset.x));
        result.setAttribute("Yoffset", Integer.toString(offset.y));
        result.setAttribute("Type", "discrete");
        
        Iterator iter =intactEvents.iterator();
        while (iter.hasNext()) {
            int temp = ((Integer) iter.next()).intValue();
            Element intEV = doc.createElement("IntactEventID");
            intEV.setAttribute("EventID", new Integer(temp).toString());
            result.appendChild(intEV);
        }

        iter =failedEvents.iterator();
        while (iter.hasNext()) {
            int temp = ((Integer) iter.next()).intValue();
            Element failEV = doc.createElement("FailedEventID");
            failEV.setAttribute("EventID", new Integer(temp).toString());
            result.appendChild(failEV);
        }
        return result;
    }

    /**
     * getElementsByTagName searches every descendant in document order, not only direct children.
     * IDs are appended to the new instance's own lists through the live getters.
     */
    public static StateTransitionDisc fromXML(Element n, DiagramNode source,
            DiagramNode target) {
        StateTransitionDisc result = new StateTransitionDisc(source, target);

        int Xoffset = Integer.parseInt(n.getAttribute("Xoffset"));
        int Yoffset = Integer.parseInt(n.getAttribute("Yoffset"));
        result.setControlOffset(new Point(Xoffset, Yoffset));

        NodeList intList = n.getElementsByTagName("IntactEventID");

        int temp;
        for (int i = 0; i < intList.getLength(); i++) {
            temp = Integer.parseInt(((Element) intList.item(i)).getAttribute("EventID"));
            result.getIntactEvents().add(temp);
        }

        intList = n.getElementsByTagName("FailedEventID");
        for (int i = 0; i < intList.getLength(); i++) {
            temp = Integer.parseInt(((Element) intList.item(i)).getAttribute("EventID"));
            result.getFailedEvents().add(temp);
        }

        return result;
    }

    /**
     * Starts at 1, so a transition with no events has probability 1. For intact {1}, failed {2}
     * and a map of 1 to 0.9 and 2 to 0.2, the result is 0.9 * (1 - 0.2) = 0.72. Every listed ID
     * must be a key in eventMap.
     */
    public double getTransitionProb(Map <Integer, Double>eventMap) {
        double result = 1;
        Iterator iter =intactEvents.iterator();
        while (iter.hasNext()) {
            int temp = ((Integer) iter.next()).intValue();
            result = result *
            eventMap.get(new Integer(temp)).doubleValue();
        }

        iter =failedEvents.iterator();
        while (iter.hasNext()) {
            int temp = ((Integer) iter.next()).intValue();
            result = result * (1 -
            eventMap.get(new Integer(temp)).doubleValue());
        }
        return result;
    }

    /**
     * Gives "R(...)" for intact IDs and "F(...)" for failed ones, joined by "*" only when both
     * parts are present. It returns an empty string when both lists are empty.
     */
    public String getTransitionString() {
        String pt1
                = intactEvents.size() > 0 ? "R(" + intactEvents.toString(",") + ")"
                : "";
        String pt2
                = failedEvents.size() > 0 ? "F(" + failedEvents.toString(",") + ")"
                : "";

        return pt1 + (pt1.length() > 0 && pt2.length() > 0 ? "*" : "") + pt2;
    }

    /**
     * Returns the live list, so a caller's changes alter this transition.
     */
    public IntList getFailedEvents() {
        return failedEvents;
    }

    public void setFailedEvents(IntList failedEvents) {
        if (failedEvents != null)
            this.failedEvents = failedEvents;
    }

    public IntList getIntactEvents() {
        return intactEvents;
    }

    public void setIntactEvents(IntList intactEvents) {
        if (intactEvents != null)
            this.intactEvents = intactEvents;
    }
}
