/*
 * Base for commands that report back while running; each instance is its own CommandControl. It
 * holds status text, a progress counter, an interruption flag and a flag telling whether the GUI
 * is blocked during the run. Status reads and writes synchronize on the instance, while progress
 * and both flags do not.
 */
package de.jalberex.AppFramework.commands;

public abstract class LongCommand extends Command implements CommandControl
{
    private boolean interrupted = false;
    private int progress = 0;
    private String status;      
    private boolean blockGUI;    

    public LongCommand(boolean blockGUI)
    {
        this.interrupted = false;
        this.status = "Status";
        this.blockGUI = blockGUI;
    }
    
    public int getProgress()
    {
        return progress;
    }        
           
    public String getStatus()
    {
        synchronized (this)
        {
            return status;
        }
    }
    
    /**
     * Always false in this class.
     */
    public boolean hasProgress()
    {
        return false;
    }
    
    public void incrementProgress()
    {
        // Wraps so that repeated calls cycle: from 100 the next call gives 0 and then 1, so the
        // counter never reaches 101.
        if (progress >= 100)  // Reset automatically for eternal progress calls
            progress = 0;
        progress++;
    }
           
    public boolean isInterrupted()
    {
        return interrupted;
    }      
    
    public void setInterrupted(boolean interrupted)
    {
        this.interrupted = interrupted;
    } 
    
    public void setProgress (int progress)
    {
        this.progress = progress;
    }        
    
    public void setStatus (String status)
    {
        synchronized (this)
        {
            this.status = status;
        }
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
