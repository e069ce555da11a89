/*
 * Wires the Cosyra features into the host application. initializePlugin registers the menu
 * commands, the calculation server's start, stop and show actions, four zoom levels for the system
 * diagram, the factories that restore document parts from XML, and the factories for views and
 * task components. The ServerComponent it creates is kept in a static field so other code can
 * reach it through getServerComponent. finalizePlugin shuts that component down, so
 * initializePlugin must run before either of them is used.
 */
package de.jalberex.cosyra;

import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.Plugin;
import de.jalberex.AppFramework.commands.Report;
import de.jalberex.cosyra.Event.EventPartFac;
import de.jalberex.cosyra.Event.EventViewFac;
import de.jalberex.cosyra.FMEA.FMEAData;
import de.jalberex.cosyra.FMEA.FMEAModesView;
import de.jalberex.cosyra.FMEA.FMEATaskComponent;
import de.jalberex.cosyra.FMEA.FMESEffectsView;
import de.jalberex.cosyra.FTA.SystemPartFac;
import de.jalberex.cosyra.FTA.SystemView;
import de.jalberex.cosyra.FTA.SystemViewFac;
import de.jalberex.cosyra.Results.ResultBuffer;
import de.jalberex.cosyra.Results.ResultTaskComponent;
import de.jalberex.cosyra.calculation.CalcSettingsTaskComponent;
import de.jalberex.cosyra.calculation.CalculationSettingsFac;
import de.jalberex.cosyra.calculation.calcCalculation;
import de.jalberex.cosyra.commands.AppAbout;
import de.jalberex.cosyra.commands.CalcCommand;
import de.jalberex.cosyra.commands.CalcSettingsCom;
import de.jalberex.cosyra.commands.DiagramZoom;
import de.jalberex.cosyra.commands.EditCalcSettings;
import de.jalberex.cosyra.commands.LogSettings;
import de.jalberex.cosyra.remote.ServerComponent;
import de.jalberex.cosyra.view.DataBaseTaskComponent;

public class CosyraPlugin implements Plugin {

	/**
	 * Shared by all instances and null until initializePlugin has run.
	 */
	private static ServerComponent serverComponent;

	/** The calculation server the calculation hands the Heidtmann step to. */
	public static ServerComponent getServerComponent() {
		return serverComponent;
	}

	public void initializePlugin() {
		Application.getInstance().registerCommand(new AppAbout());
		Application.getInstance().registerCommand(new CalcSettingsCom());
		Application.getInstance().registerCommand(new CalcCommand());
		Application.getInstance().registerCommand(new EditCalcSettings());
		Application.getInstance().registerCommand(new LogSettings());
		Application.getInstance().registerCommand(new Report());

		// Created before its actions are registered, because the three actions are fields of this
		// component.
		serverComponent = new ServerComponent();
		Application.getInstance().registerCommand(serverComponent.startServerAction);
		Application.getInstance().registerCommand(serverComponent.stopServerAction);
		Application.getInstance().registerCommand(serverComponent.showServerAction);
		
		// Each zoom command gets a scale factor, a short id suffix and the class name of the view
		// it acts on. Every level here targets SystemView, from a quarter size up to full size.
		Application.getInstance().registerCommand(new DiagramZoom(0.25, "025", SystemView.class.getName()));
		Application.getInstance().registerCommand(new DiagramZoom(0.33, "033", SystemView.class.getName()));
		Application.getInstance().registerCommand(new DiagramZoom(0.50, "05", SystemView.class.getName()));
		Application.getInstance().registerCommand(new DiagramZoom(1.0, "1", SystemView.class.getName()));
		
		// Document part factories let the application create each part type and restore it from
		// its XML tag; one factory is added per part type the plugin contributes.
		Application.getInstance().getDocumentFactory().add(new EventPartFac());
		Application.getInstance().getDocumentFactory().add(new SystemPartFac());
		Application.getInstance().getDocumentFactory().add(new CalculationSettingsFac());
		Application.getInstance().getDocumentFactory().add(new calcCalculation.CalculationFac());
		Application.getInstance().getDocumentFactory().add(new ResultBuffer.ResultBufferFac());
		Application.getInstance().getDocumentFactory().add(new FMEAData.FMEAPartFac());
				
		Application.getInstance().getViewFacRegistry().add(new EventViewFac());
		Application.getInstance().getViewFacRegistry().add(new SystemViewFac());
		Application.getInstance().getViewFacRegistry().add(new FMEAModesView.FMEAModesViewFac());
		Application.getInstance().getViewFacRegistry().add(new FMESEffectsView.FMEAEffectsViewFac());

		// Task component factories go into the same registry as the view factories above.
		Application.getInstance().getViewFacRegistry().add(new DataBaseTaskComponent.EventTaskCompFac());
		Application.getInstance().getViewFacRegistry().add(new DataBaseTaskComponent.SystemTaskCompFac());
		Application.getInstance().getViewFacRegistry().add(new CalcSettingsTaskComponent.CalcSettingsTaskCompFac());
		Application.getInstance().getViewFacRegistry().add(new ResultTaskComponent.ResultTaskCompFac());
		Application.getInstance().getViewFacRegistry().add(new FMEATaskComponent.FMEATaskCompFac());
	}

	/**
	 * Relies on initializePlugin having already created the server component; before that,
	 * serverComponent is still null here.
	 */
	public void finalizePlugin() {
		serverComponent.terminate();
	}

}
