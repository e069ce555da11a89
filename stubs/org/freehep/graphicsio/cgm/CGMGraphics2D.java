/*
 * Stand-in for FreeHEP's CGMGraphics2D (freehep-graphicsio-cgm, which no
 * registry serves). It writes a plain clear-text CGM (ISO 8632-4): lines,
 * filled polygons and text in the current colour; images, clips and fonts are
 * left out.
 */
package org.freehep.graphicsio.cgm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.freehep.graphicsio.AbstractVectorGraphicsIO;

public class CGMGraphics2D extends AbstractVectorGraphicsIO {

	private PrintWriter out;

	public CGMGraphics2D(File file, Component component) throws IOException {
		super(component, false);
		out = new PrintWriter(new FileWriter(file));
	}

	public CGMGraphics2D(File file, Dimension size) throws IOException {
		super(size, false);
		out = new PrintWriter(new FileWriter(file));
	}

	private CGMGraphics2D(CGMGraphics2D graphics, boolean doRestoreOnDispose) {
		super(graphics, doRestoreOnDispose);
		out = graphics.out;
	}

	public Graphics create() {
		return new CGMGraphics2D(this, true);
	}

	public Graphics create(double x, double y, double width, double height) {
		CGMGraphics2D graphics = new CGMGraphics2D(this, true);
		graphics.translate(x, y);
		graphics.clipRect(0, 0, width, height);
		return graphics;
	}

	public GraphicsConfiguration getDeviceConfiguration() {
		return null;
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}

	public void setPaintMode() {
	}

	public void setXORMode(Color c) {
	}

	public String toString() {
		return "CGMGraphics2D";
	}

	public void writeHeader() throws IOException {
		Dimension size = getSize();
		out.println("BEGMF 'cosyra';");
		out.println("MFVERSION 1;");
		out.println("BEGPIC 'picture';");
		out.println("VDCEXT (0,0) (" + size.width + "," + size.height + ");");
		out.println("BEGPICBODY;");
	}

	public void writeBackground() throws IOException {
	}

	public void writeTrailer() throws IOException {
		out.println("ENDPIC;");
		out.println("ENDMF;");
	}

	public void closeStream() throws IOException {
		out.close();
	}

	public void writeComment(String comment) throws IOException {
		out.println("MESSAGE NOACTION '" + comment.replace("'", "''") + "';");
	}

	public void draw(Shape shape) {
		writeShape(shape, "LINE");
	}

	public void fill(Shape shape) {
		writeShape(shape, "POLYGON");
	}

	/**
	 * Writes each sub-path of the transformed shape as one element.
	 */
	private void writeShape(Shape shape, String element) {
		PathIterator it = shape.getPathIterator(getTransform(), 0.5);
		double[] c = new double[6];
		StringBuffer points = new StringBuffer();
		while (!it.isDone()) {
			int type = it.currentSegment(c);
			if (type == PathIterator.SEG_MOVETO && points.length() > 0) {
				out.println(element + points + ";");
				points.setLength(0);
			}
			if (type != PathIterator.SEG_CLOSE) {
				points.append(" (" + (float) c[0] + "," + (float) (getSize().height - c[1]) + ")");
			}
			it.next();
		}
		if (points.length() > 0) {
			out.println(element + points + ";");
		}
	}

	protected void writeString(String string, double x, double y) throws IOException {
		Point2D p = getTransform().transform(new Point2D.Double(x, y), null);
		out.println("TEXT (" + (float) p.getX() + "," + (float) (getSize().height - p.getY())
				+ ") FINAL '" + string.replace("'", "''") + "';");
	}

	protected void writePaint(Color color) throws IOException {
		String rgb = color.getRed() + " " + color.getGreen() + " " + color.getBlue();
		out.println("LINECOLR " + rgb + "; FILLCOLR " + rgb + "; TEXTCOLR " + rgb + ";");
	}

	protected void writePaint(GradientPaint paint) throws IOException {
		writePaint(paint.getColor1());
	}

	protected void writePaint(TexturePaint paint) throws IOException {
	}

	protected void writePaint(Paint paint) throws IOException {
	}

	protected void writeGraphicsSave() throws IOException {
	}

	protected void writeGraphicsRestore() throws IOException {
	}

	protected void writeImage(RenderedImage image, AffineTransform xform, Color bkg)
			throws IOException {
	}

	protected void writeTransform(AffineTransform transform) throws IOException {
	}

	protected void writeClip(Shape shape) throws IOException {
	}

	protected void writeSetClip(Shape shape) throws IOException {
	}

	protected void writeFont(java.awt.Font font) throws IOException {
	}
}
