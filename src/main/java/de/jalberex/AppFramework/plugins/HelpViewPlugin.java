/*
 * Adds a JavaHelp viewer as an application view and a command that opens it. The plugin registers
 * itself as a view factory and registers ContentsCommand. Running that command asks the active
 * panel to show the view keyed by HelpPanel's class name, and each HelpPanel loads the help set
 * from the classpath and shows it in a JHelp component.
 */
package de.jalberex.AppFramework.plugins;

import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.ApplicationView;
import de.jalberex.AppFramework.ApplicationViewFac;
import de.jalberex.AppFramework.Plugin;
import de.jalberex.AppFramework.ViewMainPanel;
import de.jalberex.AppFramework.commands.Command;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class HelpViewPlugin implements Plugin, ApplicationViewFac {
	
	public class ContentsCommand extends Command {
		public boolean run() {
			ViewMainPanel doc = Application.getInstance().getActivePanel();
			// With no active panel nothing is shown, yet the command still reports success.
			if(doc != null) {
				doc.showView(HelpPanel.class.getName());
			}
			return true;
		}

	}
	
	private class HelpPanel extends ApplicationView {
		public HelpSet getHelpSet() {
	        // load the help set
	        URL url;
	        String helpSetFile = "Master.hs";
	        ClassLoader loader = Application.class.getClassLoader();
	        try {
	            // The path is resolved from the classpath root; any exception while building the
	            // HelpSet is logged and yields null.
	            url = Application.class.getResource("/res/help/main.hs");
	            return new HelpSet(null, url);
	        } catch (Exception e) {
	            Application.getLogger(this).warning ("HelpSet " + e.getMessage());
	            Application.getLogger(this).warning ("HelpSet " + helpSetFile +" not found");
	            return null;
	        }
		}

		public HelpPanel(ViewMainPanel viewPanel) {
			super(title, viewPanel);
	        JPanel panel = new JPanel();
	        panel.setBorder(new LineBorder(Color.GRAY, 1));
	        panel.setLayout(new BorderLayout());
			this.setContentPane(new JHelp(getHelpSet()));
		}
	}

	/**
	 * One shared title, used both for the view header and for the factory's getTitle.
	 */
	private static String title = "Help";
	
	public void initializePlugin() {
		Application.getInstance().getViewFacRegistry().add(this);
		 Application.getInstance().registerCommand(new HelpViewPlugin.ContentsCommand());
}

	public void finalizePlugin() {
	}

	public ApplicationView createView(ViewMainPanel viewMainPanel) {
		return new HelpPanel(viewMainPanel);
	}

	public Class getViewClass() {
		return HelpPanel.class;
	}

	public String getTitle() {
		return title;
	}
}
