/*
 * Drives a drumming character whose body and drum models are bound to a shared armature. Each step
 * applies gravity relative to the ground height ystart, fires landEvent on touchdown, and lets the
 * subclass pick an animation unless a hit is playing. hit() plays a pre-hit then a hit pose with a
 * sound and arms the extra last alarm; when that alarm fires, alarmEvent clears the hitting flag
 * and restores the rest pose. render draws the body, then the drum with a short scale pulse after
 * each hit.
 */
package mini.drum;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;

import java.awt.geom.Rectangle2D;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.opengl.Armature;
import owg.util.opengl.ObjModel;

import world.Global;

public abstract class DrummingEntity extends Entity {

	public static final double GRAV = 0.02;
	public static final double JUMP_SPEED = -0.5;

	public static final float DEFAULT_ANIMATE = 0.8f;
	/**
	 * Delays, in steps, that the extra last alarm waits after a hit before the rest pose returns.
	 */
	public static final int DEFAULT_REVERT = 25,QUICK_REVERT = 7;

	/**
	 * Indexed by the drum index passed to hit; indices 0 and 1 take the right-hand pre-hit pose,
	 * the others the left.
	 */
	public final DrumAnimation[] HIT;
	private final DrumAnimation PREHIT_R, PREHIT_L;
	private DrumAnimation defaultRest;
	private int revertToRest = DEFAULT_REVERT;

	public double z = 0, zspeed = 0;
	private final float drumVolume;

	public final DrumAnimator animator;

	private final Armature armature;
	protected final ObjModel body, drum;
	/**
	 * Scale pulse for the drum: set to 1.2 by hit, pulled back toward 1 each step, and capped at
	 * 1.05 when rendered.
	 */
	private float mult = 1;

	private boolean drumVisible = true;
	private DrumListener listener = null;
	/**
	 * Steps left during which hits are ignored; while nonzero the drum is drawn only on even
	 * counts, so it blinks.
	 */
	private int drumInhibited = 0;

	protected boolean hitting = false;
	protected float scale = 1;

	private boolean sweating = false;
	private int sweatVal = 0;

	public DrummingEntity(double x, double y, int alarms, String armature,
			String body, String drum, float drumVolume, DrumAnimation[] hit,
			DrumAnimation preHitR, DrumAnimation preHitL) {
		// the extra last alarm reverts to the rest pose after a hit
		super(x, y, alarms + 1);
		this.armature = Armature.get(Global.contentRelative(armature));
		this.body = ObjModel.get(BogusCore.egl, Global
				.contentRelative(body), this.armature, null);
		this.drum = ObjModel.get(BogusCore.egl, Global
				.contentRelative(drum), this.armature, null);
		this.drumVolume = drumVolume;
		HIT = hit;
		PREHIT_R = preHitR;
		PREHIT_L = preHitL;
		animator = new DrumAnimator(this.body, this.armature);
		animator.setSpeed(DEFAULT_ANIMATE);
	}

	public void setDefaultRest(DrumAnimation d, int revertToRest) {
		defaultRest = d;
		this.revertToRest = revertToRest;
	}

	public void setDefaultRest(DrumAnimation d) {
		setDefaultRest(d, revertToRest);
	}

	protected DrumAnimation getDefaultRest() {
		return defaultRest;
	}

	public void setListener(DrumListener l) {
		listener = l;
	}

	public void setDrumVisible(boolean on) {
		drumVisible = on;
	}

	public void inhibitDrum(int length) {
		drumInhibited = length;
	}
	
	public void setSweating(boolean s) {
		sweating = s;
		sweatVal = 0;
	}

	@Override
	public void step() {
		mult = Calc.approachDiv(mult, 1, 2);
		if (drumInhibited > 0)
			drumInhibited--;
		// Ground is ystart: landing only counts when at or below it and not rising, and landEvent
		// fires only if the entity was actually falling, so standing still never retriggers it.
		if (y >= ystart && vspeed >= 0) {
			boolean landEvent = vspeed > 0;
			vspeed = 0;
			y = ystart;
			if (landEvent)
				landEvent();
		} else
			vspeed += getGravity();
		z += zspeed;
		super.step();
		DrumAnimation d = getAppropriateAnimation();
		// While a hit plays, the subclass's choice is ignored until the revert alarm clears
		// hitting.
		if (!hitting && d != animator.getAnimation())
			animate(d);
		if (sweating) {
			// sweatVal cycles 0 to 7, so a drop spawns at 2 and 6, twice every eight steps; render
			// uses the same counter to jitter x by 0.01.
			sweatVal = (sweatVal = (sweatVal + 1) % 8);
			if(sweatVal == 6 || sweatVal == 2)
				new Sweat(new V3D(x+0.4 + Calc.rangedRandom(1.4), y-5.5 - Calc.rangedRandom(1), z+1));
		}
	}

	protected abstract DrumAnimation getAppropriateAnimation();

	public void jump() {
		Sound.playPitched("jump");
		vspeed = getJumpSpeed();
	}

	protected double getJumpSpeed() {
		return JUMP_SPEED;
	}

	protected double getGravity() {
		return GRAV;
	}

	public Rectangle2D.Double getMask() {
		return new Rectangle2D.Double(x - 1.6, y - 7.5, 3.2, 7.5);
	}

	protected void landEvent() {
	}

	public void animate(DrumAnimation d) {
		animator.setAnimation(d);
	}

	@Override
	public void alarmEvent(int i) {
		alarmEventImpl(i);
		// The last alarm is the extra one added in the constructor for reverting after a hit.
		if (i == alarm.length-1) {
			hitting = false;
			restoreRest();
		}
	}

	public abstract void alarmEventImpl(int i);

	public void restoreRest() {
		animate(getDefaultRest());
	}

	public abstract void songEvent(Song s);

	public void hit(int i) {
		if (drumVisible && drumInhibited == 0) {
			// The pre-hit pose is set and stepped once before the hit pose, so the swing starts
			// from a raised arm.
			animate(i < 2 ? PREHIT_R : PREHIT_L);
			animator.step();
			animate(HIT[i]);
			mult = 1.2f;
			// Clip names are one-based, for example i = 0 plays "hit1".
			Clip c = Audio.getClip("hit" + (i + 1));
			c.setPosition(null, drumVolume);
			Sound.playPitched(c, 0.01);
			// Rearming on each hit pushes the revert back, so rapid hits keep the hitting pose.
			alarm[alarm.length - 1] = revertToRest;
			hitting = true;
			if (listener != null)
				listener.hit(i);
		}
	}

	@Override
	public void render() {
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(x + (sweating ? sweatVal < 4 ? 0.01 : -0.01 : 0), y, z);
		BogusCore.egl.modelviewMatrix().rotatef(1.5f, 1, 0, 0);
		BogusCore.egl.modelviewMatrix().rotatef(angle, 0, 0, 1);
		BogusCore.egl.modelviewMatrix().scalef(scale, scale, scale);
		body.render();
		if (drumVisible && drumInhibited % 2 == 0) {
			float mult = Math.min(1.05f, this.mult);
			BogusCore.egl.modelviewMatrix().scalef(mult, mult, mult);
			// When the current animation calls for it, the drum is moved to follow the Arm1.L
			// bone.
			if (animator.influenceDrum()) {
				armature.getBone("Arm1.L").transformTo(BogusCore.egl,
						new float[] {0, 0, 0}, null);
			}
			drum.render();
		}
		BogusCore.egl.modelviewMatrix().pop();
	}
}
