/*
 * The walking player avatar. moveTowards sets a target and a speed factor, step advances toward
 * the target until it is reached, and renderLerped draws the bogusona with a black outline, a
 * facing flip and a walking wobble. A looping walk clip plays while moving, and its speed and the
 * wobble rate both follow deltaPos / scale.
 */
package loc.cafe;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosF;
import fenlanix.entity.FenlanixEntityPosF;

import loc.Bogusona;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;

public class Bogus extends FenlanixEntityPosF.FenlanixEntityVXF<V2F> implements Ephemeral {
	private final Clip walkingClip = Audio.getClip("walkup");
	private static final float BASE_SPEED = 4f;
	private static final float BASE_SCALE = 0.5f;
	public float scale = 1.0f;
	public float facing = 1.0f;
	
	private final V2F target;
	private float deltaPos;
	private float traveled;
	
	public Bogus(InstanceList list, V2F pos) {
		super(list, 0, pos);
		this.target = pos.clone();
		this.walkingClip.setLooping(true);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		this.walkingClip.stop();
	}
	
	public void moveTowards(V2F target, float speed) {
		this.target.set(target);
		this.deltaPos = speed;
		this.walkingClip.play();
		// A target with zero horizontal distance makes the avatar face left.
		this.facing = (target.x() - state.pos.x()) > 0 ? 1 : -1;
	}
	
	public void setPosition(V2F position) {
		state.pos.set(position);
		// Setting prev as well keeps interpolation from drawing a frame between the old and new
		// spot.
		prev.pos.set(position);
		this.target.set(position);
		this.walkingClip.stop();
		this.traveled = 0;
	}
	
	public boolean isMoving() {
		return !state.pos.equals(target);
	}
	
	@Override
	public void renderLerped(EntityStatePosF<V2F> lerped) {
		MatrixStack mvm = BogusCore.egl.modelviewMatrix();
		
		mvm.push();
		mvm.translatef(lerped.pos.x(), lerped.pos.y(), 0);
		// The wobble is stepped: round(sin × 2) is an integer from -2 to 2, so the angle is one of
		// -0.2, -0.1, 0, 0.1 or 0.2.
		mvm.rotatef(Math.round(Calc.fastSin(traveled * 0.3f) * 2f) * 0.1f, 0, 0, 1);
		
		mvm.scalef(this.scale * facing, this.scale, 1);
		renderBogusona(mvm, Cafe.instance(Cafe.class));
		
		mvm.pop();
	}
	
	private static final int OUTLINE_ITERATIONS = 30;
	private static final float DELTA_ANGLE = 0.41887903f;
	
	public static void renderBogusona(MatrixStack mvm, Cafe cafe) {
		mvm.scalef(BASE_SCALE, BASE_SCALE, 1);
		Bogusona bogusona = cafe.bogusona;
		for(int i = 0; i < OUTLINE_ITERATIONS; i++) {
			mvm.push();
			
			// 0.41887903 is 2π/15, so the 30 black copies wind twice round while moving out to
			// 11.6 units. This forms a thick outline under the final white draw.
			float ang = i * DELTA_ANGLE;
			float dist = i * 0.4f;
			mvm.translated(Calc.fastSin(ang) * dist, Calc.fastCos(ang) * dist, 0);
			bogusona.renderBogusona(ColorF.BLACK);
			
			mvm.pop();
		}
		bogusona.renderBogusona();
	}
	
	@Override
	public void step() {
		if(!target.equals(state.pos) && deltaPos > 0) {
			walkingClip.setSpeed(null, deltaPos / this.scale);
			if(state.pos.accelerateTowards(target, BASE_SPEED * deltaPos).equals(target)) {
				traveled = 0;
				walkingClip.stop();
			}else traveled += deltaPos / this.scale;
		}
	}
}
