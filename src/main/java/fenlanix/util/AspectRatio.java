/*
 * Scales a width and height pair so the larger side becomes 1 and the other side keeps the ratio,
 * with double and float versions.
 */
package fenlanix.util;

import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;

public class AspectRatio {

    public static V2D getUnit(double w, double h) {
        final double width = 1.0;
        // Height relative to a width of 1; for example, w 1920 and h 1080 give (1, 0.5625), while
        // w 1 and h 2 give a height of 2, which divided by the max becomes (0.5, 1).
        final double height = h / w;
        final double max = Math.max(width, height);

        final double xscale = width / max;
        final double yscale = height / max;

        return new V2D(xscale, yscale);
    }

    public static V2F getUnit(float w, float h) {
        final float width = 1.0f;
        final float height = h / w;
        final float max = Math.max(width, height);

        final float xscale = width / max;
        final float yscale = height / max;

        return new V2F(xscale, yscale);
    }

}
