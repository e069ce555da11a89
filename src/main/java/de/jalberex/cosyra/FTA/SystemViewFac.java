/*
 * Creates the view titled "System" and binds it to the document's SystemBase part.
 */
package de.jalberex.cosyra.FTA;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.DocumentView;
import de.jalberex.AppFramework.DocumentViewFac;
import de.jalberex.AppFramework.ViewMainPanel;

public class SystemViewFac implements DocumentViewFac {

	public static final String title = "System";

	/**
	 * Erzeugt einen neuen View fuer ein Docuemnt.
	 */
	@Override
	public DocumentView createView(AppDocument doc, ViewMainPanel parent) {

		// The SystemBase part is looked up from the document at the moment the view is created.
		return new SystemView(title, doc, parent,
				doc.getPart(SystemBase.class)
		);
	}

    

    @Override
	public Class getViewClass() {
		return SystemView.class;
	}

	@Override
	public String getTitle() {
		return title;
	}

}
