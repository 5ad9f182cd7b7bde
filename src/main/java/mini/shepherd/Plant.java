/*
 * Plant is a rotated, scaled plant model fixed at ground height that spawns an item above itself
 * when built and spawns another each time alarm 0 fires. Regrowth is gated on the number of
 * entities with tag 2. If there are 50 or more, the check retries every 30 steps.
 */
package mini.shepherd;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;

import owg.util.Calc;

public class Plant extends Entity {
	/**
	 * Sampled once from the terrain height at spawn; rendering, the grow sound and the item height
	 * all use it.
	 */
	private final double z;
	/**
	 * Uniform in [19, 21); it also sets how high the item appears above the plant.
	 */
	private final float scale;
	private final ItemType type;
	
	public Plant(double X, double Y, ItemType treasure) {
		super(X, Y, 1);
		z = Shepherd.me.getZ((float)X, (float)Y);
		angle = (float)Calc.random(2 * Math.PI);
		scale = 19 + (float)Calc.random(2);
		type = treasure;
		item();
	}
	
	@Override
	public void alarmEvent(int id) {
		// Below 50 tag-2 entities, a pitch-jittered grow sound plays and a new item spawns.
		// Otherwise the alarm is rearmed for 30 steps, so the check keeps repeating until there is
		// room.
		if (id == 0) {
			if (Shepherd.me.getEntitiesOfTag(2).size() < 50) {
				Clip clip = Audio.getClip("grow");
				clip.setPosition(new double[]{x, y, z}, 1);
				clip.setSpeed(null, 1 + Calc.rangedRandom(0.05));
				clip.play();
				item();
			}
			else alarm[0] = 30;
		}
	}
	
	public void item() {
		// The item sits at z + scale * 6.2, e.g. scale 20 puts it 124 units above the plant base,
		// and is linked back to this plant.
		Item item = type.instantiateNoMovement(x, y, z + scale * 6.2d);
		item.setPlant(this);
	}
	
	@Override
	public void step() {
		// Only alarms are advanced; the plant never moves.
		alarmStep();
	}
	
	@Override
	public void render() {
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(x, y, z);
		BogusCore.egl.modelviewMatrix().scalef(scale, scale, scale);
		BogusCore.egl.modelviewMatrix().rotatef(angle, 0, 0, -1);
		Shepherd.me.PLANT.render();
		BogusCore.egl.modelviewMatrix().pop();
	}
}
