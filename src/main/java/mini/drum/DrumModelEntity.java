/*
 * Model entity added to the running minigame's list, whose transform is a cached matrix built from
 * its position, rotation and scale.
 */
package mini.drum;

import fenlanix.deprecated.HMinigame;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.ObjModel;

public class DrumModelEntity extends ModelEntity {
	
	public DrumModelEntity(ObjModel model, V3D pos) {
		super(model, HMinigame.me.getList(), pos);
	}
	public DrumModelEntity(String model, V3D pos) {
		super(model, HMinigame.me.getList(), pos);
	}
	@Override
	public MatrixStack getTransform() {
		// Built on the first call and reused afterwards, in this order: translate, rotate X (with
		// about pi/2 added), rotate Y, rotate Z, then scale.
		if (cache == null) {
			cache = new MatrixStack(1, getClass().getName() + "Cache");
			cache.translated(pos.x(), pos.y(), pos.z());
			cache.rotatef(angle.x() + 1.5708f, 1, 0, 0);
			cache.rotatef(angle.y(), 0, 1, 0);
			cache.rotatef(angle.z(), 0, 0, 1);
			cache.scalef(scale.x(), scale.y(), scale.z());
		}
		return cache;
	}
	
}
