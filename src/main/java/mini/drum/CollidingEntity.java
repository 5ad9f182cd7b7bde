/*
 * Base for road objects that carry a 2D collision rectangle, which is tested against the drummer's
 * or Bogus's mask. Objects built without an explicit speed follow the HUD road speed every step.
 * While following the road, render uses its own transform; otherwise it falls back to the parent's
 * render.
 */
package mini.drum;

import bogus.core.BogusCore;

import java.awt.geom.Rectangle2D;

import owg.util.euclidian.V3D;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;

public abstract class CollidingEntity extends DrumModelEntity {

	private boolean matchRoadSpeed = false;

	/**
	 * An explicit speed leaves matchRoadSpeed false, so the object keeps that speed.
	 */
	public CollidingEntity(final ObjModel model, final V3D pos, final V3D spd) {
		super(model, pos);
		this.spd.set(spd);
	}

	public CollidingEntity(final ObjModel model, final V3D pos) {
		// getRoadSpd is static because it must run before the constructor body; matchRoadSpeed can
		// only be set after this() returns.
		this(model, pos, getRoadSpd());
		matchRoadSpeed = true;
	}

	public void setMatchRoadSpeed(final boolean matchRoadSpeed) {
		this.matchRoadSpeed = matchRoadSpeed;
	}

	public abstract Rectangle2D.Double getMask();

	protected boolean collidesWithDrummer() {
		return getMask().intersects(Drum.me.drummer.getMask());
	}

	protected boolean collidesWithBogus() {
		return getMask().intersects(Drum.me.bogus.getMask());
	}

	@Override
	public void step() {
		// Reads the road speed again each step, so changes made by the HUD take effect at once.
		if (matchRoadSpeed) spd.set(getRoadSpd());
		super.step();
	}

	protected static V3D getRoadSpd() {
		return new V3D(Drum.me.hud.getRoadSpeed(), 0, 0);
	}

	public void removeModel() {
		if (Drum.me.road != null) Drum.me.road.removeModel(this);
	}

	@Override
	public void render() {
		if (matchRoadSpeed) {
			// Turns culling off only when backface culling is disabled for this model, and turns
			// it back on afterwards.
			final boolean toggleCulling = !cullBackface;
			final ShaderProgram p = BogusCore.egl.getCurrentProgram();
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y(), pos.z());
			BogusCore.egl.modelviewMatrix().rotatef(angle.x() + 1.5708f, 1, 0, 0);
			BogusCore.egl.modelviewMatrix().rotatef(angle.y(), 0, 1, 0);
			BogusCore.egl.modelviewMatrix().rotatef(angle.z(), 0, 0, 1);
			BogusCore.egl.modelviewMatrix().scalef(scale.x(), scale.y(), scale.z());
			if (toggleCulling) BogusCore.egl.setCullFaceEnabled(false);
			if (useDefaultShader) BogusCore.egl.useDefaultProgram();
			model.render();
			// Restores the program that was current only when it was swapped for the default
			// program.
			if (useDefaultShader) {
				BogusCore.egl.useProgram(p);
			}
			if (toggleCulling) BogusCore.egl.setCullFaceEnabled(true);
			BogusCore.egl.modelviewMatrix().pop();
		} else super.render();
	}
}
