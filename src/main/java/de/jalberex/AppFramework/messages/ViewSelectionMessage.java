/*
 * Message carrying the document view that sent it; the view is fixed at construction, with no
 * setter.
 */
package de.jalberex.AppFramework.messages;

import de.jalberex.AppFramework.DocumentView;

public class ViewSelectionMessage 
{
    private DocumentView sender;

    public ViewSelectionMessage(DocumentView sender) 
    {
        this.sender = sender;
    }

    public DocumentView getSender()
    {
        return sender;
    }
           
}
