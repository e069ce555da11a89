package de.jalberex.AppFramework;

/**
 * Special View Factory interface. In addition to ViewFac's method, this
 * interface must have a method such that a View can be created to wrap a
 * certain AppDocument.
 */
public interface ApplicationViewFac extends ViewFac {

    /**
     * Creates a new ApplicationView as UI component for a certain AppDocument in a
     * certain ViewMainPanel.
     * @param panel
     * @return The ApplicationView for a certain AppDocument.
     */
    public abstract ApplicationView createView(ViewMainPanel panel);
    
}
