/*
 * Guards patrol between random top and bottom waypoints of the rows. They avoid waypoints where
 * another guard stands or is heading, and wait 120 at each goal before reassigning. Each step the
 * head sweeps along a sine. If the guard is seeing and the player is within 10 units and 0.5 rad
 * of the head's direction, the HUD gets a spotted warning. canSee raises the warning, speed and
 * turn rate, and is forced on once every machine is tipped.
 */
package mini.casino;

import bogus.core.BogusCore;

import java.util.HashSet;
import java.util.LinkedList;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Guard extends Follower implements Minimap, Ephemeral {
	private LinkedList<Waypoint> path = new LinkedList<>();

	public Guard() {
		// The guard starts at zero and is then placed on a random row waypoint.
		super(V2D.ZERO.clone());
		setAt(randomWaypoint());
		previous = at;
		pos.set(at.position.clone());
		assign(randomAssign());
		// The guard is registered only after randomAssign, so its own at and goal are not in the
		// excluded set.
		Casino.me.guards.add(this);
	}

	Waypoint goal;

	public void assign(LinkedList<Waypoint> assignment) {
		goal = assignment.peekLast();
		// Cancels any pending wait, so an older alarm cannot replace this assignment later.
		if (inspect != null) {
			inspect.destroy();
			inspect = null;
		}
		path = assignment;
		Waypoint first = path.pollFirst();
		setTarget(first == previous && path.size() != 0 ? path.pollFirst() : first);
	}

	@Override
	public void reachedTargetEvent(Waypoint targetReached) {
		if (path.size() > 0) {
			setTarget(path.pollFirst());
		} else {
			// After waiting 120, canSee resets and a new route is picked. canSee comes back on the
			// next step if every machine is tipped.
			inspect = alarm(120, () -> {
				canSee = false;
				assign(randomAssign());
			});
		}
	}

	private Waypoint randomWaypoint() {
		// Picks a random row, then its top or bottom waypoint with even odds.
		Row r = Casino.me.rows.get((int) Calc.random(Casino.me.rows.size()));
		return (Math.random() > 0.5 ? r.top : r.bottom);
	}

	private LinkedList<Waypoint> randomAssign() {
		Waypoint g = null;
		HashSet<Waypoint> others = new HashSet<Waypoint>();
		for (Guard i : Casino.me.guards) {
			others.add(i.at);
			others.add(i.goal);
		}
		// Keeps drawing until it finds a waypoint that is not the current one and that no guard
		// occupies or targets. This needs at least one such waypoint to exist.
		while (g == null || g == at || others.contains(g)) {
			g = randomWaypoint();
		}
		return Waypoint.dijkstra(previous, g);
	}

	private int counter = (int) Calc.random(60);

	private float headAngle;
	private MinEntity.Alarm inspect;

	@Override
	public void step() {
		if (Casino.me.state.allTipped) {
			canSee = true;
		}
		// counter cycles 0 to 59, giving headAngle = sin(counter·π/30), a sweep of ±1 rad every 60
		// steps. For example, counter 15 gives about 1.
		counter = ++counter % 60;
		headAngle = Calc.fastSin((counter / 30f) * (float) Math.PI);
		if (!Casino.me.state.disablePlayerInteraction && isSeeing()
				&& Math.abs(Calc.dirDiff(Calc.dir(pos.x(), pos.y(), Casino.me.bogus.pos.x(), Casino.me.bogus.pos.y()), headAngle + angle)) < 0.5
						&& Calc.dist(pos.x(), pos.y(), Casino.me.bogus.pos.x(), Casino.me.bogus.pos.y()) < 10) {
			// The warning is 0.09 when canSee is set and 0.045 when only a crime makes the guard
			// see.
			Casino.me.hud.spotted(canSee ? CAN_SEE_WARN : BASE_WARN);
		}
		super.step();
	}

	private boolean isSeeing() {
		if (canSee || Casino.me.state.crime) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(pos.x(), pos.y(), 0);
		randomizeIfSharesAt(mv);
		mv.rotatef(-angle + (float) Math.PI / 2, 0, 0, 1);
		// The head angle is negated to match the body's negated rotation.
		getBody().render(animator.getFrame(), -headAngle);
		mv.pop();
	}

	public void hudRender() {
		if (isSeeing()) {
			BogusCore.egl.useDefaultProgram();
			BogusCore.egl.setAlphaTestEnabled(true);
			BogusCore.egl.setAlphaTestThreshold(0.025f);
			MatrixStack mv = BogusCore.egl.modelviewMatrix();
			mv.push();
			mv.translated(pos.x(), pos.y(), 6);
			// Places the icon 6 units up, turns it to face the camera in the ground plane, then
			// tilts it 1.5 rad about X.
			mv.rotatef((float)-Calc.dir(pos.x(), pos.y(), Casino.me.camera3D.pos.x(), Casino.me.camera3D.pos.y())+1.5f, 0, 0, 1);
			mv.rotatef(1.5f, 1, 0, 0);
			Casino.me.guard.render(0, 0,0,0.02f, 0.02f, 0, ColorF.WHITE);
			mv.pop();
			BogusCore.egl.setAlphaTestEnabled(false);
			// Restores the light program after the default program was used for the icon.
			BogusCore.egl.useProgram(Casino.me.light);
		}
	}

	boolean canSee = false;

	@Override
	public Body getBody() {
		return isSeeing() ? Body.GUARD : Body.GUARD_CANT_SEE;
	}

	@Override
	public BodyAnimation getWalk() {
		return BodyAnimation.GUARD_WALK;
	}

	@Override
	public BodyAnimation getIdle() {
		return BodyAnimation.GUARD_IDLE;
	}

	private static double CAN_SEE_WARN = .09;
	private static double BASE_WARN = .045;
	@Override
	public void renderMini() {
		Casino.me.guard.render(0, pos.x(), pos.y(), 0.025f, 0.025f, 0);
		if (isSeeing()) {
			Casino.me.sight.render(0, pos.x(), pos.y(), 0.5f, 0.5f, headAngle + angle);
		}
	}

	@Override
	public double getSpeed() {
		// A seeing-enhanced guard moves at 0.85 instead of 0.25.
		return canSee ? 0.85 : 0.25;
	}

	@Override
	public float getRotationSpeed() {
		// It also turns at 0.3 rad per step instead of 0.025.
		return canSee ? 0.3f : 0.025f;
	}

	@Override
	public boolean shouldIdle() {
		if (path.size() < 2) {
			return true;
		}
		return false;
	}
}
