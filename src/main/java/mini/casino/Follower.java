/*
 * Base for entities that walk from waypoint to waypoint. setTarget first records a turn
 * (targetAngle), which step applies at getRotationSpeed. Once facing the target, the entity moves
 * at getSpeed. On arrival, stop() clears the target and reachedTarget sets at and previous and
 * calls the subclass hook, which usually picks the next target. Membership in the waypoint's
 * followers tells render when to jitter entities that overlap; the entity leaves that set once it
 * sets off.
 */
package mini.casino;

import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public abstract class Follower extends MinEntity {
	private Waypoint target;
	protected Waypoint at, previous;
	protected Float targetAngle = null;
	Animator animator;

	public Follower(V2D pos) {
		super(HMinigame.me.list, pos);
		animator = new Animator(getIdle(), true);
	}

	public abstract Body getBody();

	public abstract BodyAnimation getWalk();

	public abstract BodyAnimation getIdle();
	
	public abstract double getSpeed();
	
	public abstract float getRotationSpeed();
	
	public abstract boolean shouldIdle();
	
	public abstract void reachedTargetEvent(Waypoint targetReached);

	@Override
	public void destroy() {
		removeAt();
		super.destroy();
	}

	/**
	 * Leaves the old waypoint's followers before joining the new one, so the entity is listed in
	 * at most one.
	 */
	protected void setAt(Waypoint at) {
		removeAt();
		this.at = at;
		at.followers.add(this);
	}

	/**
	 * When more than one follower shares a waypoint, each frame adds a tiny random offset, so the
	 * overlapping models are not drawn in exactly the same place.
	 */
	protected void randomizeIfSharesAt(MatrixStack mv) {
		if (at != null && at.followers.size() > 1) {
			mv.translated(Calc.rangedRandom(0.01), Calc.rangedRandom(0.01), Calc.rangedRandom(0.01));
		}
	}

	private void removeAt() {
		if (at != null) {
			at.followers.remove(this);
		}
	}

	public void reachedTarget(Waypoint targetReached) {
		setAt(targetReached);
		previous = targetReached;
		reachedTargetEvent(targetReached);
	}

	public void setTarget(Waypoint target) {
		// Setting the same target again is ignored, so repeated calls do not restart the turn or
		// the walk animation.
		if (this.target != target) {
			this.target = target;
			// Normalises angle into 0 to 2π before the signed difference is added. For example, an
			// angle of 7.0 becomes about 0.717.
			angle = Calc.cyclic(angle, 0f, (float) (Math.PI * 2));
			float t = (float) Calc.dir(pos.x(), pos.y(), target.position.x(), target.position.y());
			float diff = (float) Calc.dirDiff(angle, t);
			// A turn of 0.01 rad or less snaps at once and leaves the waypoint immediately. Larger
			// turns are rotated over several steps in step().
			if (Math.abs(diff) > 0.01f) {
				targetAngle = angle + diff;
			} else {
				angle = t;
				removeAt();
			}
			animator.setAnimation(getWalk());
		}
	}

	public void sound(Clip c, double volume, double random) {
		c.setPosition(new double[] { pos.x(), pos.y(), 0 }, volume);
		c.setSpeed(null, 1+Calc.rangedRandom(random));
		// Position and pitch are always set, but nothing plays while the casino is initialising.
		if (!Casino.me.initializing) {
			c.play();
		}
	}

	protected float angle = 0f;

	/**
	 * Returns the cleared target so that step can pass it to reachedTarget.
	 */
	public Waypoint stop() {
		if (shouldIdle()) {
			animator.setAnimation(getIdle());
		}
		Waypoint oldTarget = target;
		target = null;
		return oldTarget;
	}

	public boolean isStopped() {
		if (target == null) {
			return true;
		}
		return false;
	}

	@Override
	public void step() {
		if (target != null) {
			if (targetAngle != null) {
				angle = Calc.approachLin(angle, targetAngle, getRotationSpeed());
				if (Math.abs(angle - targetAngle) < 0.01f) {
					removeAt();
					targetAngle = null;
				}
			} else {
				pos.accelerateTowards(target.position, getSpeed());
				// Arrival needs exact equality, so this relies on accelerateTowards landing
				// exactly on the target position.
				if (pos.equals(target.position)) {
					Waypoint oldTarget = stop();
					reachedTarget(oldTarget);
				}
			}
		}
		super.step();
	}

	@Override
	public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(pos.x(), pos.y(), 0);
		randomizeIfSharesAt(mv);
		// Turns the heading into the model's rotation, using the negated angle plus a quarter
		// turn.
		mv.rotatef(-angle + (float) Math.PI / 2, 0, 0, 1);
		getBody().render(animator.getFrame(), 0);
		mv.pop();
	}
}
