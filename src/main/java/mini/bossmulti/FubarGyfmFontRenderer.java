/*
 * Draws bitmap text from a texture laid out as a grid of equal cells, one cell per character of a
 * given set. The constructor scans each cell's alpha channel for a tight glyph box and keeps the
 * extremes over all glyphs. Those extremes, the baseline origin and the separations then drive
 * every width, height and placement computation. Rendering draws one textured unit square per
 * glyph, placing it with the modelview matrix and picking its texels with the texture matrix.
 * Optional producers supply a colour and an offset for each character.
 */
package mini.bossmulti;

import bogus.core.BogusCore;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.Compass;
import owg.util.euclidian.VXF;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.GLFont;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureCompression;
import owg.util.opengl.TextureLib;

public class FubarGyfmFontRenderer implements GLFont, Disposable {
	private final Tex tex;
	private final int minTop;
	private final int minLeft;
	private final int maxRight;
	private final int maxBottom;
	private final int lineSeparation;
	private final int glyphSeparation;
	private final Point origin;
	private final Map<Character, GlyphBB> glyphBounds;
	private final GlyphBB missingGlyph;
	private ColorProducer colorP;
	private OffsetProducer offsetP;

	public FubarGyfmFontRenderer(final File file, final Dimension maxDimension, final boolean premultiply, final String characterSet, final ColorF color, final int spaceWidth, final Point origin, final int glyphSeparation, final Integer lineSeparation) {
		this.glyphBounds = new HashMap<>();
		this.tex = TextureLib.loadTexture(file, 1, 1, premultiply, false, true, false,  false,  false, TextureCompression.NONE, file.getName());
		final Dimension cell = maxDimension;
		// The extremes start at their opposite ends so the first solid pixel found replaces them;
		// if no glyph has a solid pixel, minTop and minLeft stay at cell size minus one and
		// maxRight and maxBottom stay at zero.
		int minTop = cell.height - 1;
		int minLeft = cell.width - 1;
		int maxRight = 0;
		int maxBottom = 0;
		int x = 0;
		int y = 0;
		// Characters take cells in string order, left to right, moving to a new row at the texture
		// edge; a character listed twice keeps the box of its later cell, because put replaces the
		// earlier entry.
		for (int charIndex = 0; charIndex < characterSet.length(); charIndex++) {
			final char ch = characterSet.charAt(charIndex);
			final GlyphBB glyph = new GlyphBB();
			glyph.topLeft = new Point(x, y);
			this.glyphBounds.put(ch, glyph);
			// Each of the four scans moves one side of the box inward until its column or row
			// holds a pixel with nonzero alpha; in a fully transparent cell, x0 ends at x + width
			// and x1 at x - 1.
			glyph.x0 = x;
			while (glyph.x0 < x + cell.width) {
				boolean broke = false;
				for (int ty = y; ty < y + cell.height; ty++) {
					if (broke = this.isSolid(glyph.x0, ty)) {
						// The extremes are stored relative to the cell corner, so together they
						// bound every glyph within a single cell.
						minLeft = Math.min(glyph.x0 - x, minLeft);
						break;
					}
				}
				if (broke) {
					break;
				}
				glyph.x0++;
			}
			glyph.y0 = y;
			while (glyph.y0 < y + cell.height) {
				boolean broke = false;
				for (int lx = x; lx < x + cell.width; lx++) {
					if (broke = this.isSolid(lx, glyph.y0)) {
						minTop = Math.min(glyph.y0 - y, minTop);
						break;
					}
				}
				if (broke) {
					break;
				}
				glyph.y0++;
			}
			glyph.x1 = (x + cell.width -1);
			while (glyph.x1 >= x) {
				boolean broke = false;
				for (int ty = y + cell.height -1; ty >= y; ty--) {
					if (broke = this.isSolid(glyph.x1, ty)) {
						maxRight = Math.max(glyph.x1 - x, maxRight);
						break;
					}
				}
				if (broke) {
					break;
				}
				glyph.x1--;
			}
			glyph.y1 = (y + cell.height -1);
			while (glyph.y1 >= y) {
				boolean broke = false;
				for (int lx = x + cell.width -1; lx >= x; lx--) {
					if (broke = this.isSolid(lx, glyph.y1)) {
						maxBottom = Math.max(glyph.y1 - y, maxBottom);
						break;
					}
				}
				if (broke) {
					break;
				}
				glyph.y1--;
			}
			x += cell.width;
			// Moves to the next row when another cell would pass the texture edge; a cell that
			// would end exactly on the edge is still used.
			if (x + cell.width > this.tex.width) {
				x = 0;
				y += cell.height;
			}
		}
		this.minLeft = minLeft;
		this.minTop = minTop;
		this.maxRight = maxRight;
		this.maxBottom = maxBottom;
		// Space gets a box whose width is spaceWidth (x1 - x0, without the usual +1), zero height
		// and no glyph separation, so it only moves the cursor; this also replaces any space cell
		// scanned from characterSet.
		this.glyphBounds.put(' ', new GlyphBB(0, 0, spaceWidth, 0) {{
			this.topLeft = new Point();
		}
		@Override int getWidth() {
			return this.x1 - this.x0;
		}
		@Override int getWidthSpaced() { return this.getWidth(); }

		@Override int getHeight() { return 0; }
		});
		this.setColor(color);
		// Characters not in the map fall back to this one-pixel box at texel (0,0).
		this.missingGlyph = new GlyphBB(0, 0, 0, 0);
		this.missingGlyph.topLeft = new Point();
		if (origin == null) {
			// The baseline comes from 'A': x is minus its left gap, and y is its bottom row within
			// its cell, so 'A' filling rows 3 to 12 gives origin.y 12; without 'A', the fallback
			// box gives origin (0,0).
			final GlyphBB glyphA = this.getGlyph('A');
			this.origin = new Point(glyphA.topLeft.x - glyphA.x0, glyphA.y1 - glyphA.topLeft.y);
		}
		else {
			this.origin = origin;
		}
		this.glyphSeparation = glyphSeparation;
		// By default the separation is the depth of the lowest glyph pixel below the baseline plus
		// one: maxBottom 14 with origin.y 12 gives 3.
		this.lineSeparation = lineSeparation == null ? this.maxBottom - this.origin.y + 1 : lineSeparation.intValue();
	}

