package de.jalberex.AppFramework;

/**
* Interface for a factory for a {@link DocumentView}.
*/
public interface DocumentViewFac extends ViewFac {

	/**
	 * Creates a DocumentView
	 * 
	 * @param doc Document the view will use
	 * 
	 * @return DocumentView
	 */
	public DocumentView createView(AppDocument doc,ViewMainPanel mainPanel);


}
