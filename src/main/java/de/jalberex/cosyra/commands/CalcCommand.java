/*
 * Runs the fault-tree calculation of the current document as a long command and posts a non-empty
 * result on the document's message bus. initDependencies must be called first, since run reads
 * every part through the stored document.
 */
package de.jalberex.cosyra.commands;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.MessageBus;
import de.jalberex.AppFramework.commands.CommandControl;
import de.jalberex.AppFramework.commands.DocCommandI;
import de.jalberex.AppFramework.commands.LongCommand;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.FTA.SystemBase;
import de.jalberex.cosyra.Results.ResultMessage;
import de.jalberex.cosyra.calculation.CalcSettings;
import de.jalberex.cosyra.calculation.calcCalculation;

import java.util.Calendar;

public class CalcCommand extends LongCommand implements DocCommandI {

	private AppDocument doc;
	public void initDependencies(AppDocument doc) {
		this.doc = doc;
	}
	
	public CalcCommand() 	{
		super(true);
	}

	public boolean run() {
		calcCalculation calc = this.doc.getPart(calcCalculation.class);
		MessageBus bus = doc.getBus();
		String caption = null;
		
		calc.clearResultMessage();
		CommandControl control = calc.getControl();
		
		// The calculation's control is swapped for this command only during Calculate, and the
		// previous one is put back afterwards.
		calc.setControl(this);
		calc.Calculate(this.doc.getPart(raEventBase.class), this.doc.getPart(SystemBase.class), this.doc.getPart(CalcSettings.class), doc.getFile());
		calc.setControl(control);
		
		if (calc.getResultMessage().size() > 0) {
			Calendar c = Calendar.getInstance();
			// Fields are not zero-padded: at 09:05:03 the result is named "Result from 9:5:3".
			caption = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
			ResultMessage msg = calc.getResultMessage();
			msg.setName("Result from " + caption);
			bus.send(msg);
		}
		
		return true;
	}
}
