/*
 * Floating answer object that drifts by a fixed speed each step, grows from scale 0 toward 1,
 * turns to face the camera and runs its callback when clicked. Its hit radius tracks the current
 * scale, and removal spawns an explosion at its position. Rendering interpolates position and
 * scale between the previous and current step, and subclasses can replace the drawing through
 * modelRender.
 */
package mini.gallery;

import bogus.core.BogusCore;

import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ObjModel;

public class Response extends InteractiveEntity {
	
	protected final ObjModel model;
	private final String description;
	private final Runnable onClick;
	
	/**
	 * Kept as passed, not copied, and added to pos every step with no damping.
	 */
	private final V3F speed;
	/**
	 * A copy, so it does not alias pos; holds the position from before the last step.
	 */
	private final V3F prevPos;
	private final float ground;
	
	/**
	 * Starts at 0, so a new response grows from nothing, and so does its radius.
	 */
	private float scale = 0f;
	private float prevScale = scale;
	
	public Response(final InstanceList list, final V3F pos, final float ground, final V3F speed, final ObjModel model, final String description, final Runnable onClick) {
		super(list, pos);
		this.prevPos = pos.clone();
		this.ground = ground;
		this.speed = speed;
		this.model = model;
		this.description = description;
		this.onClick = onClick;
	}
	
	@Override
	public float ground() {
		return ground;
	}
	
	@Override
	public void mouseOver() {
	
	}
	
	@Override
	public void mouseLeave() {
	
	}
	
	@Override
	public boolean isVisible() {
		return true;
	}
	
	@Override
	public void mouseClicked() {
		onClick.run();
	}
	
	@Override
	protected void destroy2() {
		// The explosion gets a copy of the position and zero velocity.
		Explosion.explode(Gallery.instance(Gallery.class), pos.clone(), V3D.ZERO.toDouble(), 1.5f);
	}
	
	@Override
	public String description() {
		return description;
	}
	
	@Override
	public float radius() {
		return scale;
	}
	
	@Override
	public boolean isSolid() {
		return false;
	}
	
	@Override
	public void step() {
		prevPos.set(pos);
		pos.add(speed);
		
		prevScale = scale;
		// Eases scale toward 1 with a divisor of 8; prevScale keeps the old value for
		// interpolation.
		scale = Calc.approachDiv(scale, 1f, 8f);
	}
	
	@Override
	public final void render() {
		BogusCore.egl.modelviewMatrix().push();
		final V3F lerp = CellEntity.lerp(prevPos, pos, BogusCore.getInterp());
		BogusCore.egl.modelviewMatrix().translatef(lerp.x(), lerp.y(), lerp.z());
		final float s = CellEntity.lerp(prevScale, scale, BogusCore.getInterp());
		BogusCore.egl.modelviewMatrix().scalef(s, s, s);
		
		// This local shadows the field, so the entity's own position is read through this.pos.
		final V3D pos = Gallery.instance(Gallery.class).camera.getAppliedPos();
		// Rotates about z so the model turns toward the camera's xy position, adding a quarter
		// turn to the computed direction.
		BogusCore.egl.modelviewMatrix().rotated(Calc.dir(this.pos.x(), this.pos.y(), pos.x(), pos.y()) + (float) (Math.PI / 2d), 0, 0, -1);
		
		modelRender();
		
		BogusCore.egl.modelviewMatrix().pop();
	}
	
	protected void modelRender() {
		model.render();
	}
	
	
	@Override
	public void landedOn(final Cylinder cylinder) {
	
	}
	
	@Override
	public final boolean isSurface() {
		return false;
	}
}
