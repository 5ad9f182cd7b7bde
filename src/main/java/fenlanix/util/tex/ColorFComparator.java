/*
 * Total order on ColorF values: nulls sort after all colors, then red, green, blue and alpha are
 * compared in turn with Float.compare.
 */
package fenlanix.util.tex;

import java.util.Comparator;

import owg.util.opengl.ColorF;

public final class ColorFComparator implements Comparator<ColorF>
{
    public static final ColorFComparator instance = new ColorFComparator();

    @Override
    public int compare(ColorF o1, ColorF o2)
    {
        if (o1 == null && o2 == null) return 0;
        if (o1 == null) return 1;
        if (o2 == null) return -1;

        int compare;

        // Later channels only break ties, so red 0.2 with green 0.9 sorts before red 0.3 with
        // green 0.0.
        if ((compare = Float.compare(o1.getRed(), o2.getRed())) != 0) return compare;
        if ((compare = Float.compare(o1.getGreen(), o2.getGreen())) != 0) return compare;
        if ((compare = Float.compare(o1.getBlue(), o2.getBlue())) != 0) return compare;
        return Float.compare(o1.getAlpha(), o2.getAlpha());
    }

    private ColorFComparator() { }
}
