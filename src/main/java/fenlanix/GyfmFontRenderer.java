/*
 * Loads a texture laid out as a grid of equal cells and scans each cell's alpha channel to find
 * tight bounds for the characters of characterMap, in order. Text is drawn one glyph at a time:
 * the bound rectangle is scaled onto egl.nwSquare, and the texture matrix picks out that
 * rectangle. The constructor also records the extreme offsets over all glyphs, and these set the
 * line height and the default line separation. A ColorProducer must be set before rendering,
 * because render calls it for every character and at each line end.
 */
package fenlanix;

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

/**
 * Font renderer using a GYFM image to define the character bounding boxes.
 */

public class GyfmFontRenderer implements GLFont, Disposable {

    /**
     * Extremes over every scanned glyph, measured from the top-left of its own cell: the smallest
     * top and left offsets and the largest right and bottom offsets.
     */
    private final int minTop;
    private final int minLeft;
    private final int maxRight;
    private final int maxBottom;

    private final Tex tex;
    private final int lineSeparation;
    private final int glyphSeparation;

    // Drawing origin relative to a glyph cell
    private final Point origin;
    // Character boundingbox map
    private final Map<Character, GlyphBB> glyphBounds;
    // Returned by getGlyph when a character has no bounds
    private final GlyphBB missingGlyph;

    private class GlyphBB {

        /**
         * topLeft is the cell's corner in texture pixels; x0..x1 and y0..y1 are inclusive absolute
         * texture pixel bounds of the glyph.
         */
        Point topLeft;

        protected int x0, y0, x1, y1;

        GlyphBB() {
        }

        GlyphBB(int x0, int y0, int x1, int y1) {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
        }

        int getWidth() {
            // Bounds are inclusive, hence + 1: x0 = 3 and x1 = 7 give a width of 5.
            return x1 - x0 + 1;
        }

        int getHeight() {
            return y1 - y0 + 1;
        }

        int getWidthSpaced() {
            // The pen advance used by render and getLineWidth.
            return getWidth() + glyphSeparation;
        }

        @Override
        public String toString() {
            return x0 + "," + y0 + "," + x1 + "," + y1;
        }

    }

    /**
     * Creates a font renderer that scans the glyph bounds from the alpha channel of a GYFM image.
     * 
     * @param charSize
     *            - Size of each character cell in the image
     * @param spaceWidth
     *            - Width of the space
     * @param origin
     *            - Drawing origin relative to a glyph cell. Derived from 'A' if null
     * @param glyphSeparation
     *            - Horizontal gap between glyphs
     * @param lineSeparation
     *            - Vertical gap between lines. Derived from the glyph bounds if null
     */

