/*
 * A gambler heads for an untipped slot machine along a Dijkstra path. It joins the machine's line
 * on the last leg, and when it is first in line it adds coins and uses the machine. It dies when
 * the player touches it or its machine is tipped. Death spawns explosions, schedules a replacement
 * unless every machine is tipped, and counts toward the graveyard.
 */
package mini.casino;

import java.util.LinkedList;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Gambler extends Follower implements Ephemeral, Minimap {
	public Gambler(V2D pos, Waypoint at) {
		super(pos);
		// When every machine is already tipped, the gambler dies immediately, but the rest of the
		// constructor still runs.
		if (Casino.me.state.allTipped) {
			die(false);
		}
		setAt(at);
		previous = at;
		reassign();
	}

	private final boolean preference = Math.random() > 0.5 ? true : false;
	private SlotMachine goal;
	/**
	 * Shared puff velocities, filled once by the static block.
	 */
	private static final V3D explosions[] = new V3D[9];

	public void die(boolean notify) {
		sound(Casino.me.death, 1, 0.05);
		destroy();
		// Leaves the machine's lists. If its line empties as a result, the machine is no longer in
		// use.
		if (goal != null) {
			goal.gamblers.remove(this);
			if (goal.lineOrder.contains(this)) {
				goal.lineOrder.remove(this);
				if (goal.lineOrder.size() == 0) {
					goal.inUse = false;
				}
			}
		}
		sound(Casino.me.explode, 1, 0.05);
		// Two layers, at z 0 and z -4, each using all nine velocities, give eighteen puffs.
		for (int i = 0; i < 2; i++) {
			for (V3D v : explosions) {
				new Explosion(new V3D(pos.x() + Calc.rangedRandom(0.1), pos.y() + Calc.rangedRandom(0.1), i * -4), v);
			}
		}
		if (!Casino.me.state.allTipped) {
			// The replacement comes after 30 plus a random 0 to 60 delay. allTipped is checked
			// again when the alarm fires, since it may have changed by then.
			Casino.me.entrance.alarm(30 + (int) (Calc.random(60)), () -> {
				if (!Casino.me.state.allTipped) {
					Casino.me.entrance.newGambler();
				}
			});
		}
		Graveyard.incrementMassGrave(Killable.GAMBLER);
	}

	private LinkedList<Waypoint> path = new LinkedList<>();

	static {
		// Eight directions 2π/8 apart, each with horizontal speed 0.2. The last slot is a straight
		// upward velocity of 0.2.
		int length = explosions.length - 1;
		double angle = Math.PI * 2 / length;
		for (int i = 0; i < length; i++) {
			double a = angle * i;
			explosions[i] = new V3D(Calc.dirX(0.2, a), Calc.dirY(0.2, a), 0);
		}
		explosions[explosions.length - 1] = new V3D(0, 0, 0.2);
	}

	@Override
	public void step() {
		super.step();
		// Touching the player within 2 units kills the gambler, unless interaction is disabled.
		// Otherwise it dies when its chosen machine has been tipped.
		if (!Casino.me.state.disablePlayerInteraction && Calc.dist(pos.x(), pos.y(), Casino.me.bogus.pos.x(), Casino.me.bogus.pos.y()) < 2) {
			die(true);
		} else {
			if (goal != null && goal.tipped) {
				die(true);
				return;
			}
		}
	}

	public void reassign() {
		SlotMachine old = goal;
		// Tries the preferred kind of machine first and falls back to the other kind.
		goal = preference ? Casino.me.getPopularUntipped(old) : Casino.me.getUntipped(old);
		if (goal == null) {
			goal = !preference ? Casino.me.getPopularUntipped(old) : Casino.me.getUntipped(old);
		}
		if (goal != null) {
			if (previous == null) {
				die(false);
				return;
			}
			goal.gamblers.add(this);
			path = Waypoint.dijkstra(previous, goal.waypoint);
			if (path == null) {
				die(false);
				return;
			}
			Waypoint first = path.pollFirst();
			// When the path starts at the waypoint already reached and more nodes follow, that
			// first node is skipped.
			setTarget(first == previous && path.size() != 0 ? path.pollFirst() : first);
		}
	}

	@Override
	public Body getBody() {
		return Body.TOUGYUTCHI;
	}

	@Override
	public BodyAnimation getWalk() {
		return BodyAnimation.WALK;
	}

	@Override
	public BodyAnimation getIdle() {
		return BodyAnimation.IDLE;
	}

	@Override
	public void reachedTargetEvent(Waypoint targetReached) {
		// With one node left, the next leg ends at the machine, so the gambler joins the line now.
		// With none left, it is at the machine, and only the head of the line pays: 11 plus
		// random(8) on a popular machine, otherwise 10 plus random(6).
		if (path.size() == 1) {
			goal.lineOrder.add(this);
		}
		if (path.size() > 0) {
			setTarget(path.pollFirst());
		} else {
			if (goal.lineOrder.peekFirst() == this) {
				if (goal.popular) {
					goal.contained += 11 + Calc.random(8);
				} else {
					goal.contained += 10 + Calc.random(6);
				}
				goal.inUse(this);
			}
		}
	}

	@Override
	public void renderMini() {
		Casino.me.gambler.render(0, pos.x(), pos.y(), 0.05f, 0.05f, angle + (float)Math.PI/2);
	}

	@Override
	public double getSpeed() {
		return 0.5d;
	}

	@Override
	public float getRotationSpeed() {
		return 0.05f;
	}

	@Override
	public boolean shouldIdle() {
		// Idles on arrival once fewer than two waypoints remain.
		if (path.size() < 2) {
			return true;
		}
		return false;
	}
}
