/*
 * Message carrying the document view that sent it; the view is set at construction and has no
 * setter.
 */
package de.jalberex.AppFramework.messages;

import de.jalberex.AppFramework.DocumentView;

public class PasteContextMessage 
{
    private DocumentView sender;

    public PasteContextMessage(DocumentView sender) 
    {
        this.sender = sender;
    }

    public DocumentView getSender() 
    {
        return sender;
    }
    
        
}
