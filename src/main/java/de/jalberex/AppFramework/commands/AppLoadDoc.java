/*
 * Command that lets the user pick a document file, loads it through the application singleton,
 * then registers it with the application and makes it the active one. It returns false when the
 * chooser is cancelled or loading gives back no document, and true only after both registration
 * steps.
 */
package de.jalberex.AppFramework.commands;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;

import java.io.File;

public class AppLoadDoc extends Command 
{   
            
    @Override
    public boolean run()
    {
        // The chooser accepts the application's own file extension as well as xml.
        File docFile = Application.chooseFile(null, false, new String[]{Application.getFileExtension(), "xml"},
                        Application.getName() + " Documents");
        if (docFile != null)
        {
            Application app = Application.getInstance();    
            AppDocument newDoc = app.loadDocument (docFile);      

            if (newDoc != null)
            {
                app.addDocument(newDoc);                                                
                app.setActiveDocument(newDoc);                                
                return true;
            }            
        }            
        return false;
    }       
}
