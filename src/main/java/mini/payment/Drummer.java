/*
 * Boss the player pays off: each hurt() after a 75-step intro takes one of 145 health, and every
 * 20 hits advance to the next phase, whose spawn() builds a set of shields. Difficulty picks Phase
 * or HardPhase once at construction. Between hits it walks toward random targets chosen by a
 * repeating alarm, animating and looping a step sound while moving, and calls Payment.me.win()
 * when health reaches zero.
 */
package mini.payment;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;

public class Drummer extends YDepthEntity implements MultiCircleCollider, Shadowed, Healthy {

	/**
	 * Phase behaviour shared by both difficulty enums; spawn creates the shields for that phase.
	 */
	interface P {
		void spawn(Drummer d);
	}

	private enum Phase implements P {
		INITIAL, STUPID {
			@Override
			public void spawn(Drummer d) {
				// Every spawning phase lists the main TargetShield 60 above the drummer first, so
				// relate() chains the others back to it.
				Shield[] t = { new TargetShield(75, d, new V2D(0, -60)), new Shield(new V2D(128, 243), 64), };
				relate(t);
			}
		},
		STUPID2 {
			@Override
			public void spawn(Drummer d) {
				Shield[] t = {
						new TargetShield(75, d, new V2D(0, -60)), new Shield(new V2D(80, 80), 64),
						new Shield(new V2D(80, 160), 64),
						new Shield(new V2D(80, 240), 64), new Shield(new V2D(80, 320), 64),

						new Shield(new V2D(80, 400), 64),

				};
				relate(t);
			}
		}, TARGETS {
			@Override
			public void spawn(Drummer d) {
				TargetShield[] t = {
						new TargetShield(75, d, new V2D(0, -60)), new TargetShield(64, d, new V2D(96, -52)),
						new TargetShield(64, d, new V2D(-96, -52)),
						new TargetShield(64, d, new V2D(0, 44)), new TargetShield(64, d, new V2D(0, -148)),

				};
				relate(t);
			}
		},
		VERTICAL {
			@Override
			public void spawn(Drummer d) {
				TargetShield[] t = {
						new TargetShield(75, d, new V2D(0, -60)),
						new TargetShield(50, d, new V2D(0, -140)), new TargetShield(50, d, new V2D(0, 20)),
						new TargetShield(50, d, new V2D(0, -220)), new TargetShield(50, d, new V2D(0, 100))

				};
				relate(t);
			}
		},
		CORNERS {
			@Override
			public void spawn(Drummer d) {
				Shield[] t = { new TargetShield(75, d, new V2D(0, -60)), new Shield(new V2D(80, 80), 64),
						new Shield(new V2D(784, 80), 64),
						new Shield(new V2D(80, 406), 64), new Shield(new V2D(784, 406), 64) };
				relate(t);
			}
		},
		CORNERS_AND_TARGETS {
			@Override
			public void spawn(Drummer d) {
				Shield[] t = {
						new TargetShield(75, d, new V2D(0, -60)), new Shield(new V2D(80, 80), 64),
						new Shield(new V2D(432, 80), 64),
						new Shield(new V2D(784, 80), 64), new Shield(new V2D(80, 406), 64),
						new Shield(new V2D(432, 406), 64),
						new Shield(new V2D(784, 406), 64),

						new TargetShield(64, d, new V2D(96, -52)),
						new TargetShield(64, d, new V2D(-96, -52)),
				};
				relate(t);
			}
		};
		/**
		 * INITIAL uses this empty default and spawns nothing.
		 */
		@Override
		public void spawn(Drummer d) {
		}
	}

