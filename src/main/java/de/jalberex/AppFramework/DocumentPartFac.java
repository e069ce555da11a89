package de.jalberex.AppFramework;

import org.w3c.dom.Element;

/**
 * Interface for a factory for a document part ({@link DocumentPart}).
 */
public interface DocumentPartFac {

	/**
	 * Creates a new DocumentPart
	 * 
	 * @return DocumentPart
	 */
	public DocumentPart createPart();

	/**
	 * Creates a DocumentPart from an Element
	 * 
	 * @param partXML
	 * @return DocumentPart
	 */
	public DocumentPart fromXML(Element partXML);

	/**
	 * Return the name of the tag to search for.
	 * 
	 * @return TagName
	 */
	public String getTagName();

	/**
	 * Returns the class of the DocumentParts this <code>DocumentPartFac</code> can create.
	 * 
	 * @return Class of DocumentParts.
	 */
	public Class getPartClass();

}
