/*
 * Lets the user edit the state calculation's system ids and time parameters through a dialog,
 * writing the values back only when the dialog ends in its OK state.
 */
package de.jalberex.cosyra.commands;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.commands.Command;
import de.jalberex.AppFramework.commands.DocCommandI;
import de.jalberex.cosyra.Markov.DiaSettings;
import de.jalberex.cosyra.Markov.stateCalculation;

public class StateCalcSettingsCom extends Command implements DocCommandI {

	private stateCalculation calc;
	
	public void initDependencies(AppDocument doc) {
		this.calc = doc.getPart(stateCalculation.class);
	}

	public boolean run() {
		DiaSettings dia = new DiaSettings(Application.getInstance().getMainFrame());
		
		// Numbers are shown with Double.toString, so 0.1 appears as "0.1" and reads back unchanged
		// through Double.parseDouble below.
		dia.getSystemsTextField().setValue(this.calc.getSystemIDs());
		dia.getTStepTextField().setText(Double.toString(this.calc.getTStepCont()));
		dia.getTFinalTextField().setText(Double.toString(this.calc.getTFinalCont()));
		dia.getTIntervalTextField().setText(Double.toString(this.calc.getTIntervalDisc()));
		dia.getTFinalDiscTextField().setText(Double.toString(this.calc.getTFinalDisc()));
		
		Application.center(dia);
		dia.setVisible(true);
		
		// Nothing is written when the dialog is not in its OK state; the fields are read after
		// setVisible returns.
		if (dia.isOkState()) {
			this.calc.setSystemIDs(dia.getSystemsTextField().getValue());
			this.calc.setTStepCont(Double.parseDouble(dia.getTStepTextField().getText()));
			this.calc.setTFinalCont(Double.parseDouble(dia.getTFinalTextField().getText()));
			this.calc.setTIntervalDisc(Double.parseDouble(dia.getTIntervalTextField().getText()));
			this.calc.setTFinallDisc(Double.parseDouble(dia.getTFinalDiscTextField().getText()));
		}
		
		dia = null;
		return true;
	}

}
