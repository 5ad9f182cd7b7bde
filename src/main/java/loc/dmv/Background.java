/*
 * Draws the outside image and each BGObj at a position that moves toward a target every step. A
 * map holds each object's on or off state, and step asks each BGObj for its next position given
 * its current position and state. BGObj content is generated in the constructor and cleared in
 * destroy.
 */
package loc.dmv;

import fenlanix.deprecated.Sprite;

import java.util.HashMap;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Background extends EntityBase {

    private final Sprite outside = new Sprite("outside", Compass.NORTHWEST);
    private HashMap<BGObj, V2D> at = new HashMap<BGObj, V2D>();

    private HashMap<BGObj, Boolean> state = new HashMap<BGObj, Boolean>();
    private final BGObj[] values = BGObj.values();

    public Background(final InstanceList list) {
        super(list);
        setDepth(100);
        BGObj.genContent();

        for (final BGObj b : values) {
            // initial set to true records the state without starting or stopping any clip.
            state(b, false, true);
            at.put(b, b.getOutside());
        }
    }

    public void state(final BGObj obj, final boolean newState) {
        state(obj, newState, false);
    }

    public void state(final BGObj obj, final boolean newState, final boolean initial) {
        state.put(obj, newState);
        if (obj.clip != null && !initial) {
            // The test reduces to turning off a looping clip: that stops it, while any other
            // change, including turning off a non-looping clip, plays the clip.
            if (!newState && (newState || obj.clipLoop))
                obj.clip.stop();
            else
                obj.clip.play();
        }
    }

    @Override
    public void destroy() {
        BGObj.clearContent();
        super.destroy();
    }

    @Override
    public void beginStep() {

    }

    @Override
    public void step() {
        for (final BGObj b : values) {
            // Each object's new position is derived from its current one and its state.
            at.put(b, b.getApproached(at.get(b), state.get(b)));
        }
    }

    @Override
    public void endStep() {

    }

    @Override
    public void render() {
        // The outside image is drawn at the origin with a scale of 432/1024*9, about 3.8, on both
        // axes.
        outside.render(0, 0, 0, 432f / 1024f * 9f, 432f / 1024f * 9f, 0, ColorF.WHITE);
        for (final BGObj b : values)
            b.render(at.get(b));
    }
}
