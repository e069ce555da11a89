package de.jalberex.AppFramework.commands;

public abstract class Command 
{       
    /**
     * Returns whether the command completed. Each subclass decides what failure means.
     */
    public abstract boolean run();
    
    /**
     * Command ID (default is class name). Override if needed.
     */
    public String getID()
    {
        return this.getClass().getName();
    }    
}
