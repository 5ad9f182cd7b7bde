/*
 * Pairs a fill colour with an axis-aligned rectangle; render() sets that colour and draws the
 * rectangle.
 */
package mini.island;

import bogus.core.BogusCore;

import graphics.Shape;

import java.awt.geom.Rectangle2D;

import owg.util.opengl.ColorF;

public class Rect {

	private final ColorF color;
	public final Rectangle2D.Double shape;

	public Rect(ColorF color, double x, double y, double w, double h) {
		this(color, new Rectangle2D.Double(x, y, w, h));
	}

	public Rect(ColorF color, Rectangle2D.Double shape) {
		this.color = color;
		this.shape = shape;
	}

	public void render() {
		BogusCore.egl.setColor(this.color);
		Shape.drawRectangle(this.shape);
	}
}
