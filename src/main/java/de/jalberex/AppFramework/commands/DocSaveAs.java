/*
 * Save-as command that remembers the document's current file, lets the application set a new file
 * on it, then saves it. If saving fails, the old file is put back, so the document keeps pointing
 * at the file it had before.
 */
package de.jalberex.AppFramework.commands;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;

import java.io.File;

public class DocSaveAs extends Command implements DocCommandI
{       
    private AppDocument doc; 
    
    @Override
    public void initDependencies (AppDocument doc)
    {
        this.doc = doc;
    }    

    @Override
    public boolean run()
    {        
        File oldFile = doc.getFile();
               
        Application.getInstance().setFile(doc);
        boolean result = Application.getInstance().saveDocument(doc);
                
        if (result == false)
            doc.setFile(oldFile);
    
        return result;
    }     
}
