/*
 * Message sink, with an overload that also takes an integer level.
 */
package de.jalberex.cosyra.calculation;

public interface Logger
{    
    public void out(String message);
    public void out(String message,int level);
}
