/*
 * Selection message whose selection is a String; getStr casts the stored selection back to String.
 */
package de.jalberex.cosyra.messages;

import de.jalberex.AppFramework.messages.SelectionMessage;

public class OutputSM extends SelectionMessage {
	public OutputSM(String str){
		super(str);
	}
	public String getStr(){
		return (String)getSelection();
	}
}
