/*
 * Command that shuts the application down through its singleton and always reports success.
 */
package de.jalberex.AppFramework.commands;

import de.jalberex.AppFramework.Application;

public class AppExit extends Command 
{    
    
    @Override
    public boolean run()
    {
        Application.getInstance().exit();
        return true;
    }
       
}
