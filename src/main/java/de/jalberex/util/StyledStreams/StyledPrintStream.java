/*
 * A PrintStream writing into a pipe that other instances can share; each print overload first
 * hands this stream's fixed style index to the shared StyledBufferedReader. The reading side can
 * then ask that reader which style the last printing stream used.
 */
package de.jalberex.util.StyledStreams;

import java.io.PipedOutputStream;
import java.io.PrintStream;

/** 
 * a PrintStream for the styled StyledStream
 */
public class StyledPrintStream extends PrintStream {
 
 private final StyledBufferedReader sbr;
 private int style = 0;
 
 public StyledPrintStream( PipedOutputStream ps, StyledBufferedReader sbr, int style ) {
  super( ps );
  this.style = style;
  this.sbr = sbr;
 }
 
 /**
  * Runs first in every print overload, so the style is handed over before the bytes enter the
  * pipe.
  */
 private void setStyle(){
   sbr.setStyle( style );

 }
 
 @Override
public void print(boolean b) {
  setStyle();
  super.print( b );
 }

 @Override
public void print(char c) {
  setStyle();
  super.print( c );
 }

 @Override
public void print(char[] s) {
  setStyle();
  super.print( s );
 }

 @Override
public void print(double d) {
  setStyle();
  super.print( d );
 }

 @Override
public void print(float f) {
  setStyle();
  super.print( f );
 }

 @Override
public void print(int i) {
  setStyle();
  super.print( i );
 }

 @Override
public void print(long l) {
  setStyle();
  super.print( l );
 }

 @Override
public void print(Object obj) {
  setStyle();
  super.print( obj );
 }

 @Override
public void print(String s) {
  setStyle();
  super.print( s );
 }

 
 

 
}
