/*
 * A slider whose value becomes a gray color, cached until the value changes, and which paints its
 * brush in that color after the base slider draws.
 */
package loc.dmv;

import bogus.core.BogusCore;

import owg.util.opengl.ColorF;

public class ColorSlider extends Slider {
    /**
     * -1 makes the first getColor build a color unless the value is -1.
     */
    private float lastValue = -1;
    private ColorF color = ColorF.BLACK;

    public ColorSlider(final double x, final double y, final String title, final Draw draw) {
        super(x, y, title, draw);
    }

    public ColorF getColor() {
        final float value = getValue();
        if (lastValue != value) {
            // A value of 0.5 gives the opaque gray (0.5, 0.5, 0.5, 1).
            color = new ColorF(value, value, value, 1f);
            lastValue = value;
        }
        return color;
    }

    @Override
    public void renderFromDraw() {
        super.renderFromDraw();
        BogusCore.egl.setColor(getColor());
        brush(1f);
    }

}
