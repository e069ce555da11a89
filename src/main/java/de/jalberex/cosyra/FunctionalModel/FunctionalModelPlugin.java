package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.Plugin;
import de.jalberex.cosyra.commands.DiagramZoom;

public class FunctionalModelPlugin implements Plugin {
	
	/**
	 * Registers the zoom commands, the part factory for the FunctionalSystemBase tag, and the view
	 * and task factories. Documents with that part can only be read once this has run.
	 */
	public void initializePlugin() {
		
		// Die Zoom-Commands bekommen die ViewClass als Context,
		// damit sie nur in einer FunctionalView aktiviert werden.
		Application.getInstance().registerCommand(new DiagramZoom(0.25,"025",FunctionalView.class.getName()));
		Application.getInstance().registerCommand(new DiagramZoom(0.33,"033",FunctionalView.class.getName()));
		Application.getInstance().registerCommand(new DiagramZoom(0.50,"05",FunctionalView.class.getName()));
		Application.getInstance().registerCommand(new DiagramZoom(1.00,"1",FunctionalView.class.getName()));
		
		// Datei kann Funktionssysteme enthalten
		Application.getInstance().getDocumentFactory().add(new FunctionalSystemPartFac());
		// registriere View Fabrik
		Application.getInstance().getViewFacRegistry().add(new FunctionalView.FunctionalViewFac());
		// Without this factory, the block selection sent by FunctionalDiagramComponent would have
		// no view to show it.
		Application.getInstance().getViewFacRegistry().add(new FunctionalBlockView.FunctionalBlockViewFac());
		// Registriere TaskComponentFac
		Application.getInstance().getViewFacRegistry().add(new FunctionalTaskCompFac());
	}
	
	public void finalizePlugin() {
	}
	
}
