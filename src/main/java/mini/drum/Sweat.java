/*
 * A sweat droplet with a small random drift. Its y speed grows 1.1 times each step, and it is
 * destroyed after 10 plus (int) Calc.random(6) steps.
 */
package mini.drum;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;

public class Sweat extends DrumModelEntity {

	private int time;

	public Sweat(V3D pos) {
		super(Drum.me.sweat, pos);
		this.spd.set(Calc.rangedRandom(0.01), 0.02 + Calc.random(0.03), 0);
		this.setScale(new V3F(0.25f, 0.25f, 0.25f));
		this.time = 10 + (int) Calc.random(6);
	}

	@Override
	public void step() {
		time -= 1;
		this.spd.y(spd.y() * 1.1);
		super.step();

		if (time <= 0) {
			this.destroy();
		}
	}

}
