/*
 * Draws an arrow sprite that grows in from nothing once the game reports the flame phase, with a
 * small shake offset added to its drawn position. Each step during the flame phase, the grow-in
 * factor rises by a per-arrow rate until it reaches 1. Render multiplies the x scale by that
 * factor for both axes, but shows full size while editing is enabled. The editor interfaces read
 * and set angle and scale directly.
 */
package mini.pogo;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Shake;

import owg.util.Calc;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Arrow extends Entity implements Rotateable2D, Scaleable2D {
    /**
     * Grow-in factor from 0 to 1; it only increases, so an arrow stays fully grown once it gets
     * there.
     */
    private float in = 0;
    /**
     * 0.05 plus a random amount from Calc.random(0.1), so arrows grow in at differing speeds.
     */
    private final float rate = 0.05f + (float) Calc.random(0.1);
    private final Shake s = new Shake(0.350);
    
    public Arrow(V2D pos, float scale, float angle) {
        super(pos);
        
        xscale = scale;
        yscale = scale;
        this.angle = angle;
        
        setDepth(1);
    }
    
    @Override
    public void step() {
        if (Pogo.me.isFlame()) in = Math.min(1, in + rate);
    }
    
    @Override
    public void destroy() {
        // The Shake is released before the entity itself is destroyed.
        s.destroy();
        super.destroy();
    }

    @Override
    public void render() {
        float scale = xscale*in;
        if (Pogo.me.editor.isEditingEnabled()) {
            scale = xscale;
        }
        Pogo.me.ARROW.render(0, x + s.x, y + s.y, scale, scale, angle, ColorF.WHITE);
    }
    
    @Override
    public float getAngle() {
        return angle;
    }

    @Override
    public void setAngle(float newAngle, boolean playMode) {
        angle = newAngle;
    }

    @Override
    public void setScale(float x, float y, boolean playMode) {
        xscale = x;
        yscale = y;
    }

    @Override
    public float getXScale() {
        return xscale;
    }

    @Override
    public float getYScale() {
        return xscale;
    }
}
