/*
 * Draws a night overlay whose opacity follows the hour: h/12 before hour 12 and (24-h)/12 after,
 * so hours 6 and 18 both give 0.5 and hour 0 gives 0.
 */
package mini.loan.entity;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import mini.loan.LoanGame;
import mini.owg.MinEntity;

import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Night extends MinEntity implements Scaleable2D {

	private final Sprite sprite = new Sprite("night", Compass.NORTHWEST);
	private float xscale, yscale;

	public Night(V2D pos, int depth) {
		super(pos);
		setDepth(depth);
	}

	public void render() {
		int h = LoanGame.instance(LoanGame.class).hoursPassed;
		BogusCore.egl.setColor(new ColorF(ColorF.WHITE, (h < 12 ? h : (24 - h)) / 12f));
		sprite.render(0, pos.x(), pos.y(), xscale, yscale, 0);
		// Resets the tint so later draws are not faded.
		BogusCore.egl.setColor(ColorF.WHITE);
	}

	public void setScale(float newXScale, float newYScale, boolean tentative) {
		xscale = newXScale;
		yscale = newYScale;
	}

	public float getXScale() {
		return xscale;
	}

	public float getYScale() {
		return yscale;
	}
}
