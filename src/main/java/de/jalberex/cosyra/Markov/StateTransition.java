/*
 * Base type for state-machine connections. It keeps a control-point offset that move shifts and
 * getXML writes. fromXML picks the subclass parser from the element's Type attribute.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raConnection;

import java.awt.Point;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StateTransition extends raConnection {

  public StateTransition( DiagramNode from, DiagramNode to ) {
    super( from, to );
  }

  /**
   * Values of the Type attribute that fromXML dispatches on.
   */
  public final static String REPAIR = "repair";
  public final static String CONTIN = "continuos";
  public final static String DISCRETE = "discrete";

  /**
   * Starts at (0, 0) and accumulates every dx and dy passed to move.
   */
  Point controlOffset = new Point( 0, 0 );

  public Point getControlOffset() {
    return controlOffset;
  }

  public void move( int dx, int dy ) {
    controlOffset.x += dx;
    controlOffset.y += dy;
  }

  public String getTransitionString() {
    return "";
  }

  /**
   * Stores the given Point itself, so later calls to move change the caller's object too.
   */
  public void setControlOffset( Point dist ) {
    controlOffset = dist;
  }

  public Element getXML( Document doc ) {
    Element retVal = doc.createElement( "StateTransition" );
    Point offset = getControlOffset();
    retVal.setAttribute( "Xoffset", Integer.toString( offset.x ) );
    retVal.setAttribute( "Yoffset", Integer.toString( offset.y ) );
    return retVal;
  }

  /**
   * A Type matching none of the three constants, including a missing one, returns null.
   */
  public static StateTransition fromXML( Element elem, DiagramNode previous, DiagramNode next ) {
    StateTransition retVal = null;
    String tagName = elem.getAttribute( "Type" );
    if ( tagName.equals( StateTransition.CONTIN ) ) {
      retVal = StateTransitionCont.fromXML( elem, previous, next );
    }
    else if ( tagName.equals( StateTransition.DISCRETE ) ) {
      retVal = StateTransitionDisc.fromXML( elem, previous, next );
    }
    else if ( tagName.equals( StateTransition.REPAIR ) ) {
      retVal = StateTransitionRep.fromXML( elem, previous, next );
    }
    return retVal;
  }
}
