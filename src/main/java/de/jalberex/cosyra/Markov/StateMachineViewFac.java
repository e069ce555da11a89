/*
 * Supplies the StateMachineView for a document: createView builds one bound to the document and
 * the main panel, while getViewClass and getTitle describe the view without creating it.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.DocumentView;
import de.jalberex.AppFramework.DocumentViewFac;
import de.jalberex.AppFramework.ViewMainPanel;

public class StateMachineViewFac implements DocumentViewFac {


  public DocumentView createView( AppDocument doc, ViewMainPanel viewMain ) {
    return new StateMachineView( doc, viewMain );
  }

  public Class getViewClass() {
    return StateMachineView.class;
  }

  public String getTitle() {
    return StateMachineView.title;
  }
}
