/*
 * Message wrapping a selection, which may be an object of any type.
 */
package de.jalberex.AppFramework.messages;

public class SelectionMessage 
{
    Object sel;

    public SelectionMessage(Object sel) 
    {
        this.sel = sel;
    }       

    public Object getSelection() 
    {
        return sel;
    }
               
}
