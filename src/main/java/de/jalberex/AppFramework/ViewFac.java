package de.jalberex.AppFramework;

/**
 * A factory to create new document views. 
 *
 */
public interface ViewFac {
	/**
	 * Gets a title for the view this ViewFac creates. 
	 * It could be used for the ViewMenu item for example.
	 * @return the title
	 */
	public String getTitle();

	/**
	 * Class of the created view. ViewFacRegistry uses its name as the registry key.
	 */
	public Class getViewClass();
}