	/**
	 * Hard-mode phases, mixing fixed shields with SpeedShield and RotateShield instances.
	 */
	private enum HardPhase implements P {
		INITIAL, MOVERS {
			@Override
			public void spawn(Drummer d) {
				Shield[] t = {
						new TargetShield(75, d, new V2D(0, -60)), new SpeedShield(new V2D(80, 80), 60, new V2D(780, 84), 4),
						new SpeedShield(new V2D(780, 390), 60, new V2D(80, 400), 4) };
				relate(t);
			}
		},
		SPIN_AROUND_DRUMMER {
			@Override
			public void spawn(Drummer d) {
				Shield[] t = {
						new TargetShield(75, d, new V2D(0, -60)),
						new RotateShield(d, 80, 0, 120, 0.06),
						new RotateShield(d, 80, 3.14, 120, 0.06),

				};
				relate(t);
			}
		},
		EPIC_DODGING {
			@Override
			public void spawn(Drummer d) {
				Shield[] t = {
						new TargetShield(75, d, new V2D(0, -60)),
						new SpeedShield(new V2D(245, 400), 60, new V2D(245, 80), 5),
						new SpeedShield(new V2D(615, 80), 60, new V2D(615, 400), 5),
						new Shield(new V2D(60, 243), 60), new Shield(new V2D(800, 243), 60)

				};
				relate(t);
			}
		},
		SPANKO {
			@Override
			public void spawn(Drummer d) {
				// The second rotating shield turns around (864, 486) minus this point, which is
				// (714, 336), the mirrored corner.
				V2D corner = new V2D(150, 150);
				Shield[] t = {
						new TargetShield(75, d, new V2D(0, -60)),
						new SpeedShield(new V2D(30, 80), 40, new V2D(834, 80), 11),
						new SpeedShield(new V2D(30, 208), 40, new V2D(834, 208), 11),
						new SpeedShield(new V2D(834, 272), 40, new V2D(30, 272), 11),
						new SpeedShield(new V2D(834, 400), 40, new V2D(30, 400), 11),
						new SpeedShield(new V2D(30, 144), 40, new V2D(834, 144), 11),
						new SpeedShield(new V2D(834, 336), 40, new V2D(30, 336), 11),
						new RotateShield(corner, 60, 0, 60, 0.1),
						new RotateShield(new V2D(864, 486).sub(corner), 60,
								0, 60, 0.1)
				};
				relate(t);
			}
		},
		SPIN_AROUND_DRUMMER_SHIT_AT_BOTTOM {
			@Override
			public void spawn(Drummer d) {
				Shield[] t = {
						new TargetShield(75, d, new V2D(0, -60)),
						new RotateShield(d, 60, 0, 100, 0.06),
						new Shield(new V2D(440, 80), 60), new Shield(new V2D(60, 400), 60),
						new RotateShield(d, 60, 3.14, 100, 0.06),
						new Shield(new V2D(420, 400), 60), new Shield(new V2D(800, 80), 60)
				};
				relate(t);
			}
		},
		EPIC_DODGING2 {
			@Override
			public void spawn(Drummer d) {
				Shield[] t = {
						new TargetShield(75, d, new V2D(0, -60)),
						new SpeedShield(new V2D(245, 400), 60, new V2D(245, 80), 8),
						new SpeedShield(new V2D(615, 80), 60, new V2D(615, 400), 8),
						new SpeedShield(new V2D(430, 400), 60, new V2D(430, 80), 8),

						new Shield(new V2D(60, 400), 60),
						new Shield(new V2D(800, 400), 60),
						new Shield(new V2D(60, 80), 60),
						new Shield(new V2D(800, 80), 60)
				};
				relate(t);
			}
		};
		public void spawn(Drummer d) {
		}
	}

	private boolean wasMoving = false;
	/**
	 * A clone, so stop() and dispose() in destroy() act on this drummer's own clip.
	 */
	private final Clip step = Audio.getClip("bogus step").clone();

	{
		step.setPosition(null, 0.5);
		step.setLooping(true);
	}

	public Drummer() {
		super(new V2D(864, 243));
	}

	private static final int MAX_HEALTH = 145;
	private int health = MAX_HEALTH;

	private final Sprite neutral = new Sprite("drummerNeutral", 0.5346535f, 0.9695291f);
	private final Sprite happy = new Sprite("drummerHappy", 0.50476193f, 0.9813333f);
	private Sprite sprite = neutral;
	private V2D spd = V2D.ZERO.clone();
	private float subimage = 0, xscale = 1;

	private int happyTimer = 0;

	private MinEntity.Alarm movementAlarm;
	private V2D target;

	private int phaseIndex = 0;

	/**
	 * Initializers run in textual order, so startingPhase must stay above the block that reads it
	 * and above currentPhase.
	 */
	private final P startingPhase = Payment.me.hard ? HardPhase.INITIAL : Phase.INITIAL;
	private P[] phaseList;
	{
		if (startingPhase instanceof Phase)
			phaseList = Phase.values();
		else if (startingPhase instanceof HardPhase)
			phaseList = HardPhase.values();
	}
	private P currentPhase = startingPhase;