    public GyfmFontRenderer(File path, Dimension charSize, boolean transparent, String characterMap, ColorF mainColor, int spaceWidth,
            Point origin, int glyphSeparation, Integer lineSeparation) {

        glyphBounds = new HashMap<Character, GlyphBB>();
        // The texture must be loaded before scanning, because isSolid reads tex.data and
        // tex.width.
        tex = TextureLib.loadTexture(path, // Load GYFM texture
                1, 1, transparent, false, true, false,
                false, false, TextureCompression.NONE, path.getName());

        int x = 0, y = 0;
        // Starting top and left at the cell's last index and right and bottom at 0 lets the first
        // solid pixel set them through min and max.
        int top = charSize.height - 1, left = charSize.width - 1;
        int right = 0, bottom = 0;

        GlyphBB glyph;
        char ch;
        Dimension size = charSize;
        for (int i = 0; i < characterMap.length(); i++)
        {
            ch = characterMap.charAt(i);
            glyph = new GlyphBB();
            glyph.topLeft = new Point(x, y);
            // If characterMap repeats a character, the later cell replaces the earlier bounds but
            // both still use up a cell.
            glyphBounds.put(ch, glyph);
            // finds left bound
            glyph.x0 = x;
            // Scans the columns from left to right, each from top to bottom, and stops at the
            // first column that holds a pixel with nonzero alpha.
            cycleVerticals: while (glyph.x0 < x + size.width) {
                for (int deltaY = y; deltaY < y + size.height; deltaY++)
                    if (isSolid(glyph.x0, deltaY)) {
                        left = Math.min(glyph.x0 - x, left);
                        break cycleVerticals;
                    }
                glyph.x0++;
            }
            // finds top row
            glyph.y0 = y;
            cycleHorizontals: while (glyph.y0 < y + size.height) {
                for (int deltaX = x; deltaX < x + size.width; deltaX++)
                    if (isSolid(deltaX, glyph.y0)) {
                        top = Math.min(glyph.y0 - y, top);
                        break cycleHorizontals;
                    }
                glyph.y0++;
            }
            // finds right bound
            glyph.x1 = x + size.width - 1;
            // Scans the columns from right to left in the same way, mirroring the left-bound scan.
            cycleVerticals: while (glyph.x1 >= x) {
                for (int deltaY = y + size.height - 1; deltaY >= y; deltaY--)
                    if (isSolid(glyph.x1, deltaY)) {
                        right = Math.max(glyph.x1 - x, right);
                        break cycleVerticals;
                    }
                glyph.x1--;
            }
            // finds bottom row
            glyph.y1 = y + size.height - 1;
            cycleHorizontals: while (glyph.y1 >= y) {
                for (int deltaX = x + size.width - 1; deltaX >= x; deltaX--)
                    if (isSolid(deltaX, glyph.y1)) {
                        bottom = Math.max(glyph.y1 - y, bottom);
                        break cycleHorizontals;
                    }
                glyph.y1--;
            }

            // Steps to the next cell. When the cell after it would pass the texture width,
            // continues at the start of the next cell row.
            x += size.width;
            // Checks for the row. If next character is outside the image, begins the very left next row.
            if (x + size.width > tex.width) {
                // With 256-pixel texture width and 16-pixel cells, x reaches 256 after the cell at
                // 240; 256 + 16 exceeds 256, so scanning wraps, giving 16 cells per row.
                x = 0;
                y += size.height;
            }

        }
        this.minLeft = left;
        this.minTop = top;
        this.maxRight = right;
        this.maxBottom = bottom;
        // Space has a fixed width instead of scanned bounds
        glyphBounds.put(' ', new GlyphBB(0, 0, spaceWidth, 0) {

            {
                this.topLeft = new Point();
            }

            @Override
            int getWidth() {
                // Unlike scanned glyphs, the width is x1 - x0 with no + 1, so a space advances
                // exactly spaceWidth, and getWidthSpaced adds no glyphSeparation.
                return this.x1 - this.x0;
            }

            @Override
            int getWidthSpaced() {
                return this.getWidth();
            }

            @Override
            int getHeight() {
                // Zero height scales the drawn square to nothing, so a space only moves the pen.
                return 0;
            }
        });

        setColor(mainColor);

        // A character without bounds gets width and height 1 from the inclusive formula, so it
        // advances 1 + glyphSeparation and samples texel (0,0).
        missingGlyph = new GlyphBB(0, 0, 0, 0);
        missingGlyph.topLeft = new Point();

        // Setting the origin
        if (origin == null)
        {// Derived from the glyph 'A': its left offset in the cell and its bottom row
            GlyphBB glyphA = getGlyph('A');
            // Origin x is minus 'A''s left offset in its cell, and origin y is 'A''s bottom row;
            // with 'A' at cell (16,0), x0 = 18 and y1 = 12, the origin is (-2,12). Without 'A',
            // the missing glyph gives (0,0).
            this.origin = new Point(glyphA.topLeft.x - glyphA.x0, glyphA.y1 - glyphA.topLeft.y);
        } else {
            this.origin = origin;
        }
        this.glyphSeparation = glyphSeparation;
        // The default line gap is the number of rows below the baseline of the lowest glyph:
        // maxBottom 14 and origin.y 12 give 3.
        this.lineSeparation = lineSeparation == null ? maxBottom - this.origin.y + 1 : lineSeparation;
    }

    // ##################### GENERAL

    @Override
    public String toString() {
        return "GYFMFontRenderer {char realm:" + minLeft + "," + minTop + "," + maxRight + "," + maxBottom + "} " + this.getLineHeight();
    }

    private boolean isSolid(int x, int y) {
        // Pixels are 4 bytes each in rows tex.width long; the fourth byte is alpha.
        if (this.tex.data[0][(x + y * tex.width) * 4 + 3] != 0) return true;
        return false;
    }

    @Override
    public void dispose(boolean isGLThread) {
        // Called off the GL thread, this does nothing, and the texture stays allocated.
        if (isGLThread) tex.destroy(BogusCore.egl);
    }

    // ###################### DRAWING

    @Override
    public float getLineWidth(CharSequence string) {
        // Adds spaced widths, then removes the trailing gap: widths 5 and 4 with separation 1 give
        // 6 + 5 - 1 = 10; an empty sequence gives 0.
        int res = 0;
        for (int i = 0; i < string.length(); i++)
            res += getGlyph(string.charAt(i)).getWidthSpaced();
        if (res > 0) res -= this.glyphSeparation;
        return res;
    }

