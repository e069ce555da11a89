/*
 * Models a repair transition between two diagram nodes that carries a single repair interval. That
 * interval is the transition's label, and it is compared in equals. getXML writes the control
 * offset, the interval and a "repair" type tag as attributes. fromXML reads the same attribute
 * names back into a new instance.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.cosyra.model.diagram.DiagramNode;

import java.awt.Point;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StateTransitionRep extends StateTransition{

      /**
       * Stays at 1 unless it is set or read from XML.
       */
      double repairInterval = 1;

        public StateTransitionRep(DiagramNode source, DiagramNode target) {
            super(source, target);
        }

        /**
         * Requires exactly the same runtime class and an exactly equal interval under double ==,
         * on top of the base comparison.
         */
        public boolean equals(Object object){
            if(!object.getClass().equals(this.getClass())){
                return false;
            }
            else{
                StateTransitionRep trans = (StateTransitionRep)object;
                return (super.equals(trans) && this.repairInterval == trans.repairInterval);
            }
        }

        public String getTransitionString() {
            return Double.toString(repairInterval);
        }

        public Element getXML(Document doc) {
           Element result = doc.createElement("StateTransitionRep");
           Point offset = this.getControlOffset();
           result.setAttribute("Xoffset", Integer.toString(offset.x));
           result.setAttribute("Yoffset", Integer.toString(offset.y));
           result.setAttribute("repairInterval", Double.toString(repairInterval));
           result.setAttribute("Type", "repair");
           return result;
        }

        /**
         * Parses the interval first and then the offsets. The Type attribute is not read here.
         */
        public static StateTransition fromXML(Element n, DiagramNode source, DiagramNode target) {
            StateTransitionRep result = new StateTransitionRep(source, target);
            result.repairInterval = Double.parseDouble(n.getAttribute("repairInterval"));
			int Xoffset = Integer.parseInt(n.getAttribute("Xoffset"));
            int Yoffset = Integer.parseInt(n.getAttribute("Yoffset"));
            result.setControlOffset(new Point(Xoffset, Yoffset));
            return result;
        }

        public double getRepairInterval() {
            return repairInterval;
        }

        public void setRepairInterval(double repairInterval) {
            this.repairInterval = repairInterval;
        }

        
    
}
