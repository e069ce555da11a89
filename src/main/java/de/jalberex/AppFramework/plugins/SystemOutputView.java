/*
 * Displays text written to redirected output streams in a scrollable styled text pane. The
 * constructor builds the pane and two piped PrintStreams, bold for normal output and red for
 * errors. Each stream has a daemon thread that reads lines from its pipe, appends them through the
 * Swing event thread and brings the view to the front. A right-click popup offers clearing the
 * text and toggling auto scroll, which moves the caret to the end after each append.
 */
package de.jalberex.AppFramework.plugins;

import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.ApplicationView;
import de.jalberex.AppFramework.BusListener;
import de.jalberex.AppFramework.ViewMainPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class SystemOutputView extends ApplicationView {

	public final boolean GRAB_OUT = true;
	public final boolean GRAB_ERR = false;
	public final static String TITLE = "System Output";

	protected JTextPane outputarea;
   	protected StyledDocument outputdoc;
	protected Style errorStyle;
	protected Style outputStyle;
	protected PrintStream errstream;
	protected PrintStream outstream;
	protected boolean autoScroll = true;
	JPopupMenu popupMenu = null;

	public SystemOutputView(ViewMainPanel viewMainPanel) {
		super(TITLE, viewMainPanel);
		// The overrides keep the pane at least as wide as its viewport but let it grow wider, so
		// long lines are not wrapped and scroll horizontally instead.
		outputarea = new JTextPane() {
			public boolean getScrollableTracksViewportWidth() {
				if (getSize().width < getParent().getSize().width) {
					return true;
				} else {
					return false;
				}
			}
			public void setSize( Dimension d ) {
				if (d.width < getParent().getSize().width) {
					d.width = getParent().getSize().width;
				}
				super.setSize( d );
			}
		};
		outputdoc = outputarea.getStyledDocument();
		outputarea.setEditable(true);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(outputarea);
	    scrollPane.setBorder(new LineBorder(Color.GRAY, 1));
	    outputarea.addMouseListener(new MouseAdapter() {
	    	public void mouseClicked(MouseEvent event) {
	    	      // Only BUTTON3, the right button on a typical mouse, opens the popup at the
	    	      // click point.
	    	      if (event.getButton() == MouseEvent.BUTTON3) {
	    	          getPopupMenu().show(outputarea, 
	    	                       event.getX(), event.getY());
	    	        } 
	    	}
	    });
		this.setContentPane(scrollPane);
		
		/** prepare the system-out */
		
		Style defaultStyle = StyleContext.getDefaultStyleContext().
        getStyle(StyleContext.DEFAULT_STYLE);

		errorStyle = outputdoc.addStyle("error", defaultStyle);
		StyleConstants.setForeground(errorStyle, Color.red);
		this.errstream = createStream(errorStyle);
		outputStyle = outputdoc.addStyle("output", defaultStyle);
		StyleConstants.setBold(outputStyle, true);
		this.outstream = createStream(outputStyle);
	}
	
	private JPopupMenu getPopupMenu() {
		// The popup is built once on first use and reused afterwards.
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			JMenuItem mi = new JMenuItem();
			mi.setText("Clear");
			mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					outputarea.setText("");
				}
			});
			popupMenu.add(mi);
			final JCheckBoxMenuItem tmi = new JCheckBoxMenuItem();
			tmi.setText("Auto Scroll");
			tmi.setSelected(autoScroll);
			tmi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// The field holds the real setting, and the check mark is re-synced to it
					// after each flip.
					autoScroll = !autoScroll;
					tmi.setSelected(autoScroll);
				}
			});
			popupMenu.add(tmi);
		}
		return popupMenu;
	}

	/**
	 * Creates a pipe whose write end is returned wrapped in a PrintStream and whose read end is
	 * drained by a background thread that styles each line with the given style.
	 */
	protected PrintStream createStream(final Style style) {
    	PipedOutputStream os;
    	final PipedInputStream input = new PipedInputStream();
    	try {
    		os = new PipedOutputStream( input );
    	} catch (IOException e) {
    		throw new RuntimeException(e);
    	}
    	final BufferedReader br =
    			new BufferedReader( new InputStreamReader( input ) );
    	Thread t = new Thread ("Output Printer") {
    		public void run() {
    			int err = 0; 
    			while (true) {
    				try {
    					String line;
						// readLine strips the line break, so it is appended again separately; each
						// successful line resets the error count to zero.
						while ((line = br.readLine()) != null) {
							append(line, style);
							append("\n", style);
	    					SwingUtilities.invokeLater( new Runnable() {
	    						public void run() {
	    							SystemOutputView.this.toFront();
	    						}
	    					});
	    					err = 0;
						}
    					// readLine returned null, meaning the write end was closed, so the reader
    					// thread ends.
    					return;           //regular stream end
    				} catch ( IOException e) {
    					err++;
    					// Up to four consecutive IOExceptions are retried after writing a newline
    					// into the pipe; on the fifth, when err reaches 5, the error is printed in
    					// the view and the thread stops.
    					if ( err < 5) {
    						try {
								os.write('\n');            // is this needed for restart the stream?
							} catch (IOException e1) {
								// Do nothing for write exception
							}
    					} else {
        					append("\n", style);                          //flush the old line
        					append("*** Input or Output error ***\n", style);
							append(e.toString(), style);
   							return;
    					}
    				}
    			}
    		}
    	};
    	// The thread is a daemon, so it does not keep the JVM running at exit.
    	t.setDaemon( true );
		t.start();
		return new PrintStream( os );
	}


	/**
	 * Prints every bus message to the output area.
	 */
	private void registerListener() {
		Application.getInstance().getBus().addListener(new BusListener() {
    		public void receive (Object message) {
    			try {
					outputdoc.insertString (outputdoc.getLength(), message.toString() + "\n", outputStyle);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
    		}
    	}, Object.class);
	}
	
	public void grabOutput() {
    	// Only System.out is replaced; System.err keeps its previous target, and the notice goes
    	// there.
    	System.setOut(getOut());
		System.err.println("Grabbed System.out!");
	}
	
	public PrintStream getOut() {
		return outstream;
	}
	
	public PrintStream getErr() {
		return errstream;
	}
	
	protected void append(final String msg, final Style style) {
		// Called from the reader threads, so the document update is posted to the Swing event
		// dispatch thread.
		SwingUtilities.invokeLater( new Runnable() {
			public void run(){
				try {
					int startpos = outputarea.getStyledDocument().getLength();
					outputarea.getStyledDocument().insertString( startpos, msg, style );
					int endpos = outputarea.getStyledDocument().getLength();
					// Placing the caret at the document end makes the pane scroll to the newest
					// text.
					if (autoScroll) {
						outputarea.setCaretPosition(endpos);
						outputarea.moveCaretPosition(endpos);
						outputarea.getCaret().setSelectionVisible(true);
					}
				} catch ( BadLocationException e ) {
					e.printStackTrace();
				}
			}
		});
	}

}
