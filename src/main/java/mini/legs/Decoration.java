/*
 * Static sprite placed in the editor by name, with optional depth and tint, which the editor can
 * scale and rotate.
 */
package mini.legs;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Decoration extends Entity implements Scaleable2D, Rotateable2D {

    private final ColorF color;

    public Decoration(V2D pos, String sprite) {
        this(pos, sprite, 0);
    }

    public Decoration(V2D pos, String sprite, int depth) {
        super(pos);
        this.sprite = new Sprite(sprite);
        // A null color means render falls back to white.
        this.color = null;
        this.setDepth(depth);
    }

    public Decoration(V2D pos, String sprite, ColorF color, int depth) {
        super(pos);
        this.sprite = new Sprite(sprite);
        this.color = color;
        this.setDepth(depth);
    }

    @Override
    public void step() { }

    @Override
    public void render() {
        // Uses frame 0 with the editor-set scale and angle.
        sprite.render(0,x, y, xscale, yscale, angle, color != null ? color : ColorF.WHITE);
    }

    @Override
    public float getAngle() {
        return angle;
    }

    @Override
    public void setAngle(float newAngle, boolean tentative) {
        this.angle = newAngle;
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
