/*
 * Stuck sprite thrown off the body by dump. It starts at the owner's position, flies upward with
 * weak gravity and air drag, and destroys itself once above y -128.
 */
package mini.legs;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;

import java.util.ArrayList;

import owg.util.Calc;

public class DebrisSprite extends Entity {

    StuckSprite stuck;

    public DebrisSprite(StuckSprite s, Entity owner, ArrayList<StuckSprite> removeFrom) {
        super(owner.x, owner.y);
        stuck = s;
        // Removing the sprite from the stuck list stops the body from drawing it too.
        removeFrom.remove(s);
        // Launch speed is -12 to -15 upward with a small random sideways drift; gravity of 0.025
        // per step barely slows it.
        vspeed = -12 - Calc.random(3);
        hspeed = Calc.rangedRandom(1);
    }

    @Override
    public void step() {
        vspeed += 0.025;
        hspeed *= 0.99;
        x += hspeed;
        y += vspeed;
        if (y < -128) this.destroy();
    }

    @Override
    public void render() {
        BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.modelviewMatrix().translated(x, y, 0);
        // Fixed tilt, since debris no longer shares the body's sway.
        stuck.render(0.250f);
        BogusCore.egl.modelviewMatrix().pop();
    }
}
