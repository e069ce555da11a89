/*
 * Command that opens the desktop's default mail client with the address, subject and body fixed by
 * the subclass constructor. It builds a mailto URI, encodes whitespace, and passes the URI to
 * java.awt.Desktop. It returns false only when mail is not supported, and true even when launching
 * the mailer failed.
 */
package de.jalberex.AppFramework.commands;

import de.jalberex.AppFramework.Application;

import java.awt.Desktop;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JOptionPane;

public abstract class SendMail extends Command
{
    private final String address;
    private final String subject;
    private final String text;
    
    public SendMail(String address, String subject, String text)
    {
        this.address = address;
        this.subject = subject;
        this.text = text;
    }    
    
    @Override
    public boolean run()
    {
        Desktop desktop = Desktop.getDesktop();
        if (!desktop.isSupported(Desktop.Action.MAIL))
            return false;

        // replace all whitespace (incl. tabs, lf, cr) with %20
        String fullText = "mailto:" + address + "?subject=" + subject + "&body=" + text;
        // Only whitespace is encoded: a subject "a b" becomes "a%20b", while other reserved
        // characters such as & or ? in the fields pass through unchanged.
        String uriString = fullText.replaceAll("\\s", "%20");

        try 
        {
            desktop.mail(new URI(uriString));
        }
        catch (URISyntaxException ex)
        {
            // A malformed URI is only logged; the user sees no dialog for it.
            Application.getLogger(this).warning("Mail URI error: " + uriString);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, "Sorry. Could not start your default mailer.", 
                          "Mail Error", JOptionPane.ERROR_MESSAGE);
        }
        return true;
    }      
}
