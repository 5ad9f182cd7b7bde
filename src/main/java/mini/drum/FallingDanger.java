/*
 * Hazard that blinks as a warning for activeTimer steps, then falls and checks collisions with the
 * drummer and Bogus, removing itself once below y = 100. While warning it draws a shimmer marker
 * in place.
 */
package mini.drum;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;

import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;

public abstract class FallingDanger extends CollidingEntity {

	private int activeTimer;
	private final int dangerTimer;
	protected boolean collideable = true;

	public FallingDanger(ObjModel model, V3D pos, int activeTimer) {
		super(model, pos, new V3D(0, 0, 0));
		Drum.me.addEphemeralModel(this);
		setAngle(new V3F(0, (float) Math.PI, 0));
		this.activeTimer = activeTimer;
		// The fast blink starts halfway through, for example at 30 steps left of 60.
		dangerTimer = activeTimer / 2;
	}

	public void remove() {
		Drum.me.removeEphemeralModel(this);
	}

	@Override
	public void step() {
		if (activeTimer <= 0) {
			setVisible(true);
			// Positive y is downward here, so this speeds the fall by 0.05 each step.
			spd.add(0, 0.05, 0);
			cache = null;
		} else {
			boolean wasInvisible = !isVisible();
			activeTimer--;
			// Blinks 8 steps on, 8 off early, then toggles every step in the last half; each
			// change from hidden to shown plays the alert.
			setVisible(activeTimer <= dangerTimer ? activeTimer % 2 == 0
					: activeTimer % 16 < 8);
			if (wasInvisible && isVisible())
				Sound.playPitched("alert");
		}
		pos.add(spd);
		if (collideable) {
			if (collidesWithDrummer())
				drummerCollideImpl();
			if (collidesWithBogus())
				bogusCollideImpl();
		}
		// Leaving the play area drops it from the ephemeral model list before destroying it.
		if (pos.y() > 100) {
			remove();
			destroy();
		}
	}

	protected abstract void drummerCollideImpl();

	protected abstract void bogusCollideImpl();

	@Override
	public void render() {
		if (activeTimer > 0) {
			BogusCore.egl.useDefaultProgram();
			BogusCore.egl.setAlphaTestEnabled(true);
			BogusCore.egl.setAlphaTestThreshold(0.025f);
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y(), pos.z());
			BogusCore.egl.modelviewMatrix().rotatef(-3.14f, 1, 0, 0);
			BogusCore.egl.setCullFaceEnabled(false);
			Drum.me.shimmerAlt.render(0, 0, 0, 0.2f, 0.2f, 0, ColorF.WHITE);
			BogusCore.egl.setCullFaceEnabled(true);
			BogusCore.egl.modelviewMatrix().pop();
			BogusCore.egl.setAlphaTestEnabled(false);
			BogusCore.egl.useProgram(Drum.me.light);
		}
		super.render();
	}
}
