package de.jalberex.cosyra.commands;

import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.commands.Command;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Command class to display the about-dialog
 * 
 */
public class AppAbout extends Command {

	private AppAboutDIA dia;

	public AppAbout() {

		// a startcounter is managed by the pref. 
		// The about dlg will be displayed on start 
		// up every 10 times.
		int cnt = Application.getPreferences().getInt("StartCounter", 0);
		Application.getPreferences().putInt("StartCounter", cnt + 1);
		// The check uses the count from before the increment, so the first start (stored 0) shows
		// the dialog, then stored counts 10, 20 and so on.
		if (cnt%10 == 0)
			run();
	}

	public boolean run() {
		// Only one dialog is kept at a time; any earlier one is disposed before a new one is
		// built.
		if (dia != null)
			dia.dispose();
		dia = new AppAboutDIA();

		// set the license text in the text area
		try {
			// A missing resource also ends in the catch, because setPage rejects a null URL with
			// an IOException.
			dia.getLicenseTextPane().setPage(Application.class.getResource("/res/LICENSE.rtf"));
		} catch (IOException e1) {
			dia.getLicenseTextPane().setText("Sorry, could not find license text.");
		}

		// show the dialog
		Application.center(dia);
		dia.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		dia.setResizable(false);
		// Modality must be set before setVisible; setVisible then blocks until the dialog is
		// closed.
		dia.setModal(true);
		dia.setVisible(true);
		
		return true;
	}
	
	/**
	 * Returns the resource under /res/ with every line, including the last, ended by "\n";
	 * failures give a message string instead of throwing.
	 */
	protected String getFileText (String file) {
		StringBuffer tmp = new StringBuffer();
		String line = null;
		BufferedReader reader;
		try {
			InputStream in = Application.class.getResourceAsStream("/res/" + file);
			if (in == null)
				return "Could not find " + file + "." ;
			reader = new BufferedReader(new InputStreamReader(in));
			while ((line = reader.readLine()) != null) {
				tmp.append(line + "\n");
			}
			reader.close();
		} catch (FileNotFoundException e) {
			return "Could not find " + file + "." ;
		} catch (IOException e) {
			return "Could not read " + file + ".";
		}
		return tmp.toString();
	}
}
