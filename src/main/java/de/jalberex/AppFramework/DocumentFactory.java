package de.jalberex.AppFramework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Factory for creating documents. It supports construction from xml and from the
 * factory structure directly.
 * 
 */
public class DocumentFactory {

	/**
	 * Factory order is the order in which parts are added to each document.
	 */
	private List<DocumentPartFac> partFactories = new ArrayList<DocumentPartFac>();

	public DocumentFactory() {
		// Nothing to do here.
	}

	/**
	 * Add a document part factory.
	 * 
	 * @param fac <code>DocumentPartFac</code> to add.
	 */
	public void add(DocumentPartFac fac) {
		partFactories.add(fac);
	}

	/**
	 * Return the tag name of the document part class.
	 * 
	 * @return Tag Name
	 */
	public String getTagName(DocumentPart part) {
		// Only an exact class match counts, not a subclass. If no factory matches, the empty
		// string is returned.
		for (DocumentPartFac fac : partFactories)
			if (fac.getPartClass() == part.getClass())
				return fac.getTagName();
		Application.getLogger(this).warning("Could not find document part factory for " + part.getClass().getName());
		return "";
	}

	/**
	 * Create a new document from the factory structure.
	 * 
	 * @return New document
	 */
	public AppDocument create() {
		AppDocument doc = new AppDocument();

		Iterator it = this.partFactories.iterator();
		while (it.hasNext()) {
			DocumentPartFac fac = (DocumentPartFac) it.next();
			Application.getLogger(this).info("Creating part: " + fac.toString());
			// If a factory throws, its part is left out and the document is built without it.
			try {
				doc.addPart(fac.createPart());
			} catch (Exception e) {
				Application.getLogger(this).warning("Could not create document part: " + fac.toString());
				e.printStackTrace();
			}
		}
		// Dependencies are set up only after all parts are added, so each part can find the
		// others.
		doc.initDependencies();
		return doc;

	}

	/**
	 * Create an document from the given xml.
	 * 
	 * @param docXML
	 *            xml Source
	 * @return document
	 */
	public AppDocument fromXML(Element docXML) {
		AppDocument doc = new AppDocument();

		Logger log = Application.getLogger(this);
		Iterator it = this.partFactories.iterator();
		while (it.hasNext()) {
			DocumentPartFac fac = (DocumentPartFac) it.next();
			DocumentPart part = null;

			// Only persistent parts are read from the XML. All other parts are always created
			// fresh.
			if (PersistantDocumentPart.class.isAssignableFrom(fac.getPartClass())) {
				log.info("Reading part: " + fac.toString());

				Element partElement = null;
				NodeList partList = null;

				// getElementsByTagName searches all descendants and only the first match is used.
				// The fully qualified class name is tried as a fallback tag.
				partList = docXML.getElementsByTagName(fac.getTagName());
				if ((partList != null) && (partList.getLength() > 0)) {
					partElement = (Element) partList.item(0);
					log.log(Level.FINE, "Found part by TagName.");
				} else {
					partList = docXML.getElementsByTagName(fac.getPartClass().getName());
					if ((partList != null) && (partList.getLength() > 0)) {
						partElement = (Element) partList.item(0);
						log.log(Level.FINE, "Found part by ClassName.");
					}
				}

				if (partElement != null) {
					log.info("Read part: " + fac.toString());
					try {
						part = fac.fromXML(partElement);
					} catch (Exception e) {
						part = fac.createPart();
						log.warning("Exception when reading part: " + fac.toString());
					}

				} else {
					part = fac.createPart();
					log.warning("Could not find part: " + fac.toString());
				}
			} else {
				part = fac.createPart();
			}
			doc.addPart(part);
		}
		doc.initDependencies();
		return doc;
	}

}
