/*
 * Supplies default DocumentPartFac behaviour: an empty tag name and no part from any XML element.
 */
package de.jalberex.AppFramework;

import org.w3c.dom.Element;

public abstract class AbstractDocumentPartFac implements DocumentPartFac{

    public AbstractDocumentPartFac(){}     

    public String getTagName(){ return ""; }
    
    public DocumentPart fromXML(Element el){ return null; }


}
