/*
 * A cell mask with a colour and a grid offset, given value equality so equal outlines collapse in
 * a hash set. genModel turns the mask into line segments along its outer border, in cell units.
 */
package mini.tetris;

import bogus.core.BogusCore;

import java.util.Arrays;

import owg.util.opengl.GLRenderable;
import owg.util.opengl.ImmediateModeWrapper;

public class Outline {
    int color;
    // x and y, in cells; used for translating
    // the actual geometry.
    int baseX;
    int baseY;
    byte[][] shape;
        
    public Outline(int color, int baseX, int baseY, byte[][] shape) {
        this.color = color;
        this.baseX = baseX;
        this.baseY = baseY;
        this.shape = shape;
    }
    /**
     * Agrees with equals, since both look at color, the offsets and the deep contents of shape.
     */
    @Override
    public int hashCode() {
        return color
                + baseX * 3
                + baseY * 11
                + Arrays.deepHashCode(shape);
    }
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Outline)) return false;
        Outline o = (Outline) obj;
        if(     o.baseX == this.baseX && o.baseY == this.baseY
                && o.color == this.color
                && Arrays.deepEquals(o.shape, this.shape)
                ) {
            return true;
        }
        return false;        
    }
    /**
     * For each filled cell, an edge is emitted only where the neighbouring cell is empty or off
     * the grid, so edges shared by two filled cells are omitted. A lone cell gives 4 segments (8
     * vertices), and two side-by-side cells give 6.
     */
    public GLRenderable genModel() {
        ImmediateModeWrapper<?> im = BogusCore.egl.immediateMode();
        GLRenderable m = im.glBegin(true, 1, 2, false, 0, 0); // 2 = line segments
        for(int j = 0; j < shape.length; j++) {
            // Every row is taken to be as long as row 0, so the mask must be rectangular.
            for(int i = 0; i < shape[0].length; i++) {
                if(!val(shape, i, j)) continue;
                if(!val(shape, i, j - 1)) {
                    im.glVertex2d(i, j);
                    im.glVertex2d(i + 1, j);
                }
                if(!val(shape, i, j + 1)) {
                    im.glVertex2d(i, j + 1);
                    im.glVertex2d(i + 1, j + 1);
                }
                if(!val(shape, i - 1, j)) {
                    im.glVertex2d(i, j);
                    im.glVertex2d(i, j + 1);
                }
                if(!val(shape, i + 1, j)) {
                    im.glVertex2d(i + 1, j);
                    im.glVertex2d(i + 1, j + 1);
                }
            }
        }
        im.glEnd();
        return m;
    }
    /**
     * Coordinates outside the mask count as empty, which gives border cells their outer edges.
     */
    private boolean val(byte[][] shape, int x, int y) {
        if(x < 0 || y < 0 || x >= shape[0].length || y >= shape.length) return false;
        if(shape[y][x] != 0) return true;
        return false;
    }
}
