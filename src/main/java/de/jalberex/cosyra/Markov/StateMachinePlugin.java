/*
 * Wires state-machine support into the application when the plugin starts. It registers the
 * settings and calculation commands, four zoom commands bound to StateMachineView, document
 * factories for machine parts and state calculations, and two view factories. finalizePlugin does
 * nothing.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.Plugin;
import de.jalberex.cosyra.commands.DiagramZoom;
import de.jalberex.cosyra.commands.StateCalcSettingsCom;
import de.jalberex.cosyra.commands.StateCalculate;
import de.jalberex.cosyra.view.DataBaseTaskComponent;

public class StateMachinePlugin implements Plugin {

  @Override
  public void initializePlugin() {
    Application app = Application.getInstance();
    app.registerCommand( new StateCalcSettingsCom() );
    app.registerCommand( new StateCalculate() );
    // Each zoom command is tied to StateMachineView by its class name, with factors 0.25, 0.33,
    // 0.5 and 1.0.
    app.registerCommand( new DiagramZoom( 0.25, "025", StateMachineView.class.getName() ) );
    app.registerCommand( new DiagramZoom( 0.33, "033", StateMachineView.class.getName() ) );
    app.registerCommand( new DiagramZoom( 0.5, "05", StateMachineView.class.getName() ) );
    app.registerCommand( new DiagramZoom( 1.0, "1", StateMachineView.class.getName() ) );
    app.getDocumentFactory().add( new StateMachinePartFac() );
    app.getDocumentFactory().add( new stateCalculation.StateCalculationFac() );
    app.getViewFacRegistry().add( new StateMachineViewFac() );
    app.getViewFacRegistry().add(new DataBaseTaskComponent.MarkovTaskCompFac());
  }

  @Override
  public void finalizePlugin() {
  }

}
