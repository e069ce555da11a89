package de.jalberex.AppFramework;

import de.jalberex.AppFramework.messages.ViewSelectionMessage;

/**
 * A document view is a view that is bound to a document.
 * 
 * @see View
 */
public class DocumentView extends View {

	protected AppDocument doc;
	protected Object selection;

	/**
	 * Constructor
	 * 
	 * @param title
	 * @param doc
	 * @param mainPanel
	 */
	public DocumentView(String title, AppDocument doc, ViewMainPanel mainPanel) {
		// doc must not be null, because its toString() forms part of the full title.
		super(title + " / " + doc.toString(), title, mainPanel);
		this.doc = doc;
	}

	/**
	 * Get the object currently selected in the view.
	 * 
	 * @return object
	 */
	public Object getSelection() {
		return selection;
	}

	/**
	 * Set an object currently selected in the view. After the selection was set
	 * a message (ViewSelectionMessage) is send over the message bus.
	 * 
	 * @param selection
	 * @see ViewSelectionMessage
	 */
	public void setSelection(Object selection) {
		// The field is set before sending, so listeners calling getSelection() see the new value.
		// Delivery through the bus happens later.
		this.selection = selection;
		// Send message to message bus.
		Application.getInstance().getBus().send(new ViewSelectionMessage(this));
	}

	/**
	 * Get the document which is used in the view.
	 * 
	 * @return document
	 */
	public AppDocument getDocument() {
		return doc;
	}

}
