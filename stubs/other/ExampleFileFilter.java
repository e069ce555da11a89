/*
 * Stand-in for the ExampleFileFilter of the Swing demos (not served by any
 * registry): a file chooser filter that accepts folders and the files whose
 * extension was added.
 */
package other;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class ExampleFileFilter extends FileFilter {

	private List<String> extensions = new ArrayList<String>();

	private String description = "";

	public void addExtension(String extension) {
		extensions.add(extension.toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
	}

	public String getDescription() {
		return description;
	}
}
