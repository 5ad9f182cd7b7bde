/*
 * A short-lived puff. Each step it moves by spd, fades by visibilitySpd and grows by the factor
 * scaleSpd, and it destroys itself once visibility reaches zero. It is drawn with the dither
 * shader using the visibility uniform, and the light program is restored afterwards.
 */
package mini.casino;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;

import mini.ads.Dither;
import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;

public class Explosion extends MinEntity implements Ephemeral {
	V3D pos, spd;
	float scale = 1.25f;
	float visibility = 1;
	/**
	 * Visibility starts at 1, so at the base rate of 0.05 a puff lasts about 20 steps. The random
	 * term shifts each puff's lifetime.
	 */
	float visibilitySpd = 0.05f + (float) Calc.rangedRandom(0.025);
	float scaleSpd = 1.01f + (float) Calc.random(0.015);
	public Explosion(V3D pos, V3D spd) {
		// The entity base gets a null position. This class uses its own V3D pos field, which hides
		// the inherited 2D one.
		super(HMinigame.me.list, null);
		this.pos = pos;
		this.spd = spd;
	}
	@Override
	public void step() {
		pos.add(spd);
		visibility -= visibilitySpd;
		scale *= scaleSpd;
		if (visibility <= 0) {
			destroy();
		}
	}
	
	@Override
	public void render() {
		BogusCore.egl.useProgram(Casino.me.dither);
		Casino.me.dither.enableUniform1f("visibility", visibility);
		BogusCore.egl.enableTexture2D(1, Dither.DITHER_TEXTURE, 16, 16);
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(pos.x(), pos.y(), pos.z());
		mv.scalef(scale,scale,scale);
		Casino.me.EXPLOSION.render();
		mv.pop();
		BogusCore.egl.disableTexture(1);
		// Switches back to the light program, which the other casino models draw with.
		BogusCore.egl.useProgram(Casino.me.light);
	}
}
