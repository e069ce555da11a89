package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.AppFramework.messages.SelectionMessage;

/**
 * A selection Message for sending objects of the type {@link FunctionalBlock}
 * if listeners search for this type they can safely cast the object that is
 * returned by getSelection() 
 */
public class FunctionalBlockSM extends SelectionMessage {
	
 	/**
 	 * Standard constructor
 	 * @param	obj		The Object that should be in the selection
 	 */
	public FunctionalBlockSM(Object obj) {
		// super must come first in Java, so the type check runs after the base class has taken
		// obj. A null obj also fails the check and throws.
		super(obj);
		//Test on right type
		if(!(obj instanceof FunctionalBlock))
			throw new RuntimeException("Wrong Type! Selection must be instace of FunctionalBlock.");
	}
	
	/**
	 * Shortcut Method for <code>getSelection</code> with correct return type
	 * @return the selected {@link FunctionalBlock}
	 */
	public FunctionalBlock getFunctionalBlock(){
		// This cast cannot fail, because the constructor rejects anything that is not a
		// FunctionalBlock.
		return (FunctionalBlock)super.getSelection();
	}
}
