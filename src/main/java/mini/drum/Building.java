/*
 * Background building that scrolls along x at the HUD's road speed and wraps from endX back to
 * restartX. It gets a random rotation about z and a random size from 6 to 10, with its z scale
 * doubled.
 */
package mini.drum;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;

public class Building
		extends DrumModelEntity {

	private final double restartX, endX;

	public Building(final double x, final double z, final double restartX, final double endX) {
		super(Drum.me.building, new V3D(x, 480, z));
		this.restartX = restartX;
		this.endX = endX;
		setSpd();
		setAngle(new V3F(0, 0, (float) Calc.random(6.28)));
		final float s = 6 + (float) Calc.random(4);
		setScale(new V3F(s, s, s * 2));
	}

	private void setSpd() {
		spd.set(Drum.me.hud.getRoadSpeed(), 0, 0);
	}

	@Override
	public void step() {
		// Speed is refreshed before the parent step, so a change in road speed moves the building
		// in the same step.
		setSpd();

		super.step();

		if (pos.x() >= endX) {
			pos.x(restartX);
		}
	}
}
