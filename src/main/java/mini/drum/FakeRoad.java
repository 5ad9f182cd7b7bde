/*
 * Draws the road model as a strip of 49 copies, one unit apart along x, tilted an extra quarter
 * turn about x.
 */
package mini.drum;

import bogus.core.BogusCore;

import owg.util.euclidian.V3D;

public class FakeRoad extends DrumModelEntity {

	public FakeRoad(V3D pos) {
		super(Drum.me.roadModel, pos);
	}

	@Override
	public void render() {
		BogusCore.egl.modelviewMatrix().push();
		
		BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y(), pos.z());
		BogusCore.egl.modelviewMatrix().rotatef(angle.x() + 1.5708f, 1, 0, 0);
		BogusCore.egl.modelviewMatrix().rotatef(angle.y(), 0, 1, 0);
		BogusCore.egl.modelviewMatrix().rotatef(angle.z(), 0, 0, 1);
		BogusCore.egl.modelviewMatrix().scalef(scale.x(), scale.y(), scale.z());
		model.render();
		// Each pass adds a one-unit shift to the matrix, so the copies land at x offsets 1 through
		// 48 after the first.
		for(int i = 0; i < 48; i++) {
			BogusCore.egl.modelviewMatrix().translated(1, 0, 0);
			model.render();
		}
		BogusCore.egl.modelviewMatrix().pop();
	}
}
