/*
 * Creates MarkovBase document parts for the "MachineBase" tag. createPart returns a freshly
 * initialized MarkovBase. fromXML parses each child element with StateMachine.fromXML and adds
 * every non-null machine with putExtMax; non-element children such as text are skipped.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.AppFramework.DocumentPart;
import de.jalberex.AppFramework.DocumentPartFac;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StateMachinePartFac implements DocumentPartFac {

  public String getTagName() {
    return "MachineBase";
  }

  public Class getPartClass() {
    return MarkovBase.class;
  }

  public DocumentPart createPart() {
    MarkovBase retVal = new MarkovBase();
    // fromXML does not call initialize; only this fresh-part path does.
    retVal.initialize();
    return retVal;
  }

  public DocumentPart fromXML( Element elem ) {
    MarkovBase retVal = new MarkovBase();
    NodeList nl = elem.getChildNodes();
    for ( int i = 0; i < nl.getLength(); i++ ) {
      Node cur = nl.item( i );
      if ( cur instanceof Element ) {
        StateMachine machine = StateMachine.fromXML( (Element) cur );
        if ( machine != null ) {
          retVal.putExtMax( machine );
        }
      }
    }
    return retVal;
  }

}
