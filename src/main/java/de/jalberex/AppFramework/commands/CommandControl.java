/*
 * Callback through which a running command reports status and progress, polls for interruption and
 * tells whether the GUI should be blocked.
 */
package de.jalberex.AppFramework.commands;

public interface CommandControl 
{
    void setStatus (String text);
    void setProgress (int progress);
    void incrementProgress();
    boolean isInterrupted();
    public boolean isBlockGUI();
}
