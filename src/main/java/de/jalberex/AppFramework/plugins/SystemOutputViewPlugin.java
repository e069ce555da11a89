/*
 * Plugin that registers itself as a view factory for System Output views; each created view
 * immediately redirects System.out into itself, so the most recently created view receives all
 * later output.
 */
package de.jalberex.AppFramework.plugins;

import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.ApplicationView;
import de.jalberex.AppFramework.ApplicationViewFac;
import de.jalberex.AppFramework.Plugin;
import de.jalberex.AppFramework.ViewMainPanel;

public class SystemOutputViewPlugin implements Plugin, ApplicationViewFac {

	public void initializePlugin() {
		Application.getInstance().getViewFacRegistry().add(this);
	}

	public void finalizePlugin() {
	}

	public ApplicationView createView(ViewMainPanel viewMainPanel) {
		SystemOutputView view = new SystemOutputView(viewMainPanel);
		view.grabOutput();
		return view;
	}

	public String getTitle() {
		return "System Output";
	}

	public Class getViewClass() {
		return SystemOutputView.class;
	}

}
