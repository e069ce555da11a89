/*
 * A Swing panel holding a read-only styled text pane that is fed by three PrintStreams (ERR, OUT,
 * ITALIC). All three write into one PipedOutputStream. A daemon thread reads lines from the piped
 * input through a StyledBufferedReader and appends each line, plus a newline, in the style index
 * the reader reports. initComponents must run before initStreams, because the styles are added to
 * the pane's document. The pipe and the reader must exist before the streams that share them.
 */
package de.jalberex.util.StyledStreams;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Provides several System.out-like Printstreams, which print to 
 * styled JtextAreas.
 */
public class StyledStream extends javax.swing.JPanel 
{
  private static final long serialVersionUID = 1L;
  /**
   * Indices into both styles and streams: ERR is red, OUT is SansSerif and ITALIC is italic.
   */
  public static final int ERR = 0, OUT = 1, ITALIC = 2;
  protected   JTextPane outputarea;
  protected   StyledDocument outputdoc;
  protected   Style[]  styles;
  protected   PrintStream[] streams;
  protected StyledBufferedReader sbr;
  protected PipedOutputStream os;

	public StyledStream() 
	{
		initComponents();
		
	  PipedInputStream is = new PipedInputStream();
	  try {
      os = new PipedOutputStream( is );
    } catch ( IOException e1 ) {
      throw new RuntimeException( e1 );
    }
	  sbr = new StyledBufferedReader( 
	      new InputStreamReader(is) );
    

    /// Die Output-Area threae:
    Thread t = new Thread( "Output Printer" ){
      // counts the failed reads in a row, over the retries too
      int errors = 0;
      public void run(){
        String s;
        try{
          // Blocks for each line until readLine returns null. The style is fetched after the line
          // is read, so the line gets whatever index the reader holds at that moment.
          while ((s= sbr.readLine() ) != null){
            int style = sbr.getStyle();
            append (s , style); 
            append ( "\n", style) ;
            errors = 0;
          } 
        } catch ( IOException ex ) {
          // Retries by writing a newline into the pipe and calling run again on the same thread.
          // Failures 1 to 4 in a row retry; the fifth appends the error text in ERR style and lets
          // the thread end.
          if ( ++errors < 5 ){
            try {
              os.write( '\n' );
            } catch (IOException e) {
            }
            run();
          } else {
            append ( "\n", ERR ) ;
            append ( "*** Input or Output error ***\n" , ERR) ;
            append ( ex.toString(), ERR ) ;
          }
        }
      }
    };
    // we must be a daemon Thread:
    // otherwise we would have to break
    // our reader before terminating a program...
    t.setDaemon( true );
    t.start();
    
    initStreams();
	}
	
	private void initStreams( ){
	  // let sea of 5 streams:
	  styles = new Style[5];
	  // Five slots, but only indices 0 to 2 get a stream, so getStyledOut(3) or getStyledOut(4)
	  // returns null.
	  streams = new PrintStream[5];
    Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
    Style regular = outputdoc.addStyle("regular", def);
    StyleConstants.setFontFamily(regular, "SansSerif");
    styles[OUT] = regular;
    


    Style s = outputdoc.addStyle("error", def);
    StyleConstants.setForeground(s, Color.RED);
    styles[ERR] = s;

    s = outputdoc.addStyle("italic", def);
    StyleConstants.setItalic(s, true);
    styles[ITALIC] = s;

    Style s_br = outputdoc.addStyle("output", regular);
    StyleConstants.setBold(s_br, true);
		// All three streams share the pipe and the reader; only the style index differs.
		PrintStream out = new StyledPrintStream( os, sbr, StyledStream.ERR);
		streams[StyledStream.ERR] = out;
		out = new StyledPrintStream( os, sbr, StyledStream.OUT);
		streams[StyledStream.OUT] = out;
		out = new StyledPrintStream( os, sbr, StyledStream.ITALIC);
		streams[StyledStream.ITALIC] = out;
	  	  
	}
	

	private void initComponents() {
		setLayout(new BorderLayout());
		
	  outputarea = new JTextPane(){////////INNER CLASS BEGINNING//////////////
      private static final long serialVersionUID = 1L;

      // Returns true while the pane is narrower than its parent, so the pane stretches to the view
      // width. Once it is as wide or wider, it keeps its own width and the scroll pane scrolls
      // sideways.
      @Override
	  public boolean getScrollableTracksViewportWidth() {
	    if (getSize().width < getParent().getSize().width) {
	      return true;
	    } else {
	      return false;
	    }
	  } 
	  // ////////METHOD BETWEEN/////////////

	  @Override
	public void setSize (java.awt.Dimension d) {
		    // Raises the requested width to at least the parent's width, changing the passed
		    // Dimension itself.
		    if (d.width < getParent().getSize().width) {
		      d.width = getParent().getSize().width;
		    }
		    super.setSize(d);
		  }
		  // ///////////INNER CLASS ENDING//////////////
		};
		outputdoc = outputarea.getStyledDocument();
		outputarea.setEditable( false );

    JScrollPane jscp = new JScrollPane();
    jscp.setViewportView( outputarea );
    add(jscp, BorderLayout.CENTER );
	}
	
	/**
	 * Inserts at the current end in styles[style]; a style outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected void append ( String msg, int style ) {
		Style fgColor = styles[style];
		try 
		{
			outputdoc.insertString ( outputdoc.getLength(),msg, fgColor );
		}
		catch ( BadLocationException e ) 
		{
			e.printStackTrace();
		}
	}
	
	public PrintStream getStyledOut( int n ){
    return streams[n];
  }

	
	 /**
   * set the interval, an optional string 
   * corresponding to output in this stream
   * will be marked using.
   * 
   *  
   */
  public void setPosition( String s ) {
     String old = outputarea.getText();
     old = old.replaceAll("\r\n", "\n");
     int start, end;
     if ( s!= null ) {
       start = old.lastIndexOf(s);
       end = start ;
       end += s.length();
     } else {
       start = old.length();
       end = start;
       
     }
      // Selects only a match that starts after offset 0 and ends before the last char. E.g. text
      // "ab\ncd\n" (length 6) with s "cd" gives start 3 and end 5, which is selected. A missing s
      // gives -1 and a null s gives start equal to length, so neither selects anything.
      if (start > 0 && start < old.length() && end<old.length()){
        try{
        outputarea.setCaretPosition(start);
        outputarea.moveCaretPosition(end);
        outputarea.getCaret().setSelectionVisible(true);
        } catch ( IllegalArgumentException e) {
          System.err.println(start);
          System.err.println(end);
          System.err.println(old.length());
          System.err.println("");
          throw e;
        }
      }
    }

  
	
	
	
}
