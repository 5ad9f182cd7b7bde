/*
 * A worm sprite that hops on beats: each thump stores a jump and runs it either at once or after a
 * random alarm delay, and step adds gravity and lands it back at its start height. Its frame
 * follows the disco's music volume.
 */
package loc.disco;

import fenlanix.deprecated.Entity;

import owg.util.Calc;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;

public class Worm extends Entity implements Scaleable2D, Thumpable {

    /**
     * A fixed per-worm value in [0, 1) that scales the jump delay, so worms fall out of step with
     * each other.
     */
    private final float rhythm = (float) Math.random();
    private Thump toThump;

    public Worm(V2D pos, int depth) {
        super(pos, 1);
        setDepth(depth);
        sprite = Disco.me.worm;
        imageSpeed = 0;

        Disco.me.addThumpable(this);
    }

    @Override
    public void setScale(float newXScale, float newYScale, boolean tentative) {
        xscale = newXScale;
        // Both axes take the x scale, which also scales the jump height.
        yscale = xscale;
    }

    @Override
    public float getXScale() {
        return xscale;
    }

    @Override
    public float getYScale() {
        return yscale;
    }

    @Override
    public void step() {
        // Frame 0 shows when the volume is at least 0.7, frame 1 otherwise.
        imageSingle = Disco.me.musicVolume >= 0.7f ? 0 : 1;
        vspeed += 0.8;
        super.step();
        // Only while falling, the worm is clamped to ystart and stopped there, so gravity never
        // carries it below its start.
        if (vspeed > 0 && y >= ystart) {
            vspeed = 0;
            y = ystart;
        }
    }

    @Override
    public void alarmEvent(int i) {
        if (i == 0)
            toThump.thump();
    }

    @Override
    public void thump(int beatId, float intensity) {
        // The jump is stored as a closure holding this beat's id and intensity; a new thump before
        // the alarm fires replaces it.
        toThump = () -> {
            // At scale 1 and intensity 1, beat 8 gives vspeed -6 and beat 5 gives -4.5, so every
            // fourth beat jumps higher.
            vspeed = (beatId % 4 == 0 ? -6.0 : -4.5) * xscale * intensity;
        };
        // The random value is truncated to an int: 0 jumps at once, otherwise alarm 0 fires the
        // stored jump after that many steps.
        final int a = (int) Calc.random(rhythm * 7);
        if (a == 0) {
            alarmEvent(0);
        } else {
            alarm[0] = a;
        }
    }

    private static interface Thump {
        void thump();
    }
}