    @Override
    public float getUnseparatedLineHeight() {
        // The distance from the highest glyph top to the baseline, without line separation.
        return origin.y - this.minTop;
    }

    private ColorProducer colorP;

    @Override
    public void setColorProducer(ColorProducer color) {
        colorP = color;
    }

    @Override
    public ColorProducer getColorProducer() {
        return colorP;
    }

    private OffsetProducer offsetP;

    @Override
    public void setOffsetProducer(OffsetProducer offset) {
        offsetP = offset;
    }

    @Override public void render(EGL<?> egl, String string, float x, float y, Compass orientation) {
        // The -1 limit keeps trailing empty lines, so "a\n" is two lines and counts twice in the
        // block height.
        render(egl, string.split("\n", -1), x, y, orientation);
    }

    @Override
    public void render(EGL<?> egl, CharSequence[] text, float x, float y, Compass orientation)
    {
        // Saved attributes are restored by popAttribs at the end, undoing the texture and color
        // changes made here.
        egl.pushAttribs(2050L);

        egl.enableTexture2D(tex, 0);
        GlyphBB g;
        CharSequence seq;

        final boolean hasOffsetProducer = offsetP != null;

        egl.modelviewMatrix().push();
        egl.modelviewMatrix().translated(Math.round(x), Math.round(y), 0);
        final Compass o = orientation;
        // Align the text block vertically according to the orientation
        egl.modelviewMatrix().translatef(0, -Math.round(getStringHeight(text.length) * o.dy), 0);
        egl.modelviewMatrix().translatef(
                0, Math.round(getUnseparatedLineHeight() + lineSeparation * o.dy), 0);
        // cycle and render the characters
        ColorF color;
        for (int t = 0; t < text.length; t++)
        {
            seq = text[t];
            egl.modelviewMatrix().push();
            // Each line is shifted left by its own width times dx, so horizontal alignment is
            // applied line by line.
            egl.modelviewMatrix().translatef(Math.round(-getLineWidth(seq) * o.dx), 0, 0);
            // cycle chars

            for (int i = 0; i < seq.length(); i++)
            {
                color = colorP.getColor(seq, t, i);
                if (color != null) egl.setColor(color);
                g = getGlyph(seq.charAt(i));
                egl.modelviewMatrix().push();
                if (hasOffsetProducer)
                {
                    VXF offset = offsetP.getOffset(seq, t, i);
                    egl.modelviewMatrix().translatef(offset.x(), offset.y(), offset.z());
                }
                // The offset is the glyph's bottom row relative to the baseline minus its height:
                // bottom row 12, origin.y 12 and height 10 give -10.
                egl.modelviewMatrix().translatef(0, g.y1 - g.topLeft.y - origin.y - g.getHeight(), 0);
                egl.modelviewMatrix().scalef(g.getWidth(), g.getHeight(), 1);
                egl.textureMatrix().push();
                // Offsets and scales the texture coordinates so the square samples only this
                // glyph's pixel rectangle.
                egl.textureMatrix().translatef(
                        (float) g.x0 / (float) tex.width,
                        (float) g.y0 / (float) tex.height, 1);
                egl.textureMatrix().scalef(
                        (float) g.getWidth() / (float) tex.width,
                        (float) g.getHeight() / (float) tex.height, 1);
                egl.nwSquare.render();
                egl.textureMatrix().pop();
                egl.modelviewMatrix().pop();
                // The advance happens after the pops, so per-glyph offsets and scaling do not
                // shift later glyphs.
                egl.modelviewMatrix().translatef(g.getWidthSpaced(), 0, 0);
            }
            egl.modelviewMatrix().pop();
            // The producer is asked once more with index seq.length(), so a color chosen at the
            // end of a line carries into the next.
            ColorF nlColor = colorP.getColor(seq, t, seq.length());
            if (nlColor != null) egl.setColor(nlColor);
            egl.modelviewMatrix().translatef(0, getLineHeight(), 0);
        }
        egl.modelviewMatrix().pop();

        egl.popAttribs();
    }

    private GlyphBB getGlyph(char c) {
        return glyphBounds.getOrDefault(c, missingGlyph);
    }

    @Override
    public float getCharWidth(char c) {
        return getGlyph(c).getWidth();
    }

    @Override
    public int getSize() {
        // Needs 'A' in the character map; otherwise get returns null and this throws
        // NullPointerException.
        return this.glyphBounds.get('A').getHeight();
    }

    @Override
    public float getLineSeparation() {
        return this.lineSeparation;
    }

}
