/*
 * Enemy bird whose AI produces movement and flap inputs before Bird's own step runs. An ordinary
 * horse carries a rider and picks a random initial direction. An egg collector enters from a side
 * with no rider, steers toward its Egg, and becomes a rider when it touches the egg. Three alarms
 * keep changing a rider's target height and direction. Riders collide with the player and with
 * every MetalHorse of lower ID, so each pair is tested once per step. A horse that loses its rider
 * drops a new Egg.
 */
package mini.joust;

import audio.Audio;

import owg.util.Calc;
import owg.util.euclidian.V2D;

public class MetalHorse extends Bird {
	/**
	 * dirBias is the preferred horizontal direction, -1 or 1, though steering toward an egg can
	 * set it to 0.
	 */
	byte dirBias;
	/**
	 * targetY is the height the AI flies toward. The alarms keep it a multiple of 16, clamped to
	 * 48..height-64, which is 48..320 here.
	 */
	int targetY;
	Egg targetEgg;
	/**
	 * eggBoy is set for horses created to collect an egg, and suppresses the point award when
	 * their rider dies.
	 */
	boolean eggBoy;
	/**
	 * While straddler is true, the horse has not yet fully entered from the side, and canWrap
	 * stays false for it.
	 */
	boolean straddler;
	private final boolean idiot;

	public MetalHorse(V2D pos, boolean idiot) {
		this(pos, idiot, null);
	}

	public MetalHorse(V2D pos, Egg egg) {
		this(pos, false, egg);
	}

	private MetalHorse(V2D pos, boolean idiot, Egg egg) {
		super(pos, idiot ? Skin.METALHORSE_IDIOT : Skin.METALHORSE, egg == null ? 45 : 0);
		this.idiot = idiot;
		targetEgg = egg;
		eggBoy = egg != null;
		if (egg != null) {
			unstuck();
			// The horse heads toward the centre: one spawned on the left half gets 1.
			dirBias = (byte) (pos.x() < joust.width() / 2 ? 1 : -1);
			// The collector aims 16 pixels above the egg's y.
			targetY = (int) (egg.pos.y() - 16);
			rider = false;
			straddler = true;
		} else {
			dirBias = (byte) (Math.random() < 0.5 ? -1 : 1);
			// targetY is rounded to the nearest multiple of 16, so y 100 gives 96.
			targetY = 16 * (int) Math.round(pos.y() / 16);
			setAlarms();
			Audio.play("advance9", null, 0.5, null, 0.975 + 0.05 * Math.random());
			straddler = false;
		}
	}

	private void setAlarms() {
		// Alarm timers fall in the ranges 80-159, 300-599 and 480-959 steps.
		alarm[0] = (short) (80 + Math.random() * 80);
		alarm[1] = (short) (300 + Math.random() * 300);
		alarm[2] = (short) (480 + Math.random() * 480);
	}

	@Override
	protected void alarmTriggered(int index) {
		if (index == 0) {
			// Truncating a value in [-3, 2) gives almost always -2, -1, 0 or 1, so the shift is
			// -32, -16, 0 or +16 pixels. A shift of 0 comes up about 40% of the time.
			targetY += 16 * (int) (Math.random() * 5 - 3);
			targetY = Calc.limit(targetY, 48,  joust.height() - 64);
			alarm[0] = (short) (80 + Math.random() * 80);
		} else if (index == 1) {
			alarm[1] = (short) (300 + Math.random() * 300);
			dirBias = (byte) -dirBias;
		} else if (index == 2) {
			targetY = 16 * (int) Math.round(Math.random() * joust.height() / 16);
			targetY = Calc.limit(targetY, 48,  joust.height() - 64);
			alarm[2] = (short) (480 + Math.random() * 480);
		}
	}

	private void unstuck() {
		// The horse moves up one pixel at a time until it is free. It gives up with an error
		// message once y drops below 17.
		while (!placeFree(0, 0)) {
			pos.p[1]--;
			if (pos.y() < 17) {
				System.err.println("ERROR: No place free for " + this + " at " + pos);
				break;
			}
		}
	}

