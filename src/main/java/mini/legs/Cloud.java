/*
 * Background cloud that is given a small random tilt and a random stretch when created, both of
 * which the editor can change. It draws with a 1-unit vertical bob.
 */
package mini.legs;

import fenlanix.deprecated.Entity;

import owg.util.Calc;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Cloud extends Entity implements Scaleable2D, Rotateable2D {

    public Cloud(V2D pos) {
        super(pos);
        setDepth(-10);
        // Tilt comes from Calc.rangedRandom(0.02). The x scale is 1 plus up to 0.35, and the y
        // scale is 1 plus up to 0.25.
        setAngle((float) Calc.rangedRandom(0.02), false);
        setScale(1 + (float) Calc.random(0.35), 1 + (float) Calc.random(0.25), false);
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

	@Override
    public void step() { }

    @Override
    public void render() {
        // The bob phase mixes the shared counter with the position, so clouds do not bob in sync.
        Legs.me.CLOUD.render(0, x, y + Calc.fastSin((float) (Legs.me.a + x + y) / 10) * 1, xscale, yscale, angle, ColorF.WHITE);
    }
}
