/*
 * Slot machine that gamblers queue at and play, and that the player can knock over and drain. Each
 * step stops gamblers who walk up behind a stopped one, forming a line in lineOrder. inUse runs a
 * timed play, after which the gambler leaves and the line is sent back to the machine's waypoint.
 * Touching the player tips the machine, flags a crime and sends nearby guards along a shortest
 * path. Once the fall ends, it drops a coin each step the player stays in contact.
 */
package mini.casino;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.LinkedList;

import loc.Masked;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3F;

public class SlotMachine extends MinEntity implements Masked, Ephemeral, Minimap {
	public int contained = 1 + (int) Calc.random(50.0); // Does not reflect coins in circulation
	public final boolean popular;
	private final float zAngle;
	public boolean tipped = false;
	private V3F tipAxis;
	private float tip = 0;
	LinkedList<Gambler> gamblers = new LinkedList<>();
	LinkedList<Gambler> lineOrder = new LinkedList<>();
	/**
	 * Collision square 3.9 units wide centred on the spawn position; it is built once and does not
	 * follow later movement.
	 */
	private static final double MASK = 3.90;
	private static final double MASK_HALF = MASK / 2.0;
	private final Rectangle2D.Double mask;
	public final Waypoint waypoint;
	
	public SlotMachine(V2D pos, boolean popular, float zAngle, Waypoint waypoint) {
		super(HMinigame.me.list, pos);
		this.popular = popular;
		this.zAngle = zAngle;
		this.waypoint = waypoint;
		this.mask = new Rectangle2D.Double(pos.x() - MASK_HALF, pos.y() - MASK_HALF, MASK, MASK);
	}
	
	boolean inUse = false;
	/**
	 * use is a vertical bounce offset for render; useSpd is its speed, cut by 1.5 each step.
	 */
	float use = 0f;
	float useSpd = 0f;
	/**
	 * Starts a play for g: resets the bounce, sets the play animation, plays one of the numbered
	 * machine sounds and schedules the end at least 200 steps later.
	 */
	public void inUse(Gambler g) {
		use = 0;
		useSpd = 0;
		inUse = true;
		g.animator.setAnimation(BodyAnimation.PLAY);
		g.sound(Audio.getClip("machine" + (int) Calc.random(8.0)), 0.2, 0.25);
		alarm(200 + (int) Calc.random(150.0), () -> {
			// step may already have cleared inUse if the line emptied; otherwise the gambler
			// leaves both lists here.
			if (inUse) {
				use = 0;
				gamblers.remove(g);
				lineOrder.remove(g);
			}
			inUse = false;
			if (!g.isDestroyed()) {
				g.reassign();
			}
			// The new head of the line is always sent to the waypoint; the others only if more
			// than 2.5 units away, so those already close keep queuing.
			boolean first = true;
			for (Gambler i : lineOrder) {
				if (first || i.pos.distance(waypoint.position) > 2.5) i.setTarget(waypoint);
				first = false;
			}
		});
	}
	
	@Override public Rectangle2D.Double getMask() {
		return mask;
	}
	
	public void tip(V2D other) {
		Sound.playPitched("tip");
		// The axis lies flat and at a right angle to the direction from the machine to other, so
		// the machine rotates about it toward or away from that point.
		float dir = (float)Calc.dir(pos.x(), pos.y(), other.x(), other.y()) + (float)(Math.PI / 2);
		V3F temp = new V3F((float)Calc.dirX(1.0, dir), (float)Calc.dirY(1.0, dir), 0.0f);
		temp.normalize();
		tipAxis = temp;
		tipped = true;
		
		Sound.playPitched("slot win");
		
		// Send the closest guards towards this machine
		HashSet<Guard> guards = Casino.me.getClosestGuards(other, 3);
		for (Guard g : guards) {
			LinkedList<Waypoint> path = Waypoint.dijkstra(g.previous, waypoint);
			if (path != null && path.size() > 0) {
				// Each path loses 0 to 2 end waypoints but keeps at least one, so guards stop at
				// or short of the machine.
				int subtract = (int) Calc.random(3.0);
				for (int i = 0; i < subtract; i++) {
					if (path.size() > 1) {
						path.removeLast();
					}
				}
				g.canSee = true;
				g.assign(path);
			}
		}
	}
	
