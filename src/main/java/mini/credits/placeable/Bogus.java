/*
 * Positioned 2D entity whose step adds gravity to its speed while it is not on the ground. It then
 * truncates that speed to whole units and returns early when both parts are zero. Both rendering
 * and applySpeed have empty bodies.
 */
package mini.credits.placeable;

import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.FenlanixEntityPosD;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;

public class Bogus extends FenlanixEntityPosD.FenlanixEntityVXD<V2D> {

	/**
	 * Added to the y speed on every airborne step.
	 */
	private static final double GRAVITY = 0.8;

	private static final int RAMP_MINIMUM_HEIGHT = -3;
	private static final int RAMP_MAXIMUM_HEIGHT = 4;

	public Bogus(InstanceList list, V2D pos) {
		super(list, pos);
	}

	@Override
	public void renderLerped(EntityStatePosD<V2D> lerped) {
	}

	private boolean isOnGround = false;

	@Override
	public void step() {
		double x = state.pos.x();
		double y = state.pos.y();

		V2D speedDelta = new V2D();

		if (!isOnGround)
			speedDelta.add(0, GRAVITY);

		speed.add(speedDelta);

		// Casting truncates toward zero, so a y speed of 0.8 after one step of gravity counts as 0
		// and step returns early.
		int speedX = (int) speed.x();
		int speedY = (int) speed.y();

		if (speedX == 0 && speedY == 0)
			return;

		int speedXSign = (int) Math.signum(speedX);
		int speedYSign = (int) Math.signum(speedY);
	}

	@Override
	protected void applySpeed() {

	}
}
