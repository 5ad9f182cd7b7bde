// Replaces the game's shape drawing library (graphics.Shape): rectangles, lines, circles, ellipses and pie charts in the current EGL's color, drawn through its immediate mode wrapper.
package graphics;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;

import fenlanix.deprecated.Sprite;

import java.awt.geom.Rectangle2D;

import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.ImmediateModeWrapper;

public class Shape
{
	private static EGL<?> egl()
	{
		return EGL.getEGL(GLContext.getCurrentGL());
	}
	
	/** An untextured shape in the current color; the caller adds vertices and calls glEnd. */
	private static ImmediateModeWrapper<?> begin(int mode)
	{
		EGL<?> egl = egl();
		egl.disableTexture();
		ImmediateModeWrapper<?> im = egl.immediateMode();
		im.glBegin(false, mode, 2, false, 0, 0);
		return im;
	}
	
	/** A filled rectangle between the corners (x1, y1) and (x2, y2). */
	public static void drawRectangle(float x1, float y1, float x2, float y2)
	{
		ImmediateModeWrapper<?> im = begin(GL.GL_TRIANGLE_STRIP);
		im.glVertex2f(x1, y1);
		im.glVertex2f(x1, y2);
		im.glVertex2f(x2, y1);
		im.glVertex2f(x2, y2);
		im.glEnd();
	}
	
	/** A rectangle at (x, y) of the given size, filled or as a one unit wide outline. */
	public static void drawRectangle(boolean filled, float x, float y, float width, float height)
	{
		if (filled)
		{
			drawRectangle(x, y, x + width, y + height);
			return;
		}
		ImmediateModeWrapper<?> im = begin(GL.GL_LINE_LOOP);
		im.glVertex2f(x, y);
		im.glVertex2f(x + width, y);
		im.glVertex2f(x + width, y + height);
		im.glVertex2f(x, y + height);
		im.glEnd();
	}
	
	public static void drawRectangle(Rectangle2D r)
	{
		drawRectangle((float) r.getMinX(), (float) r.getMinY(), (float) r.getMaxX(), (float) r.getMaxY());
	}
	
	/** A line of the given width, centered on the segment from (x1, y1) to (x2, y2). */
	public static void drawLine(double x1, double y1, double x2, double y2, double width)
	{
		double[] q = lineQuad(x1, y1, x2, y2, width);
		if (q == null)
			return;
		ImmediateModeWrapper<?> im = begin(GL.GL_TRIANGLE_STRIP);
		for (int i = 0; i < 8; i += 2)
			im.glVertex2d(q[i], q[i + 1]);
		im.glEnd();
	}
	
	/**
	 * A line textured with the sprite's first frame, repeated along the line once per texture
	 * width, across the full width of the line.
	 */
	public static void drawLine(Sprite pattern, double x1, double y1, double x2, double y2, double width)
	{
		double[] q = lineQuad(x1, y1, x2, y2, width);
		if (q == null)
			return;
		EGL<?> egl = egl();
		double repeats = Math.hypot(x2 - x1, y2 - y1) / pattern.texture.width;
		pattern.texture.setRepeating(egl, true, false);
		egl.enableTexture2D(pattern.texture, 0);
		ImmediateModeWrapper<?> im = egl.immediateMode();
		im.glBegin(false, GL.GL_TRIANGLE_STRIP, 2, false, 0, 2);
		im.glTexCoord2d(0, 0);
		im.glVertex2d(q[0], q[1]);
		im.glTexCoord2d(0, 1);
		im.glVertex2d(q[2], q[3]);
		im.glTexCoord2d(repeats, 0);
		im.glVertex2d(q[4], q[5]);
		im.glTexCoord2d(repeats, 1);
		im.glVertex2d(q[6], q[7]);
		im.glEnd();
		egl.disableTexture();
		pattern.texture.setRepeating(egl, false, false);
	}
	
	/** Corners start-left, start-right, end-left, end-right; null for a zero length line. */
	private static double[] lineQuad(double x1, double y1, double x2, double y2, double width)
	{
		double len = Math.hypot(x2 - x1, y2 - y1);
		if (len == 0)
			return null;
		double nx = -(y2 - y1) / len * width / 2, ny = (x2 - x1) / len * width / 2;
		return new double[] {x1 + nx, y1 + ny, x1 - nx, y1 - ny, x2 + nx, y2 + ny, x2 - nx, y2 - ny};
	}
	
	/** A filled circle, with enough segments to look round at its radius. */
	public static void drawCircle(float x, float y, float radius)
	{
		drawEllipse(x, y, radius, radius, (int) Math.max(4, Math.min(64, Math.sqrt(Math.abs(radius)) * 2)));
	}
	
	/** A filled ellipse with the given radii, made of quarterSegments segments per quarter turn. */
	public static void drawEllipse(float x, float y, float xRadius, float yRadius, int quarterSegments)
	{
		int n = Math.max(1, quarterSegments) * 4;
		ImmediateModeWrapper<?> im = begin(GL.GL_TRIANGLE_FAN);
		im.glVertex2f(x, y);
		for (int i = 0; i <= n; i++)
		{
			double a = 2 * Math.PI * i / n;
			im.glVertex2d(x + Math.cos(a) * xRadius, y + Math.sin(a) * yRadius);
		}
		im.glEnd();
	}
	
	/**
	 * A filled pie chart: one wedge per value, in proportion to the values' sum and in the
	 * matching color, starting at angle degrees (clockwise on a y-down screen) from the +x axis.
	 * The whole circle is made of about the given number of segments, at least one per wedge.
	 */
	public static void drawPieChart(float x, float y, float radius, int segments, float angle, float[] values, ColorF[] colors)
	{
		double sum = 0;
		for (float v : values)
			sum += v;
		if (sum <= 0)
			return;
		EGL<?> egl = egl();
		ColorF previous = egl.getColor();
		double a = Math.toRadians(angle);
		for (int w = 0; w < values.length; w++)
		{
			double sweep = 2 * Math.PI * values[w] / sum;
			if (sweep <= 0)
				continue;
			egl.setColor(colors[w % colors.length]);
			int n = Math.max(1, (int) Math.ceil(segments * values[w] / sum));
			ImmediateModeWrapper<?> im = begin(GL.GL_TRIANGLE_FAN);
			im.glVertex2f(x, y);
			for (int i = 0; i <= n; i++)
			{
				double b = a + sweep * i / n;
				im.glVertex2d(x + Math.cos(b) * radius, y + Math.sin(b) * radius);
			}
			im.glEnd();
			a += sweep;
		}
		egl.setColor(previous);
	}
}
