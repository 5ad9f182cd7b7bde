/*
 * A falling cone that hurts the drummer and counts the hit, or kills Bogus on contact.
 */
package mini.drum;

import java.awt.geom.Rectangle2D;

import owg.util.euclidian.V3D;

public class FallingCone extends FallingDanger {

	public FallingCone(V3D pos, int activeTimer) {
		super(Drum.me.cone, pos, activeTimer);
	}

	@Override
	protected void drummerCollideImpl() {
		Drum.me.current.drummerConed++;
		Drum.me.drummer.hurt();
		// Clearing collideable stops this cone from hitting anyone again.
		collideable = false;
	}

	@Override
	protected void bogusCollideImpl() {
		Drum.me.bogus.die();
		collideable = false;
	}

	@Override
	public Rectangle2D.Double getMask() {
		return new Rectangle2D.Double(pos.x()-1, pos.y()-1, 2, 2.5);
	}
}
