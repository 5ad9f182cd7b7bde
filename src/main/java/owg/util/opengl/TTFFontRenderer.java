package owg.util.opengl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLContext;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.TreeSet;

import owg.util.euclidian.Compass;
import owg.util.euclidian.VXF;

/**
 * Draws text in a java.awt.Font. The glyphs are drawn by Java2D into a texture atlas, which is
 * made on first use and again whenever a character not yet in it is met.
 * <p>
 * Lines are getLineSeparation() times the font size apart.
 */
public class TTFFontRenderer implements GLFont
{
	/**
	 * Read on each cache miss of getFont; fonts already cached keep the file they came from.
	 */
	public static File FONT_DIRECTORY = new File("res/fonts/");
	private static final HashMap<String, Font> fonts = new HashMap<>();

	/** Floats per vertex: position 3, texcoord 2, color 4. */
	private static final int VERTEX_SIZE = 9;

	private static class Glyph
	{
		int x, y, w, h;
		/** Top left of the glyph image relative to the pen position on the baseline. */
		int xOff, yOff;
		int advance;
	}

	private final Font font;
	private final float lineSeparation;
	private final boolean antialias;
	private final FontMetrics metrics;
	private final int padding;

	private final TreeSet<Character> charset = new TreeSet<>();
	private final HashMap<Character, Glyph> glyphs = new HashMap<>();
	private boolean atlasOutdated = true;
	private Tex tex;
	private int vbo = 0;

	private ColorProducer colorP;
	private OffsetProducer offsetP;
	private EGL<?> beginEGL;

	/**
	 * A font file of res/fonts, found by name without extension and ignoring case, e.g.
	 * "courier new" for "Courier New.ttf". A font that cannot be read is replaced by the logical
	 * SansSerif font.
	 */
	public static synchronized Font getFont(String name)
	{
		// Keyed by the lower-case name, so names differing only in case share one entry. A name
		// that failed is cached with its fallback, so the directory is searched only once for it.
		Font f = fonts.get(name.toLowerCase());
		if(f != null)
			return f;
		File file = null;
		File[] files = FONT_DIRECTORY.listFiles();
		if(files != null)
			for(File c : files)
			{
				String n = c.getName().toLowerCase();
				// The 4 characters cut off are ".ttf" or ".otf". If several files match, the last
				// one listed wins.
				if((n.endsWith(".ttf") || n.endsWith(".otf")) && n.substring(0, n.length() - 4).equals(name.toLowerCase()))
					file = c;
			}
		try
		{
			if(file == null)
				throw new IOException("No font file for " + name + " in " + FONT_DIRECTORY);
			// createFont returns the font at size 1, so a size must be derived before it is used
			// for text.
			f = Font.createFont(Font.TRUETYPE_FONT, file);
		}
		catch(IOException | FontFormatException e)
		{
			System.err.println("Warning: Font " + name + " could not be loaded, using SansSerif: " + e.getMessage());
			// Unlike a loaded file, the fallback has size 12.
			f = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
		}
		fonts.put(name.toLowerCase(), f);
		return f;
	}

	public TTFFontRenderer(Font font, ColorF color, boolean antialias)
	{
		this(font, -1, color, antialias);
	}

	/**
	 * @param lineSeparation Distance between lines in multiples of the font size, or negative for
	 *            the font's own line height.
	 */
	public TTFFontRenderer(Font font, float lineSeparation, ColorF color, boolean antialias)
	{
		this.font = font;
		this.antialias = antialias;
		// Metrics come from a Graphics2D with the same hints as the atlas drawing, so widths match
		// what buildAtlas draws.
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		setHints(g);
		this.metrics = g.getFontMetrics(font);
		g.dispose();
		// Negative means the font's height over its size, e.g. height 19 at size 16 gives 1.1875.
		this.lineSeparation = lineSeparation < 0 ? metrics.getHeight() / font.getSize2D() : lineSeparation;
		// Room around each glyph for parts reaching past its advance or ascent; size 16 gives 6.
		this.padding = 2 + (int)Math.ceil(font.getSize2D() / 4);
		// The atlas starts with printable ASCII (32 to 126) and 160 to 255; other characters join
		// it when first met.
		for(char c = 32; c < 127; c++)
			charset.add(c);
		for(char c = 160; c < 256; c++)
			charset.add(c);
		setColor(color);
	}

