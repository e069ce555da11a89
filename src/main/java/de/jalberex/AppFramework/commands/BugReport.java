/*
 * Mail command preset with the support address and a bug report subject, with an empty body.
 */
package de.jalberex.AppFramework.commands;

public class BugReport extends SendMail
{
    public BugReport()
    {       
        super("support@mail.example", "ACMESOFT Bug Report", "");
    }          
}
