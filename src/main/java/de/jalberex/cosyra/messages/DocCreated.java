/*
 * Message object that hands an AppDocument to receivers through getDocument.
 */
package de.jalberex.cosyra.messages;

import de.jalberex.AppFramework.AppDocument;

public class DocCreated {
	private AppDocument doc;
	public DocCreated(AppDocument doc){
		this.doc=doc;
	}
	public AppDocument getDocument(){
		return doc;
	}
}