	private void setHints(Graphics2D g)
	{
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				antialias ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	public Font getFont()
	{
		return font;
	}

	// ############ Metrics

	private static boolean isControl(char c)
	{
		// Control characters take no width and never get a glyph.
		return c < 32 || c == 127;
	}

	@Override
	public float getCharWidth(char c)
	{
		if(isControl(c))
			return 0;
		return metrics.charWidth(c);
	}

	@Override
	public float getLineWidth(CharSequence string)
	{
		float w = 0;
		for(int i = 0; i < string.length(); i++)
			w += getCharWidth(string.charAt(i));
		return w;
	}

	@Override
	public float getUnseparatedLineHeight()
	{
		return font.getSize2D();
	}

	@Override
	public float getLineSeparation()
	{
		return lineSeparation;
	}

	@Override
	public float getLineHeight()
	{
		return font.getSize2D() * lineSeparation;
	}

	@Override
	public int getSize()
	{
		return font.getSize();
	}

	@Override
	public void setColorProducer(ColorProducer color)
	{
		colorP = color;
	}

	@Override
	public ColorProducer getColorProducer()
	{
		return colorP;
	}

	@Override
	public void setOffsetProducer(OffsetProducer offset)
	{
		offsetP = offset;
	}

	// ############ Atlas

	/**
	 * Draws every glyph of the character set into a new texture, replacing the old one.
	 */
	private void buildAtlas(EGL<?> egl)
	{
		if(tex != null)
			tex.destroy(egl);
		// The cell height holds ascent, descent and padding above and below.
		int cellH = metrics.getAscent() + metrics.getDescent() + padding * 2;
		int width = 512;
		// A power of two, at least 512 and at least 8 cell heights; cellH 70 gives 1024.
		while(width < cellH * 8)
			width *= 2;
		// Lay the cells out in rows first, to know the height.
		int x = 0, y = 0;
		glyphs.clear();
		for(char c : charset)
		{
			Glyph g = new Glyph();
			g.advance = metrics.charWidth(c);
			g.w = g.advance + padding * 2;
			g.h = cellH;
			if(x + g.w > width)
			{
				x = 0;
				y += cellH;
			}
			g.x = x;
			g.y = y;
			g.xOff = -padding;
			// The cell's top left is padding + ascent above and padding left of the pen, matching
			// the drawString position below.
			g.yOff = -(metrics.getAscent() + padding);
			x += g.w;
			glyphs.put(c, g);
		}
		// The smallest power of two that holds every row.
		int height = 1;
		while(height < y + cellH)
			height *= 2;

		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		setHints(g2);
		g2.setFont(font);
		g2.setColor(java.awt.Color.WHITE);
		for(char c : charset)
		{
			Glyph g = glyphs.get(c);
			// drawString takes the baseline, which is the cell top plus padding and ascent.
			g2.drawString(String.valueOf(c), g.x + padding, g.y + padding + metrics.getAscent());
		}
		g2.dispose();

		// White glyphs with premultiplied alpha.
		int[] argb = img.getRGB(0, 0, width, height, null, 0, width);
		byte[] data = new byte[width * height * 4];
		for(int i = 0; i < argb.length; i++)
		{
			// The alpha byte of the packed ARGB pixel is copied to all four channels.
			byte a = (byte)(argb[i] >>> 24);
			data[i * 4] = a;
			data[i * 4 + 1] = a;
			data[i * 4 + 2] = a;
			data[i * 4 + 3] = a;
		}
		tex = new Tex("TTF " + font.getFontName() + " " + font.getSize(), new byte[][] {data}, new Point(), width, height, 1f, 1f,
				GL.GL_RGBA, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, false, antialias, antialias, Tex.REPEAT_NONE, false);
		// Cleared only after the new texture is in place.
		atlasOutdated = false;
	}

	/**
	 * Makes the glyph texture now, instead of on first render.
	 */
	public void forceInitialization(EGL<?> egl)
	{
		if(atlasOutdated)
			buildAtlas(egl);
		tex.tex(egl, 0);
	}

	private Glyph glyph(char c)
	{
		if(isControl(c))
			return null;
		Glyph g = glyphs.get(c);
		// A character not yet in the atlas returns null; it is added to the set so the next
		// buildAtlas draws it. Characters the font cannot display are never added.
		if(g == null && !charset.contains(c) && font.canDisplay(c))
		{
			charset.add(c);
			atlasOutdated = true;
		}
		return g;
	}

	// ############ Drawing

	@Override
	public void render(EGL<?> egl, String string, float x, float y, Compass orientation)
	{
		render(egl, string.split("\n", -1), x, y, orientation);
	}

	/**
	 * The block of lines is placed so that the orientation's point of it lies at (x, y): the top
	 * of the text for north, the baseline of the last line for south.
	 */
	@Override
	public void render(EGL<?> egl, CharSequence[] text, float x, float y, Compass orientation)
	{
		if(egl.shadeless)
			return;
		// Characters new to the atlas are noted on the way, and the atlas is remade before drawing.
		for(CharSequence seq : text)
			for(int i = 0; i < seq.length(); i++)
				glyph(seq.charAt(i));
		if(atlasOutdated)
			buildAtlas(egl);

		final float lh = getLineHeight();
		final float ascent = metrics.getAscent();
		final float top = y - text.length * lh * orientation.dy;
		// With dy 0 the first baseline is ascent below y, so the text top is at y. With dy 1 it is
		// (lines - 1) * lh above y, so the last baseline lies on y.
		final float baseline0 = top + ascent + (lh - ascent) * orientation.dy;
		final boolean premul = egl.shouldPremultiplyColor();
		// Kept to restore after drawing.
		final ColorF startColor = egl.getColor();
		ColorF color = startColor;

		int n = 0;
		for(CharSequence seq : text)
			n += seq.length();
		// Room for 6 vertices of 9 floats per character; controls and spaces use none, so k counts
		// what was filled.
		float[] v = new float[n * 6 * VERTEX_SIZE];
		int k = 0;
		for(int t = 0; t < text.length; t++)
		{
			CharSequence seq = text[t];
			float pen = Math.round(x - getLineWidth(seq) * orientation.dx);
			float baseline = Math.round(baseline0 + t * lh);
			for(int i = 0; i < seq.length(); i++)
			{
				if(colorP != null)
				{
					ColorF c = colorP.getColor(seq, t, i);
					if(c != null)
						color = c;
				}
				char ch = seq.charAt(i);
				Glyph g = glyph(ch);
				if(g == null)
					continue;
				float ox = 0, oy = 0;
				if(offsetP != null)
				{
					VXF off = offsetP.getOffset(seq, t, i);
					if(off != null)
					{
						ox = off.x();
						oy = off.y();
					}
				}
				// Spaces move the pen but add no quad.
				if(ch != ' ')
					k = quad(v, k, pen + g.xOff + ox, baseline + g.yOff + oy, g, color, premul);
				pen += g.advance;
			}
			if(colorP != null)
			{
				ColorF c = colorP.getColor(seq, t, seq.length());
				if(c != null)
					color = c;
			}
		}
		if(k > 0)
			draw(egl, v, k);
		// Drawing from a color array leaves the current color undefined, so it is sent again.
		egl.setColor(startColor);
	}

	private int quad(float[] v, int k, float x, float y, Glyph g, ColorF color, boolean premul)
	{
		float s0 = (float)g.x / tex.width, t0 = (float)g.y / tex.height;
		float s1 = (float)(g.x + g.w) / tex.width, t1 = (float)(g.y + g.h) / tex.height;
		float a = color.getAlpha();
		// The colour is multiplied by alpha when the EGL works premultiplied, matching the
		// premultiplied atlas.
		float m = premul ? a : 1;
		float r = color.getRed() * m, gr = color.getGreen() * m, b = color.getBlue() * m;
		// Two triangles: top left, top right, bottom right, then top left, bottom right, bottom
		// left.
		float[][] corners = {{x, y, s0, t0}, {x + g.w, y, s1, t0}, {x + g.w, y + g.h, s1, t1},
				{x, y, s0, t0}, {x + g.w, y + g.h, s1, t1}, {x, y + g.h, s0, t1}};
		for(float[] c : corners)
		{
			v[k++] = c[0];
			v[k++] = c[1];
			v[k++] = 0;
			v[k++] = c[2];
			v[k++] = c[3];
			v[k++] = r;
			v[k++] = gr;
			v[k++] = b;
			v[k++] = a;
		}
		return k;
	}

	private void draw(EGL<?> egl, float[] v, int floats)
	{
		GL3 gl = egl.gl.getGL3();
		egl.pushAttribs(2L);
		egl.enableTexture2D(tex, 0);
		egl.ensureVertexArray();
		if(vbo == 0)
		{
			int[] b = new int[1];
			gl.glGenBuffers(1, b, 0);
			vbo = b[0];
		}
		gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, vbo);
		// The whole buffer is replaced on each draw; floats * 4 is its size in bytes.
		gl.glBufferData(GL3.GL_ARRAY_BUFFER, floats * 4L, Buffers.newDirectFloatBuffer(v, 0, floats), GL3.GL_STREAM_DRAW);
		ShaderProgram program = ((EGL3)egl).getCurrentProgram();
		// Byte offsets follow the 9-float layout: position at 0, texture coordinates at 12 (3
		// floats in), color at 20 (5 floats in), stride 36.
		program.enableAllAttribs(VERTEX_SIZE * 4, 3, 0, 0, 0, 2, 12, 4, 20);
		gl.glDrawArrays(GL3.GL_TRIANGLES, 0, floats / VERTEX_SIZE);
		program.disableAttribs();
		gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, 0);
		egl.popAttribs();
	}

	// ############ Begin, draw, end

	/**
	 * Starts drawing with draw(...) on the EGL of the current GL context.
	 */
	public void begin()
	{
		// Uses the EGL of whichever GL context is current on this thread.
		begin(EGL.getEGL(GLContext.getCurrentGL()));
	}

	public void begin(EGL<?> egl)
	{
		beginEGL = egl;
	}

	public void draw(String text, float x, float y)
	{
		draw(text, x, y, Compass.NORTHWEST);
	}

	public void draw(String text, float x, float y, Compass orientation)
	{
		// Needs begin() first; after end() beginEGL is null.
		render(beginEGL, text, x, y, orientation);
	}

	/**
	 * Draws the text scaled about (x, y).
	 */
	public void draw(String text, float x, float y, Compass orientation, float scale)
	{
		beginEGL.modelviewMatrix().push();
		beginEGL.modelviewMatrix().translatef(x, y, 0);
		beginEGL.modelviewMatrix().scalef(scale, scale, 1);
		render(beginEGL, text, 0, 0, orientation);
		beginEGL.modelviewMatrix().pop();
	}

	public void end()
	{
		beginEGL = null;
	}

	/**
	 * Frees the texture and buffer. Must run on the GL thread.
	 */
	public void dispose()
	{
		// The texture's EGL is the only one kept. vbo is only made after an atlas exists, so a set
		// vbo has a texture to take the EGL from.
		EGL<?> egl = tex != null ? tex.egl : null;
		if(tex != null)
			tex.destroy(egl);
		tex = null;
		// A later render builds a new atlas and buffer, so the renderer stays usable.
		atlasOutdated = true;
		if(vbo != 0 && egl != null)
			egl.gl.getGL3().glDeleteBuffers(1, new int[] {vbo}, 0);
		vbo = 0;
	}

	@Override
	public String toString()
	{
		return "TTFFontRenderer " + font.getFontName() + " " + font.getSize();
	}
}