	private static final int PHASE_HEALTH = 20;
	/**
	 * Counts hits left in the current phase; with seven constants in either enum, phases change at
	 * hits 20 through 120, after which phaseIndex runs past the end and the last phase stays.
	 */
	private int phaseHealth = PHASE_HEALTH;

	{
		V3D[] bodyColliderXYRadius = { new V3D(105, 87, 69), new V3D(104, 189, 69), new V3D(104, 284, 69) };
		bodyColliders = SingleCircleCollider.constructSingleCircleArray(new V2D(108, 350), SCALE, bodyColliderXYRadius);
	}

	{
		// the fight only starts (HUD, music, movement) after an initial delay
		movementAlarm = null;
		// After 75 steps the HUD is shown, music starts and a target is picked at once, then again
		// every 90 plus a truncated Calc.random(60) steps.
		alarm(75, () -> {
			Payment.me.hud.setVisible(true);
			Payment.me.music();
			movementAlarm = repeatAlarm(() -> 90 + (int) Calc.random(60), () -> {
				assignTarget();
			});
			assignTarget();
		});
	}

	private final static float SCALE = 0.35f;
	private final SingleCircleCollider bodyColliders[];

	private void assignTarget() {
		// x lies in 48..816 and y in 64..438, the same box Bogus is clamped to; in VERTICAL, a
		// normal-mode phase, y is fixed at 273.
		target = new V2D(48 + Calc.random(864 - 96), currentPhase == Phase.VERTICAL ? 486 - 213 : 64 + Calc.random(486 - 112));
	}

	{
		// Starts at the right edge (864, 243) and walks in to (532, 243) during the intro.
		target = new V2D(532, 243);
	}

	@Override
	public int getHealth() {
		return health;
	};

	public boolean hurt() {
		// Before the intro alarm fires movementAlarm is null, so hits only play the sound and show
		// the happy face without damage.
		if (movementAlarm != null) {
			--health;
			--phaseHealth;
			if (phaseHealth <= 0)
				if (++phaseIndex < phaseList.length) {
					currentPhase = phaseList[phaseIndex];
					currentPhase.spawn(this);
					phaseHealth = PHASE_HEALTH;
				}
			// Returns true on the winning hit, and on any later counted hit while health stays at
			// or below zero.
			if (health <= 0) {
				Payment.me.win();
				return true;
			}
		}

		Sound.playPitched("drummer pay");
		sprite = happy;
		happyTimer = 10;
		return false;
	}

	@Override
	public void destroy() {
		step.stop();
		step.dispose();
		super.destroy();
	}

	@Override
	public int getMaxHealth() {
		return MAX_HEALTH;
	}

	@Override
	public void shadow() {
		Payment.me.shadow.render(0, pos.x(), pos.y(), 1.75f, 0.75f, 0);
	}

	@Override
	public void step() {

		// Moves pos toward target with accelerateTowards at rate 5; the equals test below relies
		// on it reaching target exactly.
		pos.accelerateTowards(target, 5);

		boolean there = pos.equals(target);
		if (!there || sprite != neutral)
			subimage = (subimage + 0.5f) % 5;
		if (there) {
			step.stop();
			wasMoving = false;
		} else {
			// xscale is 1 when the target lies to the left and -1 when it lies to the right.
			xscale = (float) Math.signum(pos.x() - target.x());
			if (!wasMoving)
				step.play();
			wasMoving = true;
		}

		// The happy face set by hurt() lasts 10 steps.
		if (happyTimer > 0) {
			--happyTimer;
			if (happyTimer == 0)
				sprite = neutral;
		}

		super.step();
	}

	@Override
	public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		Payment.me.interpolateSpeed(mv, spd);
		sprite.render(subimage, pos.x(), pos.y(), SCALE * xscale, SCALE, 0);
		mv.pop();
	}

	@Override
	public SingleCircleCollider[] getColliders() {
		return bodyColliders;
	}

	@Override
	public V2D getPosition() {
		return pos;
	}

	@Override
	protected double getZ() {
		return 0;
	}

	/**
	 * Links each shield to the one before it with setWeakenNext and weakens only the last; e.g. in
	 * STUPID the Shield at (128, 243) is weakened and points back to the TargetShield. The array
	 * must be non-empty, since prev would otherwise be null.
	 */
	private static void relate(Shield[] s) {
		Shield prev = null;
		for (Shield shield : s) {
			if (prev != null)
				shield.setWeakenNext(prev);
			prev = shield;
		}
		prev.weaken();
	}
}
