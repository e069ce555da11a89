/*
 * Creates a document from the application's document factory, registers it with the application
 * and makes it the active one; run always returns true.
 */
package de.jalberex.AppFramework.commands;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;

public class AppNewDoc extends Command 
{   
            
    @Override
    public boolean run()
    {
        Application app = Application.getInstance();    
        AppDocument newDoc = app.getDocumentFactory().create();
        app.addDocument(newDoc);                                                
        app.setActiveDocument(newDoc);                                
        return true;
    }       
}
