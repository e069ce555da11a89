/*
 * Message that carries the document that was added; the reference is fixed at construction.
 */
package de.jalberex.AppFramework.messages;

import de.jalberex.AppFramework.AppDocument;

public class DocumentAdded 
{
    private final AppDocument doc;

    public DocumentAdded(AppDocument doc) 
    {
        this.doc = doc;
    }

    public AppDocument getDocument() 
    {
        return doc;
    }                
}
