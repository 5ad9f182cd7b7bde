package owg.util.opengl;

import owg.util.euclidian.Compass;
import owg.util.euclidian.VXF;

/**
 * A monospaced bitmap font from a sprite of TextureLib: subimage i is the glyph of character
 * firstChar + i. Characters outside the sprite take up a blank cell.
 */
public class SpriteFontRenderer implements GLFont
{
	/** The character of the solid block glyph that follows '~' in the sprite fonts. */
	public static final char SOLID_BLOCK = (char)127;

	private final String spriteName;
	private final char firstChar;
	private float charSeparation;
	private final float lineSeparation;
	private Tex tex;

	private ColorProducer colorP;
	private OffsetProducer offsetP;

	/**
	 * @param charSeparation Advance per character, in multiples of the glyph width.
	 * @param lineSeparation Distance between lines, in multiples of the glyph height.
	 */
	public SpriteFontRenderer(String spriteName, char firstChar, ColorF color, float charSeparation, float lineSeparation)
	{
		this.spriteName = spriteName;
		this.firstChar = firstChar;
		this.charSeparation = charSeparation;
		this.lineSeparation = lineSeparation;
		setColor(color);
	}

	/**
	 * The sprite is looked up when first needed, since fonts are often made before the sprites
	 * are loaded. Null while the sprite is missing.
	 */
	private Tex tex()
	{
		// Retried on every call while the sprite is missing; once found, the Tex is kept.
		if(tex == null && TextureLib.texExists(spriteName))
			tex = TextureLib.tex(spriteName);
		return tex;
	}

	public void setCharSeparation(float charSeparation)
	{
		this.charSeparation = charSeparation;
	}

	/** The first character past the glyphs of the sprite. */
	public char getEndChar()
	{
		Tex t = tex();
		// With no sprite the end equals firstChar, so no character is in range.
		return (char)(firstChar + (t == null ? 0 : t.length));
	}

	private float glyphWidth()
	{
		Tex t = tex();
		return t == null ? 0 : t.width;
	}

	private float glyphHeight()
	{
		Tex t = tex();
		return t == null ? 0 : t.height;
	}

	@Override
	public float getCharWidth(char c)
	{
		return glyphWidth() * charSeparation;
	}

	@Override
	public float getLineWidth(CharSequence string)
	{
		// Every character counts, even those outside the sprite, since they still take a cell.
		return string.length() * glyphWidth() * charSeparation;
	}

	@Override
	public float getUnseparatedLineHeight()
	{
		return glyphHeight();
	}

	@Override
	public float getLineSeparation()
	{
		// The gap added to the glyph height: lineSeparation 1.5 with 16 high glyphs gives 8; 1
		// gives none.
		return glyphHeight() * (lineSeparation - 1);
	}

	@Override
	public int getSize()
	{
		return (int)glyphHeight();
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

	@Override
	public void render(EGL<?> egl, String string, float x, float y, Compass orientation)
	{
		// The -1 limit keeps trailing empty lines, so "a\n" is placed as two lines.
		render(egl, string.split("\n", -1), x, y, orientation);
	}

	public void render(EGL<?> egl, CharSequence text, float x, float y, Compass orientation)
	{
		render(egl, text.toString(), x, y, orientation);
	}

	/**
	 * Draws the text scaled by (xScale, yScale) and turned by angle degrees about (x, y).
	 */
	public void render(EGL<?> egl, String string, float x, float y, Compass orientation, float xScale, float yScale, float angle)
	{
		// Translate, then rotate, then scale, so both the turn and the scale are about (x, y) and
		// the text is drawn at the origin.
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().translatef(x, y, 0);
		if(angle != 0)
			egl.modelviewMatrix().rotatef(angle, 0, 0, 1);
		egl.modelviewMatrix().scalef(xScale, yScale, 1);
		render(egl, string, 0, 0, orientation);
		egl.modelviewMatrix().pop();
	}

	/**
	 * The block of lines is placed so that the orientation's point of it lies at (x, y).
	 */
	@Override
	public void render(EGL<?> egl, CharSequence[] text, float x, float y, Compass orientation)
	{
		Tex t = tex();
		if(t == null)
			return;
		egl.pushAttribs(2050L);
		final float w = t.width, h = t.height;
		final float lh = getLineHeight();
		// This is y - dy * ((lines - 1) * lh + h), the height from the first glyph's top to the
		// last glyph's bottom; dy 0 puts the first line's top at y.
		final float top = y - text.length * lh * orientation.dy + (lh - h) * orientation.dy;
		for(int l = 0; l < text.length; l++)
		{
			CharSequence seq = text[l];
			// Rounded to a whole unit; later glyphs land on whole units only if w * charSeparation
			// is whole.
			float pen = Math.round(x - getLineWidth(seq) * orientation.dx);
			float lineTop = Math.round(top + l * lh);
			for(int i = 0; i < seq.length(); i++)
			{
				if(colorP != null)
				{
					// Asked once per character and once more with seq.length() after the line, so
					// the producer can also set the color for what follows.
					ColorF c = colorP.getColor(seq, l, i);
					if(c != null)
						egl.setColor(c);
				}
				// Characters below firstChar give a negative frame and, like those past the
				// sprite, draw nothing but still advance the pen.
				int frame = seq.charAt(i) - firstChar;
				if(frame >= 0 && frame < t.length)
				{
					// The matrices are pushed and popped around each glyph so its offset, size and
					// texture scale never build up across glyphs.
					egl.modelviewMatrix().push();
					egl.modelviewMatrix().translatef(pen, lineTop, 0);
					if(offsetP != null)
					{
						VXF off = offsetP.getOffset(seq, l, i);
						if(off != null)
							egl.modelviewMatrix().translatef(off.x(), off.y(), off.z());
					}
					egl.modelviewMatrix().scalef(w, h, 1);
					egl.enableTexture2D(t, frame);
					egl.textureMatrix().push();
					egl.textureMatrix().scalef(t.xMult, t.yMult, 1);
					egl.nwSquare.render();
					egl.textureMatrix().pop();
					egl.modelviewMatrix().pop();
				}
				pen += w * charSeparation;
			}
			if(colorP != null)
			{
				ColorF c = colorP.getColor(seq, l, seq.length());
				if(c != null)
					egl.setColor(c);
			}
		}
		egl.popAttribs();
	}

	@Override
	public String toString()
	{
		return "SpriteFontRenderer " + spriteName;
	}
}
