/*
 * Writes a state node to a "StateNode" XML element with its position, name, type and failed flag,
 * and fromXML rebuilds a node from such an element.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.AppFramework.Application;
import de.jalberex.cosyra.model.diagram.raNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StateNode extends raNode {

  public Element getXML( Document doc ) {
    Element retVal = doc.createElement( "StateNode" );
    retVal.setAttribute( "x", Integer.toString( getXPosition() ) );
    retVal.setAttribute( "y", Integer.toString( getYPosition() ) );
    retVal.setAttribute( "name", super.getName() );
    retVal.setAttribute( "type", Integer.toString( getType() ) );
    retVal.setAttribute( "isFailed", Boolean.toString( isFailed() ) );
    return retVal;
  }

  public static StateNode fromXML( Element elem ) {
    StateNode retVal = new StateNode();
    retVal.setName( elem.getAttribute( "name" ) );
    // A missing type reads as -1 and a missing isFailed as false. x and y are required, because
    // parseInt throws NumberFormatException when they are absent.
    retVal.setType( Application.readInt(elem,"type",-1) );
    retVal.setPosition( Integer.parseInt( elem.getAttribute( "x" ) ), Integer.parseInt( elem.getAttribute( "y" ) ) );
    retVal.setFailed( Application.readBoolean(elem,"isFailed",false ) );
    return retVal;
  }


}
