/*
 * Command bound to one document: initDependencies must be called before run, which asks the
 * application to save that document and returns its result.
 */
package de.jalberex.AppFramework.commands;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;

public class DocSave extends Command implements DocCommandI       
{         
    private AppDocument doc;
    
    public void initDependencies (AppDocument doc)
    {
        this.doc = doc;
    }            

    @Override
    public boolean run()
    {
        Application app = Application.getInstance();
        return app.saveDocument(doc);
    }      
}
