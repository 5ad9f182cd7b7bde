/*
 * A road tile whose speed is read from the HUD on every step, with its x wrapped to one 26-unit
 * tile length. It destroys the models attached through addModel when it is destroyed.
 */
package mini.drum;

import java.util.ArrayList;

import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;

public class Road extends FakeRoad {

	public static final double SPEED = 0.25;

	private ArrayList<ModelEntity> models = new ArrayList<ModelEntity>();

	public Road(V3D pos) {
		super(pos);
		setScale(new V3F(26, 26, 26));
		setSpd();
	}

	public void addModel(ModelEntity m) {
		models.add(m);
	}

	public void removeModel(ModelEntity m) {
		models.remove(m);
	}

	public void destroy() {
		this.clearModels();

		// Drum.me.road is cleared only if it still points here, so it never drops a newer road.
		if (Drum.me.road == this)
			Drum.me.road = null;

		super.destroy();
	}

	public void clearModels() {
		for (ModelEntity m : models)
			m.destroy();

		models.clear();
	}

	@Override
	public void step() {
		this.setSpd();
		super.step();

		// wrap the position within one road tile length
		this.pos.set(pos.x() % 26, pos.y(), pos.z());
		cache = null;
	}

	private void setSpd() {
		spd.set(Drum.me.hud.getRoadSpeed(), 0, 0);
	}
}
