package de.jalberex.util.StyledStreams;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * A BufferedReader that carries the style set by the writing StyledPrintStream.
 */
public class StyledBufferedReader extends BufferedReader {

	private int style = 0;

	public StyledBufferedReader(Reader in) {
		super(in);
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}
}
