/*
 * Opens the log settings dialog for the document's CalcSettings part, which initDependencies
 * fetches; run returns true whatever the dialog does.
 */
package de.jalberex.cosyra.commands;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.commands.Command;
import de.jalberex.AppFramework.commands.DocCommandI;
import de.jalberex.cosyra.calculation.CalcSettings;
import de.jalberex.cosyra.view.DIALogSettings;

public class LogSettings extends Command implements DocCommandI {

	private CalcSettings calc;
	
	public LogSettings() {
	}

	public void initDependencies(AppDocument doc) { 
		this.calc = doc.getPart(CalcSettings.class);
	}

	public boolean run() {
		new DIALogSettings(this.calc).setVisible(true);
		
		return true;
	}

}
