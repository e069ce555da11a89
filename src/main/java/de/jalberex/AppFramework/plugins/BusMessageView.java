/*
 * Shows a running log of the messages posted on the application bus, in bold text. The constructor
 * builds a bordered panel that holds a text pane and a bold style, then subscribes to the bus.
 * Each message's toString is appended as one line. A DocumentAdded message also subscribes the
 * same listener to that document's own bus, so the document's messages join the same log.
 */
package de.jalberex.AppFramework.plugins;

import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.ApplicationView;
import de.jalberex.AppFramework.BusListener;
import de.jalberex.AppFramework.ViewMainPanel;
import de.jalberex.AppFramework.messages.DocumentAdded;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class BusMessageView extends ApplicationView {
	
	private JTextPane outputarea;
	private StyledDocument outputdoc;
	private Style outputStyle;
	
	public final static String TITLE = "Bus Messages";

	public BusMessageView(ViewMainPanel viewMainPanel) {
		super(TITLE, viewMainPanel);
		
		JPanel panel = new JPanel();
	    panel.setBorder(new LineBorder(Color.GRAY, 1));
	    
		outputarea = new JTextPane();
   		outputdoc = outputarea.getStyledDocument();
		Style defaultStyle = StyleContext.getDefaultStyleContext().
        getStyle(StyleContext.DEFAULT_STYLE);
		outputStyle = outputdoc.addStyle("output", defaultStyle);
		StyleConstants.setBold(outputStyle, true);
		panel.setLayout(new BorderLayout());
		panel.add(outputarea, BorderLayout.CENTER);
		this.setContentPane(panel);
		// Subscribing last means the document and style that the listener uses already exist when
		// the first message arrives.
		registerListener();
	}

	/**
	 * Prints every bus message, including those of newly added documents.
	 */
	private void registerListener() {
		Application.getInstance().getBus().addListener(new BusListener() {
    		public void receive (Object message) {
    			try {
					outputdoc.insertString (outputdoc.getLength(), message.toString() + "\n", outputStyle);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
				// Passing this, which is the anonymous listener and not the view, reuses the same
				// printing logic for the document's bus.
				if (message instanceof DocumentAdded) {
					((DocumentAdded)message).getDocument().getBus().addListener(this, Object.class);
				}
    		}
    	},Object.class);
		
	}

}
