/*
 * Appends each character run written to this Writer at the end of a Swing StyledDocument, always
 * in the one style added to that document at construction. print and println go through Writer's
 * own write(String) path, which ends in write(char[], int, int), and rethrow any IOException as a
 * RuntimeException.
 */
package de.jalberex.util.StyledStreams;

import java.io.IOException;
import java.io.Writer;

import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class  StyledDocumentWriter extends Writer{
 
 
 protected StyledDocument outputdoc;
 private Style style;
        

 public StyledDocumentWriter(StyledDocument outputdoc )   {
   this.outputdoc=outputdoc;
   Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
   style = outputdoc.addStyle("mystyle", def);
   
 }
 
 public Style getStyle(){
   return style;
 }
   
   @Override
public void write(char[] cbuf, int off, int len) throws IOException {
  // Builds a String from the whole buffer and then cuts out [off, off+len); e.g. off 2 and len 3
  // keep chars 2 to 4.
  String s = new String(cbuf).substring(off, off+len);
  
     try { outputdoc.insertString( outputdoc.getLength(), s, style ); }
     catch( BadLocationException ex ) { ex.printStackTrace(); }
      }

 @Override
public void flush() throws IOException {
   
 }

 @Override
public void close() throws IOException {
   
 }
 
 public void print( String x ){
   try {
    super.write( x );
   } catch (IOException e) {
     throw new RuntimeException( e );
   } 
 }
  
 public void println( String x ){
   // The line end is a single \n, appended to the text before printing.
   print ( x + "\n" ) ;
 }
 
 

}
