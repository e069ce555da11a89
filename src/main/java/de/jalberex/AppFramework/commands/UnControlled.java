/*
 * CommandControl with no effect, for running a command without progress reporting: status and
 * progress calls are ignored and interruption is never reported. GUI blocking defaults to true and
 * can be changed through its setter.
 */
package de.jalberex.AppFramework.commands;

public class UnControlled implements CommandControl 
{
    private boolean blockGUI = true;
    
    @Override
    public void setStatus(String status)
    {      
    }
    
    @Override
    public void setProgress(int progress) 
    {        
    }

    @Override
    public void incrementProgress() 
    {       
    }

    @Override
    public boolean isInterrupted() 
    {
        return false;
    }

    @Override
    public boolean isBlockGUI() 
    {
        return blockGUI;
    }

    public void setBlockGUI(boolean blockGUI)
    {
        this.blockGUI = blockGUI;
    }

   
}
