package de.jalberex.AppFramework;

import java.io.Serializable;

/**
 * <code>DocumentPart</code> is a part of a <code>Document</code>, typically 
 * one data object, one view, .....
 */
public interface DocumentPart extends Serializable {

	/**
	 * After a document is fully loaded and all part have been loaded
	 * resp. created the <code>DocumentParts</code> fetch their 
	 * dependencies.
	 * 
	 * @param mainDocument
	 */
	public void initDependencies(AppDocument mainDocument);

}
