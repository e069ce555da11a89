/*
 * A continuous transition whose rate is factor times the value of event baseEvent, or the factor
 * alone when baseEvent is -1. getXML and fromXML carry both values together with the control
 * offset.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.cosyra.model.diagram.DiagramNode;

import java.awt.Point;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StateTransitionCont extends StateTransition {

  public StateTransitionCont( DiagramNode from, DiagramNode to ) {
    super( from, to );
  }

  /**
   * A value of -1 means no event is attached, so the rate is just the factor.
   */
  int baseEvent = -1;
  double factor = 1.;

  /**
   * Requires the exact same runtime class, super.equals, and an equal event and factor. The list
   * comparison in collectStates relies on this through ArrayList.equals.
   */
  public boolean equals( Object obj ) {
    if ( !obj.getClass().equals( getClass() ) ) {
      return false;
    }
    StateTransitionCont cont = (StateTransitionCont) obj;
    return super.equals( obj ) && baseEvent == cont.baseEvent && factor == cont.factor;
  }

  public Element getXML( Document doc ) {
    Element retVal = doc.createElement( "StateTransitionCont" );
    Point offset = getControlOffset();
    retVal.setAttribute( "Xoffset", Integer.toString( offset.x ) );
    retVal.setAttribute( "Yoffset", Integer.toString( offset.y ) );
    retVal.setAttribute( "BaseEventID", Integer.toString( baseEvent ) );
    retVal.setAttribute( "Factor", Double.toString( factor ) );
    return retVal;
  }

  public static StateTransitionCont fromXML( Element elem, DiagramNode previous, DiagramNode next ) {
    StateTransitionCont retVal = new StateTransitionCont( previous, next );
    // Every one of the four attributes is required; a missing one makes the parse throw.
    retVal.baseEvent = Integer.parseInt( elem.getAttribute( "BaseEventID" ) );
    retVal.factor = Double.parseDouble( elem.getAttribute( "Factor" ) );
    int x = Integer.parseInt( elem.getAttribute( "Xoffset" ) );
    int y = Integer.parseInt( elem.getAttribute( "Yoffset" ) );
    retVal.setControlOffset( new Point( x, y ) );
    return retVal;
  }


  public void setBaseEventID( int ID ) {
    baseEvent = ID;
  }

  public int getBaseEventID() {
    return baseEvent;
  }

  /**
   * Example: factor 2.0, baseEvent 5 and events {5: 0.01} give 0.02. If events has no entry for
   * baseEvent, unboxing the null value throws NullPointerException.
   */
  public double getTransitionRate( Map<Integer, Double> events ) {
    if ( baseEvent == -1 ) {
      return factor;
    }
    return factor * events.get( baseEvent );
  }

  public String getTransitionString() {
    if ( baseEvent == -1 ) {
      return Double.toString( factor );
    }
    else {
      // Example: event 5 with factor 2.0 gives "E5 * 2.0".
      return "E" + Integer.toString( baseEvent ) + " * " + Double.toString( factor );
    }
  }

  public double getFactor() {
    return factor;
  }

  public void setFactor( double factor ) {
    this.factor = factor;
  }
}
