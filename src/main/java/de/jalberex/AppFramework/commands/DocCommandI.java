/*
 * Implemented by commands that act on a document, which is injected before they run.
 */
package de.jalberex.AppFramework.commands;

import de.jalberex.AppFramework.AppDocument;

public interface DocCommandI 
{
    public void initDependencies (AppDocument doc);    
}
