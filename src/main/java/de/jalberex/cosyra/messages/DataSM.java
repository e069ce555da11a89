/*
 * Selection message that carries an raData item together with the raDataBase it came from; getData
 * casts the stored selection back to raData.
 */
package de.jalberex.cosyra.messages;

import de.jalberex.AppFramework.messages.SelectionMessage;
import de.jalberex.cosyra.model.raData;
import de.jalberex.cosyra.model.raDataBase;

public class DataSM extends SelectionMessage {
	private raDataBase sender;
	public DataSM(raData data,raDataBase sender){
		super(data);
		this.sender=sender;
	}
	public raData getData(){
		return (raData)getSelection();
	}
	public raDataBase getSender(){
		return sender;
	}
}
