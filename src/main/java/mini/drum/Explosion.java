/*
 * Spawns an explosion model at a random spin that swells each step, stretching faster along z than
 * across.
 */
package mini.drum;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;

public class Explosion extends DrumModelEntity {

	float morph = 0;

	public Explosion(V3D pos) {
		super(Drum.me.explode, pos);
		setDepth(20);
		Drum.me.addEphemeralModel(this);
		setAngle(new V3F(0, 0, (float)Calc.random(6.28)));
	}

	@Override
	public void step() {
		// Below 1, morph gains 0.01 per step plus an eased pull toward 1; past 1, it keeps growing
		// by 0.01 per step alone.
		morph += 0.01;
		if(morph < 1)
			morph = Calc.approachDiv(morph, 1, 4);
		setScale(new V3F(morph+1, morph+1, 1 + morph*1.3f));
	}
}
