/*
 * Factory that creates EventView instances for a document, reporting EventView as the view class
 * and title as its caption.
 */
package de.jalberex.cosyra.Event;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.DocumentView;
import de.jalberex.AppFramework.DocumentViewFac;
import de.jalberex.AppFramework.ViewMainPanel;

public class EventViewFac implements DocumentViewFac {
	/**
	 * Public and non-final, so changing it alters what getTitle reports for every factory.
	 */
	public static String title = "Event";

	/*
	 * (non-Javadoc)
	 * @see de.jalberex.AppFramework.DocumentViewFac#createView(de.jalberex.AppFramework.AppDocument,
	 *      de.jalberex.AppFramework.ViewMainPanel)
	 */
	public DocumentView createView(AppDocument doc, ViewMainPanel mpanel) {
		return new EventView(doc, mpanel);
	}

	/*
	 * (non-Javadoc)
	 * @see de.jalberex.AppFramework.DocumentViewFac#getViewClass()
	 */
	public Class getViewClass() {
		return EventView.class;
	}

	/*
	 * (non-Javadoc)
	 * @see de.jalberex.AppFramework.DocumentViewFac#getTitle()
	 */
	public String getTitle() {
		return title;
	}
}
