/*
 * A collectible piece that rides at road speed until Bogus's mask overlaps it. It then plays a
 * sound, tells the HUD, stops following the road speed and flies off with a changing speed. Once
 * past x 550 it is removed from the road and destroyed. It is drawn as five thin stacked sprite
 * layers that wobble, with a shimmer that flickers until it is collected.
 */
package mini.drum;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.geom.Rectangle2D;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;

public class BobuckPiece extends CollidingEntity {

	private final Sprite bobuck = new Sprite("dropbobuckpieces");
	private float starAngle = 0;
	private boolean collected = false;
	/**
	 * Reads Drum.me.bobuckPieces at construction to choose the sprite frame, so pieces created
	 * after the count changes show a different frame.
	 */
	private final int imageSingle = Drum.me.bobuckPieces;
	private boolean shimmerVisible = false;

	public BobuckPiece(final double x, final double y) {
		super(null, new V3D(x, y, 0));

		Drum.me.road.addModel(this);
	}

	@Override
	public void step() {
		starAngle += 0.05;

		super.step();

		// Flips every step, so the shimmer is drawn on every other frame.
		shimmerVisible = !shimmerVisible;

		// The collected flag makes collection happen only once per piece.
		if (!collected && collidesWithBogus()) {
			Sound.playPitched("bobuck piece");
			Drum.me.hud.bobuckPiece();
			collected = true;
			setMatchRoadSpeed(false);
			spd.set(-5, -0.2, 0.5);
		}
		// After collection, a negative x speed halves each step (-5, -2.5, -1.25 and so on), a
		// positive one grows by 1.5 times, y grows 1% and z grows 5% per step.
		if (collected) spd.set(spd.x() < 0 ? spd.x() / 2 : spd.x() * 1.5, spd.y() * 1.01, spd.z() * 1.05);
		if (pos.x() > 550) removeModel();
	}

	@Override
	public void removeModel() {
		// Detaches from the road's model list first, then destroys the entity.
		super.removeModel();

		destroy();
	}

	@Override
	public void render() {
		BogusCore.egl.useDefaultProgram();
		BogusCore.egl.setAlphaTestEnabled(true);
		BogusCore.egl.setAlphaTestThreshold(0.025f);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y(), pos.z());
		BogusCore.egl.modelviewMatrix().rotatef(angle.x() - 3.14f, 1, 0, 0);
		BogusCore.egl.modelviewMatrix().rotatef(angle.y(), 0, 1, 0);
		BogusCore.egl.modelviewMatrix().rotatef(angle.z(), 0, 0, 1);
		BogusCore.egl.modelviewMatrix().scalef(scale.x(), scale.y(), scale.z());
		BogusCore.egl.setCullFaceEnabled(false);

		// Each of the five layers sits 0.1 further down in z, with up to 0.02 of random jitter and
		// a sine bob on y driven by starAngle.
		BogusCore.egl.modelviewMatrix().translated(0, 0, 0.5);
		if (collected == false && shimmerVisible) Drum.me.shimmer.render(0, 0, 0, 0.14f, 0.14f, 0, ColorF.WHITE);
		for (int i = 0; i < 5; i++) {
			BogusCore.egl.modelviewMatrix().translated(0, 0, -0.1);
			bobuck.render(imageSingle,
					Calc.rangedRandom(0.02),
					Calc.rangedRandom(0.02) + Calc.fastSin(starAngle) * 0.05,
					0.08f, -0.08f, 0f, ColorF.WHITE);
		}
		BogusCore.egl.setCullFaceEnabled(true);
		BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.setAlphaTestEnabled(false);
		// Switches to the scene's light program rather than restoring whichever program was
		// current before.
		BogusCore.egl.useProgram(Drum.me.light);
	}

	@Override
	public Rectangle2D.Double getMask() {
		// A 4 by 4 box centred on the piece.
		return new Rectangle2D.Double(pos.x() - 2, pos.y() - 2, 4, 4);
	}
}
