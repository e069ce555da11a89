/*
 * Mail command preset with the support address and a feature request subject, with an empty body.
 */
package de.jalberex.AppFramework.commands;

public class FeatureRequest extends SendMail
{
    public FeatureRequest()
    {
        super("support@mail.example", "ACMESOFT Feature Request", "");
    }        
}