	@Override
	public void step() {
		// All AI and collision logic is skipped while spawning is non-zero, but Bird's step still
		// runs.
		if (spawning == 0) {
			if (rider || targetEgg != null) {
				dirrer = 0;
				flapper = false;
				int freq = 1;
				if (targetEgg != null) {
					if (straddler) {
						// A straddler stops straddling once x lies within 16..width-16. Beyond 16
						// pixels outside, it is moved across by width+32, so x -17 becomes 399 on
						// a 384 field.
						if (pos.p[0] >= 16 && pos.p[0] < joust.width() - 16) {
							straddler = false;
						} else if (pos.p[0] < -16) {
							pos.p[0] += joust.width() + 32;
							unstuck();
						} else if (pos.p[0] > joust.width() + 16) {
							pos.p[0] -= joust.width() + 32;
							unstuck();
						}
					}
					if (Math.abs(pos.x() - targetEgg.pos.x()) < 64 && pos.y() < (double) targetEgg.pos.y()
					        && pos.y() > targetEgg.pos.y() - 96) {
						// Within 64 pixels horizontally and up to 96 above the egg, the horse
						// steers toward it. The integer division by 8 yields 0 within 8 pixels,
						// which stops the horizontal push.
						dirBias = (byte) (int) Math.signum((int) (targetEgg.pos.x() - pos.x()) / 8);
					}
				}
				int margin = targetEgg == null ? 24 : 12;
				// lookahead probes ahead in the travel direction. For example, dirBias 1, margin
				// 24 and speed 1.5 give 36.
				int lookahead = (int) (dirBias * margin + speed.p[0] * 8);
				// When the target lies more than 24 below but the probe below-ahead is blocked,
				// the horse holds the 48-pixel row from floor(y/48). It only adds sideways input
				// once nearly stopped.
				if (targetY > pos.y() + 24 && !placeFree(lookahead, margin)) {
					int goTo = (int) Math.floor(pos.y() / 48) * 48;
					goTo = Calc.limit(goTo, 48,  joust.height() - 64);
					freq = target(goTo);
					if (Math.abs(speed.p[0]) < 1)
						dirrer = dirBias;
				} else if (targetY < pos.y() + 24 && !placeFree(lookahead, -margin)) {
					int goTo = (int) Math.ceil(pos.y() / 48) * 48;
					goTo = Calc.limit(goTo, 48,  joust.height() - 64);
					freq = target(goTo);
					if (Math.abs(speed.p[0]) < 1)
						dirrer = dirBias;
				} else if (placeFree(lookahead, 0)) {
					dirrer = dirBias;
					freq = target(targetY);
				}
				// The flap period is clamped: below 2 becomes 2, above 60 becomes 0, meaning no
				// flapping. Offsetting by the ID keeps different horses from flapping on the same
				// frames.
				if (freq < 2)
					freq = 2;
				if (freq > 60)
					freq = 0;
				if (freq > 0)
					flapper = (joust.sixtystage + getID() % 60) % freq == 0;

				// An idiot drops horizontal input when grounded and joust.blink is 0, or when
				// airborne and moving right faster than 0.5.
				if (idiot && (joust.blink == 0 && gnd || speed.p[0] > 0.5 && !gnd)) {
					dirrer = 0;
				}
			} else if (doEscape()) {
				// A riderless horse with no egg destroys itself once doEscape returns true.
				destroy();
			}

			if (targetEgg != null) {
				// If another party destroys the egg, the target is dropped, and the riderless
				// horse falls into the escape branch on later steps.
				if (targetEgg.isDestroyed()) {
					targetEgg = null;
				} else if (joust.collides(pos, BBOX, targetEgg.pos, Egg.BBOX)) {
					Audio.play("enemyPickup", null, 0.5, null, 0.975 + 0.05 * Math.random());
					rider = true;
					targetEgg.destroy();
					targetEgg = null;
					// dirBias may have been left at 0 by the egg steering, so a direction is
					// picked again before the alarms start.
					if (dirBias == 0)
						dirBias = (byte) (Math.random() < 0.5 ? -1 : 1);
					setAlarms();
				}
			}

			if (rider) {
				Player p = joust.getIndividual(Player.class);
				if (p != null && p.invulnerability == 0)
					testCollision(p, true);

				// Only MetalHorses with a lower ID are tested, so each pair of horses is checked
				// once per step.
				for (MetalHorse m : joust.getAllIndividuals(MetalHorse.class))
					if (m.getID() < getID())
						testCollision(m, false);
					
			}
		}
		super.step();
	}

