/*
 * A decoration that draws frame 0 of the disco's string-lights sprite in white on every render,
 * then overlays frame 1 tinted colorA or frame 2 tinted colorB. It registers with the disco as a
 * thumpable when built, and each thump swaps the overlay, so the lights alternate on every beat.
 */
package loc.disco;

import fenlanix.deprecated.Entity;

import owg.util.data.property.Property;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class StringLights extends Entity implements Thumpable, Scaleable2D, Rotateable2D {

    private final Property<ColorF> colorA = new Property<ColorF>((actor, oldValue, newValue) -> newValue, ColorF
            .WHITE);
    private final Property<ColorF> colorB = new Property<ColorF>((actor, oldValue, newValue) -> newValue, ColorF
            .WHITE);

    /**
     * Always 0 or 1: it selects overlay frame 1 + show and picks colorA for 0 and colorB for 1.
     */
    private int show = 0;

    public StringLights(V2D pos, int depth) {
        super(pos);
        setDepth(depth);

        // Disco.me must already exist when this is constructed.
        Disco.me.addThumpable(this);
    }

    @Override
    public void step() {
    }

    @Override
    public void render() {
        Disco.me.stringLights.render(0, x, y, xscale, yscale, angle, ColorF.WHITE);
        Disco.me.stringLights.render(1 + show, x, y, xscale, yscale, angle, (show == 0 ? colorA.get() : colorB.get()));
    }

    @Override
    public void thump(int beatId, float intensity) {
        // beatId and intensity are ignored; each beat only toggles between the two overlays.
        show = show == 0 ? 1 : 0;
    }

    @Override
    public float getAngle() {
        return angle;
    }

    @Override
    public void setAngle(float newAngle, boolean tentative) {
        angle = newAngle;
    }

    @Override
    public void setScale(float newXScale, float newYScale, boolean tentative) {
        xscale = newXScale;
        yscale = newYScale;
    }

    @Override
    public float getXScale() {
        return xscale;
    }

    @Override
    public float getYScale() {
        return yscale;
    }
}
