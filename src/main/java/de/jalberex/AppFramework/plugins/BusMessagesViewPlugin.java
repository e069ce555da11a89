/*
 * Plugin that registers itself as a view factory so the application can create bus-message log
 * views; each createView call builds a new BusMessageView, whose title matches the one returned
 * here.
 */
package de.jalberex.AppFramework.plugins;

import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.ApplicationView;
import de.jalberex.AppFramework.ApplicationViewFac;
import de.jalberex.AppFramework.Plugin;
import de.jalberex.AppFramework.ViewMainPanel;

public class BusMessagesViewPlugin implements Plugin, ApplicationViewFac {

	public void initializePlugin() {
		Application.getInstance().getViewFacRegistry().add(this);
	}

	public ApplicationView createView(ViewMainPanel viewMainPanel) {
		return new BusMessageView(viewMainPanel);
	}

	public void finalizePlugin() {
	}

	public String getTitle() {
		return "Bus Messages";
	}

	public Class getViewClass() {
		return BusMessageView.class;
	}

}
