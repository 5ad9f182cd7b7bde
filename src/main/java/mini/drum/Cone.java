/*
 * A cone obstacle. It kills Bogus when they overlap while he is grounded, makes the drummer jump
 * while the cone is in the 4 units just before his x, and removes itself past x 550. It is drawn
 * as three stacked copies of the cone model.
 */
package mini.drum;

import bogus.core.BogusCore;

import java.awt.geom.Rectangle2D;

import owg.util.euclidian.V3D;

public class Cone extends CollidingEntity {

	public Cone(final V3D pos) {
		super(Drum.me.cone, pos);
	}

	public Cone(final V3D pos, final V3D spd) {
		super(Drum.me.cone, pos, spd);
	}

	@Override
	public void step() {
		super.step();
		// Only a grounded Bogus dies, so jumping over the cone clears it.
		if (collidesWithBogus() && Drum.me.bogus.isGrounded()) {
			Drum.me.bogus.die();
		}
		// Fires on every step the cone is inside the window from drummer.x - 4 up to, but not
		// including, drummer.x.
		if (pos.x() >= Drum.me.drummer.x - 4 && pos.x() < Drum.me.drummer.x) {
			Drum.me.drummer.jump();
		}
		if (pos.x() > 550) {
			removeModel();
			destroy();
		}
	}

	@Override
	public Rectangle2D.Double getMask() {
		// The box is 2 wide and 2.5 tall and ends at pos.y.
		return new Rectangle2D.Double(pos.x() - 1, pos.y() - 2.5, 2, 2.5);
	}

	@Override
	public void render() {
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y(), pos.z());
		BogusCore.egl.modelviewMatrix().rotatef(angle.x() + 1.5708f, 1, 0, 0);
		BogusCore.egl.modelviewMatrix().rotatef(angle.y(), 0, 1, 0);
		BogusCore.egl.modelviewMatrix().rotatef(angle.z(), 0, 0, 1);
		BogusCore.egl.modelviewMatrix().scalef(scale.x(), scale.y(), scale.z());
		// Starts 3 below and moves up 3 after each copy, so the copies sit at -3, 0 and +3 before
		// scaling.
		BogusCore.egl.modelviewMatrix().translated(0, -3, 0);
		for (int i = 0; i < 3; i++) {
			model.render();
			BogusCore.egl.modelviewMatrix().translated(0, 3, 0);
		}
		BogusCore.egl.modelviewMatrix().pop();
	}
}
