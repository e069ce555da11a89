/*
 * Opens the calculation settings dialog, first preselecting a system when none is chosen yet.
 */
package de.jalberex.cosyra.commands;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.commands.Command;
import de.jalberex.AppFramework.commands.DocCommandI;
import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.calculation.CalcSettings;
import de.jalberex.cosyra.calculation.DIASettings;

public class CalcSettingsCom extends Command implements DocCommandI {

	private CalcSettings calc;
	private SystemBase fta;
	
	public CalcSettingsCom() {
	}

	public void initDependencies(AppDocument doc) { 
		this.calc = doc.getPart(CalcSettings.class);
		this.fta = doc.getPart(SystemBase.class);
	}

	public boolean run() {
		// Only when the settings list no system ids and the fault tree holds at least one system
		// is the id of the system at index 0 added; an existing selection is left as it is.
		if (this.calc.getSystemids().size() == 0 && this.fta.size() > 0)
			this.calc.getSystemids().add(this.fta.getSystemByIndex(0).getId()); // add first system by default
		DIASettings dia = new DIASettings(this.calc);
		dia.setVisible(true);
		return true;
	}

}
