/*
 * Document view for FMEA blocks that only hands its fixed title, the document and the parent panel
 * to DocumentView.
 */
package de.jalberex.cosyra.FMEA;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.DocumentView;
import de.jalberex.AppFramework.ViewMainPanel;

public class FMEABlocksTable extends DocumentView
{
	public static final String title = "FMECA Blocks";

	public FMEABlocksTable(AppDocument doc, ViewMainPanel parent)
	{
		super(FMEABlocksTable.title, doc, parent);
	}

}
