/*
 * Runs the state calculation of the current document as a long command and sends its result on the
 * document's bus, named with the clock time, when it holds any entries.
 */
package de.jalberex.cosyra.commands;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.MessageBus;
import de.jalberex.AppFramework.commands.DocCommandI;
import de.jalberex.AppFramework.commands.LongCommand;
import de.jalberex.cosyra.Markov.stateCalculation;
import de.jalberex.cosyra.Results.ResultMessage;

import java.util.Calendar;

public class StateCalculate extends LongCommand implements DocCommandI {

	private AppDocument doc;
	public void initDependencies(AppDocument doc) {
		this.doc = doc;
	}
	
	public StateCalculate() 	{
		super(true);
	}

	public boolean run() {
		stateCalculation calc = this.doc.getPart(stateCalculation.class);
		MessageBus bus = doc.getBus();
		String caption = null;
		
		calc.clearResultMessage();
		calc.showCalculate();
		
		if (calc.getResultMessage().size() > 0) {
			Calendar c = Calendar.getInstance();
			// As in the fault-tree command, the caption uses unpadded hour, minute and second, so
			// 14:07:09 gives "14:7:9".
			caption = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
			ResultMessage msg = calc.getResultMessage();
			msg.setName("Result from " + caption);
			bus.send(msg);
		}
		
		return true;
	}
}
