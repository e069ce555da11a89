/*
 * Opens an append-mode text log next to a given file and writes raw strings to it. If the old log
 * has grown past a size limit, it starts a fresh one. The constructor opens the writer, log adds
 * text without adding newlines, and closeLog releases the writer. Failures surface as
 * RuntimeException.
 */
package de.jalberex.cosyra.calculation;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogger
{
    private FileWriter filewriter;
    
    public FileLogger(File f,double logsizelimitM) 
    {
        boolean newlogfile=false;
        
        String logfilename;
        if(f!=null)
        {
            logfilename=f.getPath();
            // A trailing .xml or .cos is replaced by .log, and any other name gets .log appended.
            // For example, model.cos gives model.log and model.txt gives model.txt.log.
            logfilename=logfilename.replaceFirst("(\\.xml|\\.cos)?$", ".log");
        }
        else
        {
            // Without a file, the log goes to ~untitled.log, resolved against the working
            // directory.
            logfilename="~untitled.log";
        }
        //Logfile vorhanden
        File logfile = new File(logfilename);
        // length() is 0 for a missing file, so a first run never resets the log. The limit is in
        // MiB: with 5.0, a 6 MiB log (6291456 bytes) is deleted.
        long size=logfile.length();
        if(size/1024.0/1024.0>logsizelimitM)
        {
            newlogfile=true;
            logfile.delete();
        }
        
        try
        {
            // Append mode keeps an existing log. After the delete above, it creates a new file.
            filewriter = new FileWriter(logfilename,true);
            try
            {
                if(newlogfile) filewriter.write("Log size exeted. File has been cleared.\n");
            }
            catch (IOException e2)
            {
                throw new RuntimeException("Could not write to logfile!\n"+logfilename);            
            }
        }
        catch (IOException e1)
        {
            throw new RuntimeException("Could not close logfile!\n"+logfilename);            
        }
        
        
    }
    
    public void closeLog()
    {
        if(filewriter==null) return;
        
        try
        {
            filewriter.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not close logfile!\n");
        }
    }
    
    public void log(String s)
    {
        try
        {
            filewriter.write(s);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not write to logfile!\n");
        }
    }
    
}
