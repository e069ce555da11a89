/*
 * Long-running command that writes a PDF report of the injected document, plus a zip file holding
 * its images and tables. The output base name comes from the document's file, or from a chooser
 * when the document has no file; the extension is cut off, and .pdf and .zip are appended. Each
 * document part that is a ReportProvider adds a numbered chapter to the PDF, and later adds its
 * images and tables to the zip. Errors are logged or shown in a dialog, and the zip stage runs
 * even after a PDF error; run returns false only when no file name is obtained.
 */
package de.jalberex.AppFramework.commands;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfWriter;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.DocumentPart;
import de.jalberex.AppFramework.ReportProvider;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

public class Report extends LongCommand implements DocCommandI
{            
    private AppDocument doc;
    
    @Override
    public void initDependencies (AppDocument doc)
    {
        this.doc = doc;
    }

    /**
     * Passes true, so the GUI is marked as blocked while the report runs.
     */
    public Report()
    {
        super(true);
    }

    @Override
    public boolean run()
    {       
        String filename = null;
        String shortName = null;

        // A document with a file puts the report next to that file and shows the full path in the
        // header; one without a file shows "unknown" instead.
        if (doc.getFile() != null)
        {
           filename = doc.getFile().getPath();
           shortName = filename;
        }
        else
        {
           shortName = "unknown";
           // Cancelling the chooser leaves filename null, which ends the command with false.
           File outFile = Application.chooseFile(null, false, new String[] {"pdf"}, "Report");	

           if (outFile != null)
              filename = outFile.getPath();	                
        }

        if (filename == null)
           return false;

        // Cut off extension
        int sepPos = filename.lastIndexOf(".");
        // Cuts at the last dot, e.g. /tmp/a.xml becomes /tmp/a, which then yields /tmp/a.pdf and
        // /tmp/a.zip; a name with no dot is kept whole.
        if (sepPos > 0)
            filename = filename.substring(0, sepPos);	

        // Fetch the current time and date (result unused)
        Calendar.getInstance().getTime().toString();               

        // Style
        Font normalFont = FontFactory.getFont("Helvetica", 12);
        Font chapterFont = FontFactory.getFont("Helvetica-Bold", 18, Font.BOLD, new Color(30, 50, 90));
        Font subchapterFont = FontFactory.getFont("Helvetica-Bold", 15, Font.BOLD, new Color(30, 50, 90));
        Font sub2chapterFont = FontFactory.getFont("Helvetica-Bold", 12, Font.BOLD, new Color(30, 50, 90));
        Font infoFont = FontFactory.getFont("Helvetica", 6);
              
        // Providers receive the fonts by position: 0 is body text, 1 to 3 are the heading levels
        // from largest to smallest, and 4 is small info text.
        Font[] fonts = new Font[]{normalFont, chapterFont, subchapterFont, sub2chapterFont, infoFont};                        
          
        // Prepare pdf document
        Document pdfDoc = new Document(PageSize.A4, 60, 30, 30, 30);
        
        try 
        {
            // An unwritable path throws here as an IOException, which skips the rest of the PDF
            // stage and shows the error dialog.
            PdfWriter pdfFile = PdfWriter.getInstance(pdfDoc, new FileOutputStream(filename + ".pdf"));
            pdfDoc.addTitle(Application.getName() + " Report");
            pdfDoc.addAuthor("Acmesoft");                    
            pdfDoc.addCreationDate();                  
            // The false argument means the header carries no page number.
            HeaderFooter header = new HeaderFooter(new Phrase("File : " + shortName, normalFont), false);
            // The two-phrase form places the page number between the phrases, giving for example
            // "Page 3".
            HeaderFooter footer = new HeaderFooter(new Phrase("Page ", normalFont), new Phrase("", normalFont)); 
            footer.setAlignment(Element.ALIGN_CENTER);
            pdfDoc.setHeader(header);
            pdfDoc.setFooter(footer);               

            pdfDoc.open();
            pdfDoc.newPage();
            // Resets the page counter that the footer numbers are taken from.
            pdfDoc.resetPageCount();

            // Data output
            int chapterNo = 1;
            // Chapter numbers count only ReportProvider parts, in getParts order, starting at 1. A
            // part whose chapter throws still uses up its number, because chapterNo++ is evaluated
            // before the call.
            for (DocumentPart part : doc.getParts())
            {
                if (part instanceof ReportProvider)
                {
                    try
                    {                                                                                              
                        ((ReportProvider)part).getChapter(pdfDoc, pdfFile, doc, fonts, chapterNo++);         
                    }
                    catch (DocumentException ex)
                    {
                        // A failing part is logged under its own logger, and the loop goes on with
                        // the next part.
                        Application.getLogger(part).warning(ex.getMessage());
                    }
                }
            }

        } 
        catch (DocumentException de) 
        {
            Application.getLogger(this).warning(de.getMessage());
        } 
        catch (IOException ioe) 
        {
            JOptionPane.showMessageDialog(null, "Could not open File: " + filename, "Report Error", JOptionPane.ERROR_MESSAGE);
            Application.getLogger(this).warning(ioe.getMessage()); 
        } 
        finally 
        {
            // Closing in finally finishes the PDF even when the writer or a provider fails.
            pdfDoc.close();              
        }

        // Write extra data (images and tables) in zip file
        ZipOutputStream zos = null;

        try
        {
            // Uses the same base name as the PDF and runs even when the PDF stage failed.
            FileOutputStream out = new FileOutputStream(filename + ".zip");
            zos = new ZipOutputStream(new BufferedOutputStream(out));
            for (DocumentPart part : doc.getParts())
            {
                if (part instanceof ReportProvider)
                {
                     ((ReportProvider)part).getImages(doc, zos);
                     ((ReportProvider)part).getTables(doc, zos);  
                }
            }
        }     
        catch (IOException ioe)
        {
            JOptionPane.showMessageDialog(null, "Could not open File: " + filename, "Report Error", JOptionPane.ERROR_MESSAGE);
            Application.getLogger(this).warning(ioe.getMessage());  
        }
        finally
        {
            // zos stays null when the zip file could not be opened, so there is nothing to close.
            if (zos != null)
                try 
                {
                    // Closing the stream finishes the zip; a failure here gets its own dialog,
                    // separate from the one for opening errors.
                    zos.close();
                } 
                catch (IOException ex) 
                {
                    JOptionPane.showMessageDialog(null, "Could not close File: " + filename, "Report Error", JOptionPane.ERROR_MESSAGE);
                    Application.getLogger(this).warning(ex.getMessage());
                }
        }

        // Also reached after any error that was logged or shown in a dialog above.
        return true;
    }         
}
