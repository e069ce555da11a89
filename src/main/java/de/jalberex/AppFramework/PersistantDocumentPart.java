package de.jalberex.AppFramework;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface for each document part, which handles persistence by it self.
 */
public interface PersistantDocumentPart extends DocumentPart {
	/**
	 * Do XML export.
	 */
	public void toXML(Document d, Element root);
}