	@Override
	protected boolean canWrap() {
		// Egg collectors may wrap even when Bird would not, but only after they have fully entered
		// the field.
		return super.canWrap() || targetEgg != null && !straddler;
	}

	/**
	 * target turns a height error into a flap period. For cY 100 and tY 80, the offset tY becomes
	 * 94 and upBias is 0.6875, so 30 - 4 - 0 gives 26. For tY 120, the same steps give 30 + 102 =
	 * 132, which step turns into no flapping.
	 */
	private int target(int tY) {
		int cY = (int) pos.y();
		tY += 14;

		int sY = (int) (speed.p[1] * 50);
		float upBias = 0.5f + Calc.limit((cY - tY) / 32f, 0, 0.5f);
		float downBias = 3;

		return (30) - (int) ((cY - tY) * (cY > tY ? upBias : downBias)) - sY;
	}

	@Override
	protected void hCrash() {
		dirBias = (byte) -dirBias;
	}

	private void testCollision(Bird other, boolean hostile) {
		// Nothing happens if either bird is still spawning or has no rider.
		if (spawning != 0 || other.spawning != 0 || !rider || !other.rider)
			return;

		double hDiff = Calc.cyclic(other.pos.x() - pos.x(), -joust.width() / 2, joust.width() / 2);
		double vDiff = other.pos.y() - pos.y();

		if (Math.abs(hDiff) < 2 * BBOX.H && Math.abs(vDiff) < BBOX.B - BBOX.T) {
			// Only contact with the player, when the vertical gap exceeds 2, can kill. In that
			// case the bird with the smaller y wins.
			boolean killer = hostile && Math.abs(vDiff) > 2;
			if (killer && Math.abs(vDiff) > Math.abs(hDiff)) {
				if (vDiff > 0) {
					vCrash();
					speed.p[1] = -Math.abs(speed.p[1]) * 0.5;
					other.speed.p[0] = -other.speed.p[0] * 0.5;
				} else {
					other.vCrash();
					other.speed.p[1] = -Math.abs(other.speed.p[1]) * 0.5;
					speed.p[0] = -speed.p[0] * 0.5;
				}
			} else {
				if (!killer && Math.abs(speed.p[0] - other.speed.p[0]) > 1)
					Audio.play(gnd && other.gnd ? "stopper" : "bumper", null, 0.5, null, 0.975 + 0.05 * Math.random());
				// Otherwise each bird is pushed to the shared midpoint, so they end up one box
				// width apart. A push is applied only if that spot is free. A bird moving toward
				// the other stops if grounded, or bounces back at half speed if airborne.
				double avgXForThis = pos.x() + hDiff / 2;
				double avgXForOther = other.pos.x() - hDiff / 2;
				byte sgX = (byte) (hDiff < 0 ? -1 : 1);

				{
					int xOff = (int) Calc.signedCeil(avgXForThis - sgX * BBOX.H - pos.x());
					if (placeFree(xOff, 0)) {
						pos.p[0] += xOff;
						if (Math.signum(speed.p[0]) == Math.signum(hDiff)) {
							hCrash();
							if (gnd)
								speed.p[0] = 0;
							else
								speed.p[0] = -speed.p[0] * 0.5;
						}
					}
				}
				{
					int xOff = (int) Calc.signedCeil(avgXForOther + sgX * BBOX.H - other.pos.x());
					if (other.placeFree(xOff, 0)) {
						other.pos.p[0] += xOff;
						if (Math.signum(other.speed.p[0]) == Math.signum(-hDiff)) {
							other.hCrash();
							if (other.gnd)
								other.speed.p[0] = 0;
							else
								other.speed.p[0] = -other.speed.p[0] * 0.5;
						}
					}
				}
			}

			if (killer) {
				if (vDiff > 0) {
					other.killRider();
				} else {
					killRider();
					// Only horses that were not egg collectors spawn a Pts of 75 for an idiot or
					// 125 otherwise.
					if (!eggBoy)
						new Pts(pos.clone().add(0, -6), idiot ? 75 : 125);
				}
			}
		}
	}

	@Override
	protected void killRider() {
		// An egg is dropped only while a rider is still present, which is checked before Bird's
		// killRider runs.
		if (rider)
			new Egg(pos.clone(), speed);
		super.killRider();
	}
}
