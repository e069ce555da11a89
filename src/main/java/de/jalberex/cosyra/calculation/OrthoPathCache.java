/*
 * Stores, per system id, a calcCombinationList of minimal paths and the calcPathList derived from
 * it, in three lists kept parallel by position. set replaces an existing entry by removing it and
 * appending the new one at the end. The lookups find the position of the id and return null when
 * the id is absent.
 */
package de.jalberex.cosyra.calculation;

import de.jalberex.util.IntList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrthoPathCache implements Serializable
{
    protected List<calcPathList> orthopathlist = null;
    protected List<calcCombinationList> minpathlist = null;
    protected IntList systemidlist = null;
    
    public OrthoPathCache()
    {
        orthopathlist = new ArrayList<calcPathList>();
        minpathlist = new ArrayList<calcCombinationList>();
        systemidlist = new IntList();
    }
    
    public void set(int systemid, calcCombinationList minpaths, calcPathList orthopaths)
    {
        // Removing from all three lists at the same index keeps their positions aligned before the
        // new entry is appended.
        int index = systemidlist.indexOf(systemid);
        if(index>=0)
        {
            systemidlist.removeByIndex(index);
            minpathlist.remove(index);
            orthopathlist.remove(index);
        }
        systemidlist.add(systemid);
        minpathlist.add(minpaths);
        orthopathlist.add(orthopaths);
    }
    
    public calcPathList get(int systemid, calcCombinationList minpaths)
    {
        int index = systemidlist.indexOf(systemid);
        calcPathList ret=null; 
        if(index>=0)
        {
            // The stored paths are returned only when the given minimal paths equal, by equals,
            // those they were stored with. A null argument or a different list yields null.
            if(minpaths!=null && minpaths.equals(minpathlist.get(index)))
                ret=orthopathlist.get(index);
        }
        return ret;
    }
    
    /**
     * Returns the stored paths with no check against the minimal paths.
     */
    public calcPathList getOrtho(int systemid)
    {
        int index = systemidlist.indexOf(systemid);
        calcPathList ret=null; 
        if(index>=0)
        {
            ret=orthopathlist.get(index);
        }
        return ret;
    }
    
    public  calcCombinationList get(int systemid)
    {
        int index = systemidlist.indexOf(systemid);
        calcCombinationList ret=null; 
        if(index>=0)
        {
            ret=minpathlist.get(index);
        }
        return ret;
    }
    
}