	private boolean bleeding = false;
	private static final float NUDGE = .10f;
	private static final int NUDGE_SIZE = 8;
	public static final float[][] NUDGE_BY;
	static {
		// Eight offsets of length 0.1 at 45-degree steps; render walks them so coin stacks circle
		// slightly and the pile looks uneven.
		int div = NUDGE_SIZE;
		NUDGE_BY = new float[div][2];
		float mult = (float) Math.PI * 2 / div;
		for (int i = 0; i < div; i++) {
			float dir = mult * i;
			NUDGE_BY[i][0] = (float) Calc.dirX(NUDGE, dir);
			NUDGE_BY[i][1] = (float) Calc.dirY(NUDGE, dir);
		}
	}
	@Override public void step() {
		if (lineOrder.isEmpty() == false) {
			// Walks consecutive pairs: a moving gambler with no target angle within 2.5 units of a
			// stopped one ahead is stopped too, so the line builds back from its head.
			LinkedList<Gambler> temp = new LinkedList<>(lineOrder);
			Gambler next = temp.pollFirst();
			while (temp.isEmpty() == false) {
				Gambler current = next;
				next = temp.pollFirst();
				if (current.isStopped() && (next.isStopped() == false) && (next != null) && (next.targetAngle == null) && (next.pos.distance(current.pos) < 2.5)) {
					next.stop();
				}
			}
		} else if (inUse){
			inUse = false;
			use = 0;
		}
		if (inUse) {
			// Each bounce restarts at 1 with speed 10 to 13.5. At speed 10, use goes 11, 19.5,
			// 26.5, 32, 36, 38.5, 39.5, then falls until it reaches 0 or below and the next bounce
			// begins.
			if (use <= 0) {
				use = 1f;
				useSpd = 10f + (float)Calc.random(3.5);
			}
			use += useSpd;
			useSpd -= 1.5f;
		}
		
		bleeding = false;
		if (tipped) {
			// Fall animation: tip gains 0.05, then 10 percent, each step until it reaches 1.5,
			// when one crash sound plays; coins drain only after that.
			if (tip < 1.5f) {
				tip += .05f;
				tip *= 1.1f;
				if (tip >= 1.5f) {
					Sound.playPitched("crash" + (int)(Calc.random(3.0)));
				}
			} else if (!Casino.me.state.disablePlayerInteraction && contained > 0 && collidesWith(Casino.me.bogus)) {
				bleeding = true;
				new Coin(pos.x(), pos.y());
				
				contained--;
				
				// Handle crime
				Casino.me.bogus.doingBadThings();
			}
		} else {
			// Touching an upright machine flags a crime, tips it relative to the player's position
			// and has the casino check whether all are tipped. The base step runs only for an
			// upright, untouched machine.
			if (!Casino.me.state.disablePlayerInteraction && collidesWith(Casino.me.bogus)) {
				Casino.me.state.crime = true;
				tip(Casino.me.bogus.pos);
				Casino.me.allTippedCheck();
			} else {
				super.step();
			}
		}
	}
	
	@Override public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		
		// Render machine
		mv.push();
		// Height follows the play bounce at use times 0.01 and jitters while coins drain.
		mv.translated(pos.x(), pos.y(), -4 + (bleeding ? Calc.random(0.1) : 0.0) + use * .01);
		if (tipped) {
			mv.rotatef(tip + (bleeding ? (float) Calc.rangedRandom(0.025) : 0.0f), tipAxis.x(), tipAxis.y(), tipAxis.z());
		}
		mv.rotatef(zAngle, 0, 0, 1);
		mv.scalef(2, 2, 2);
		Casino.me.SLOT_MACHINE.render();
		
		mv.pop();
		
		if (tipped && contained > 0) {
			mv.push();
			mv.translated(pos.x(), pos.y(), -4);
			mv.scalef(3f / 4f, 3f / 4f, 1f);
			// Pile size is half of contained, at most 50. All but the last are stacks, each nudged
			// and raised 0.2, topped by one coin. For contained 37, coinCount is 18: 17 stacks and
			// a coin.
			int coinCount = Math.min(Math.round(contained / 2), 50);
			for (int i = 0; i < coinCount - 1; i++) {
				Casino.me.COIN_STACK.render();
				int j = i % NUDGE_SIZE;
				mv.translated(NUDGE_BY[j][0], NUDGE_BY[j][1], 0.2);
			}
			Casino.me.COIN.render();
			mv.pop();
		}
	}

	@Override
	public void renderMini() {
		// Empty machines leave the minimap; tipped ones show a money bag, upright ones a slot
		// icon.
		if (contained > 0) (tipped ? Casino.me.moneybag : Casino.me.slot).render(0, pos.x(), pos.y(), 0.05f, 0.05f, 0.0f);
	}
}
