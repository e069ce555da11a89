/*
 * Stores a fixed zoom factor for one view class in the preferences and broadcasts it on the
 * application bus.
 */
package de.jalberex.cosyra.commands;

import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.commands.Command;
import de.jalberex.cosyra.messages.ZoomMessage;

public class DiagramZoom extends Command {

	private final double zoom;
	private final String viewClassName;
	private final String idSuffix;
	
	public DiagramZoom(double zoom, String idSuffix, String viewClassName) {
		this.zoom = zoom;
		this.viewClassName = viewClassName;
		this.idSuffix = idSuffix;
	}

	/**
	 * Keeps the dot before the simple class name: for view "a.b.TreeView" and suffix "50" the id
	 * is this class's name followed by ".TreeView.50"; getID builds the same string.
	 */
	public String getItemID() {
		int ix = this.viewClassName.lastIndexOf(".");
		String clsName = this.viewClassName.substring(ix);
		return this.getClass().getName() + clsName + "." + this.idSuffix ;
	}
	
	public String getID() {
		int ix = this.viewClassName.lastIndexOf(".");
		String clsName = this.viewClassName.substring(ix);
		return this.getClass().getName() + clsName + "." + this.idSuffix ;
	}

	public boolean run() {
		int ix = this.viewClassName.lastIndexOf(".");
		String clsName = this.viewClassName.substring(ix);
		// With the same example the key is "DocumentPanel.TreeView.zoom".
		Application.getPreferences().putDouble("DocumentPanel" + clsName + ".zoom", this.zoom);
		Application.getInstance().getBus().send(new ZoomMessage(this.zoom, this.viewClassName));
		return true;
	}

}
