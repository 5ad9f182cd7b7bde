/*
 * Flickering light drawn from two sprite frames: a fixed white base and a second frame whose alpha
 * each step eases toward a new random target offset from 0.6. The editor's rotation and scale are
 * stored and applied when rendering.
 */
package loc.jail;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

public class Janklight extends MinEntity implements Scaleable2D, Rotateable2D {

	private final Sprite sprite = new Sprite("light");
	private V2F scale = new V2F(1, 1);
	private float angle = 0, alpha = 1;

	public Janklight(V2D pos) {
		super(HMinigame.me.list, pos);
	}

	@Override
	public void step() {
		// Dividing by 5 closes a fifth of the gap each step, so the flicker is smoothed rather
		// than jumping.
		alpha = (float) Calc.approachDiv(alpha, .6 + Calc.rangedRandom(.3), 5);
	}

	@Override
	public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(pos.x(), pos.y(), 0);
		mv.scalef(scale.x(), scale.y(), 0);
		mv.rotatef(-angle, 0, 0, 1);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
		sprite.render(0, 0, 0, 1, 1, 0, ColorF.WHITE);
		// This frame also shifts by a small random offset on every render, adding jitter on top of
		// the alpha flicker.
		sprite.render(1, Calc.rangedRandom(.01), Calc.rangedRandom(.01), 1, 1, 0, new ColorF(ColorF.WHITE, alpha));
		mv.pop();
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
		scale = new V2F(newXScale, newYScale);
	}

	@Override
	public float getXScale() {
		return scale.x();
	}

	@Override
	public float getYScale() {
		return scale.y();
	}

}