	@Override
	public String toString() {
		return "GYFMFontRenderer {"+
				"char realm:" + this.minLeft + "," + this.minTop + "," + this.maxRight + "," + this.maxBottom + "} " + this.getLineHeight();
	}

	private boolean isSolid(final int x, final int y) {
		// Reads the alpha byte of mip level 0, taking four bytes per pixel stored row by row; x
		// and y are absolute texture pixels, not offsets within a cell.
		if (this.tex.data[0][(x + y * this.tex.width) * 4 + 3] != 0) {
			return true;
		}
		return false;
	}

	// Bounding box of the non-transparent pixels of the glyphs
	//
	// topLeft: position in texture
	// x0: left pixel
	// y0: top pixel
	// x1: right pixel
	// y1:bottom pixel
	// x0-topLeft.x: left gap
	// y0-topLeft.y: top gap
	// x1-x0+1: width
	// y1-y0+1: height
	private class GlyphBB {
		Point topLeft;
		protected int x0;
		protected int y0;
		protected int x1;
		protected int y1;

		GlyphBB() {
		}

		GlyphBB(final int x0, final int y0, final int x1, final int y1) {
			this.x0 = x0;
			this.y0 = y0;
			this.x1 = x1;
			this.y1 = y1;
		}

		int getWidth() {
			return this.x1 - this.x0 + 1;
		}

		int getHeight() {
			return this.y1 - this.y0 + 1;
		}

		/**
		 * The separation is added after every glyph, and getLineWidth subtracts it once so no gap
		 * follows the last glyph.
		 */
		int getWidthSpaced() {
			return this.getWidth() + FubarGyfmFontRenderer.this.glyphSeparation;
		}

		@Override
		public String toString() {
			return "" + this.x0 + "," + this.y0 + "," + this.x1 + "," + this.y1;
		}
	}

	@Override public void dispose(final boolean isGLThread) {
		// The texture is destroyed only when called on the GL thread; on any other thread this
		// call frees nothing.
		if (isGLThread) {
			this.tex.destroy(BogusCore.egl);
		}
	}

	@Override
	public float getStringWidth(final String string) {
		if (string == null) return 0;
		// The limit -1 keeps trailing empty strings, so "ab\n" counts as two lines in width and in
		// height.
		return this.getStringWidth(string.split("\n", -1));
	}

	@Override
	public float getStringHeight(final String string) {
		if (string == null) return 0;
		return this.getStringHeight(string.split("\n", -1).length);
	}

	@Override
	public float getStringHeight(final int lines) {
		return lines * this.getLineHeight();
	}

	@Override
	public float getStringWidth(final CharSequence[] strings) {
		float maxWidth = 0;
		for (int i = 0; i < strings.length; i++) {
			maxWidth = Math.max(maxWidth, this.getLineWidth(strings[i]));
		}
		return maxWidth;
	}

	@Override
	public float getLineWidth(final CharSequence string) {
		int res = 0;
		for (int i = 0; i < string.length(); i++) {
			res += this.getGlyph(string.charAt(i)).getWidthSpaced();
		}
		// With separation 1, "AB" with widths 7 and 6 gives 8 + 7 - 1 = 14.
		if (res > 0) res -= this.glyphSeparation;
		return res;
	}

	@Override
	public float getLineHeight() {
		return this.getUnseparatedLineHeight() + this.lineSeparation;
	}

	@Override
	public float getUnseparatedLineHeight() {
		// Distance from the highest pixel of any glyph to the baseline: minTop 2 and origin.y 12
		// give 10, and with lineSeparation 3 the full line height is 13.
		return this.origin.y - this.minTop;
	}

	@Override
	public void setColorProducer(final ColorProducer color) {
		this.colorP = color;
	}

	@Override
	public ColorProducer getColorProducer() {
		return this.colorP;
	}

	@Override
	public void setOffsetProducer(final OffsetProducer offset) {
		this.offsetP = offset;
	}

	@Override
	public void renderConstrained(final EGL<?> egl, final String string, final float x, final float y, final Compass orientation, final float maxWidth) {
		this.render(egl, this.getConstrainedText(string, maxWidth, null), x, y, orientation);
	}

	@Override
	public void renderTruncated(final EGL<?> egl, final String string, final float x, final float y, final Compass orientation, final float maxWidth) {
		this.render(egl, this.getTruncatedText(string.split("\n", -1), maxWidth), x, y, orientation);
	}

	@Override
	public void render(final EGL<?> egl, final String string, final float x, final float y, final Compass orientation) {
		this.render(egl, string.split("\n", -1), x, y, orientation);
	}

	@Override
	public void render(final EGL<?> egl, final CharSequence[] text, final float x, final float y, final Compass orientation) {
		egl.pushAttribs(2050L);
		egl.enableTexture2D(this.tex, 0);
		final boolean hasOffsetProducer = this.offsetP != null;
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().translated(Math.round(x), Math.round(y), 0);
		final Compass compass = orientation;
		// These two steps align the block vertically with factor dy and put the cursor on the
		// first baseline: for 3 lines of height 13, dy 1 gives -39 + 13, so the first baseline is
		// at y - 26 and the last at y, while dy 0 puts the first baseline at y + 10.
		egl.modelviewMatrix().translatef(0, -Math.round((this.getStringHeight(text.length)* compass.dy)), 0);
		egl.modelviewMatrix().translatef(0, Math.round(this.getUnseparatedLineHeight() + this.lineSeparation * compass.dy), 0);
		for (int line = 0; line < text.length; line++) {
			final CharSequence seq = text[line];
			egl.modelviewMatrix().push();
			// Each line shifts left by its own width times dx, which gives the horizontal
			// alignment.
			egl.modelviewMatrix().translatef(Math.round(-this.getLineWidth(seq) * compass.dx), 0, 0);
			for (int i = 0; i < seq.length(); i++) {
				// colorP is dereferenced for every character; a null colour leaves the current
				// colour in effect.
				final ColorF color = this.colorP.getColor(seq, line, i);
				if (color != null) {
					egl.setColor(color);
				}
				final GlyphBB g = this.getGlyph(seq.charAt(i));
				egl.modelviewMatrix().push();
				// Offset transformation
				if (hasOffsetProducer) {
					final VXF offset = this.offsetP.getOffset(seq, line, i);
					egl.modelviewMatrix().translatef(offset.x(), offset.y(), offset.z());
				}
				// Vertical placement of the glyph relative to the origin
				egl.modelviewMatrix().translatef(0, g.y1 - g.topLeft.y - this.origin.y - g.getHeight(), 0);
				egl.modelviewMatrix().scalef(g.getWidth(), g.getHeight(), 1);
				egl.textureMatrix().push();
				// The texture matrix maps the unit square's texture coordinates onto the glyph's
				// texel box.
				egl.textureMatrix().translatef(g.x0/(float)this.tex.width, g.y0/(float)this.tex.height, 1);
				egl.textureMatrix().scalef(g.getWidth()/(float)this.tex.width, g.getHeight()/(float)this.tex.height, 1);
				egl.nwSquare.render();
				egl.textureMatrix().pop();
				egl.modelviewMatrix().pop();
				egl.modelviewMatrix().translatef(g.getWidthSpaced(),0,0);
			}
			egl.modelviewMatrix().pop();
			// After the last character the producer is asked again with the index equal to the
			// line length, so the colour it returns carries into the next line.
			final ColorF nlColor = this.colorP.getColor(seq, line, seq.length());
			if (nlColor != null) {
				egl.setColor(nlColor);
			}
			egl.modelviewMatrix().translatef(0, this.getLineHeight(), 0);
		}
		egl.modelviewMatrix().pop();
		egl.popAttribs();
	}

	private GlyphBB getGlyph(final char c) {
		return this.glyphBounds.getOrDefault(c, this.missingGlyph);
	}

	@Override
	public float getCharWidth(final char c) {
		return this.getGlyph(c).getWidth();
	}

	@Override
	public int getSize() {
		// The size is the pixel height of 'A', which must be in the map because get has no
		// fallback here.
		return this.glyphBounds.get('A').getHeight();
	}

	@Override
	public float getLineSeparation() {
		return this.lineSeparation;
	}
}
