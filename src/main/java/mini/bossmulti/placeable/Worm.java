/*
 * Drives a level enemy that walks a chain of linked patrol points, scans one of four directions
 * for detectables, turns hostile when it spots a Bogus, and then flicks nearby ones or throws a
 * ball at them. Behaviour lives in four Mode objects (patrol, injure, hostile, dead). step() runs
 * the current mode each frame, and a mode switches by calling enter(), which sets the shared mode
 * field, while restoreTo records where injure returns once its knock animation ends. All timing
 * comes from strips on one Animator whose stateCorrected callback reaches the worm and is passed
 * on to the current mode. Damage goes through hurt(), which lowers health, calls linked script
 * functions and dispatches a DamagedEvent; the next step() enters dead once health is zero or
 * below.
 */
package mini.bossmulti.placeable;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.entity.Animator;
import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.FenlanixEntityPosD;
import fenlanix.entity.alarm.Alarm;
import fenlanix.entity.alarm.Restartable;
import fenlanix.entity.alarm.Ticker;
import fenlanix.entity.py.LinkedPythonInvoker;
import fenlanix.entity.py.PythonMethodSignature;
import fenlanix.entity.py.PythonScriptPlaceable;
import fenlanix.util.EventDispatcher;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Set;

import mini.bossmulti.AABB2D;
import mini.bossmulti.Burst;
import mini.bossmulti.ConeProjectile;
import mini.bossmulti.Detectable;
import mini.bossmulti.Hurtable;
import mini.bossmulti.Multiboss;
import mini.bossmulti.Patrollable;
import mini.bossmulti.Quadtree;
import mini.bossmulti.SportBall;
import mini.bossmulti.Target;
import mini.bossmulti.TargetMoving;
import mini.bossmulti.Weighable;
import mini.bossmulti.YZRenderable;
import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.data.OwgEnum;
import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3F;
import owg.util.opengl.Armature;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;

import world.Global;
import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Worm extends FenlanixEntityPosD.FenlanixEntityVXD<V2D> implements TargetMoving, Placeable2D, Scaleable2D, Animator.AnimatorStateListener<Animator.StripData>, YZRenderable, Weighable, Startable2D, Patrollable, Hurtable, LinkedPythonInvoker {
	public static final V3F UNTRANSFORMED_EYE = new V3F(0, -6.39275f, 0);
	public static V2F[] relativeEyePos;
	/**
	 * Per-instance armature, posed in render2 and read for bone positions by the flick hit box,
	 * the carried ball's offset, the crown sprite and the health bar origin.
	 */
	private Armature armature = Armature.get(Global.contentRelative("worm.bvh")).softCopy();
	/**
	 * This worm is the animator's only state listener, so strip corrections arrive at
	 * stateCorrected below and are passed on to the current mode.
	 */
	private Animator<Animator.StripData> animator = new Animator<Animator.StripData>(Collections.singleton(this));
	private final Animator<Animator.StripData>.Strip idle, walk, shock, flick, launch, knockBack, knockForward, die;
	private final Mode patrol, injure, hostile, dead;
	/**
	 * First patrol point. next() returns the same point, so the worm itself acts as the head of
	 * its patrol chain.
	 */
	@Output private final Link<Worm, Patrollable> entry;
	private final Property<Direction> cosmeticStartFacing;
	private final Property<Boolean> patrolStartAtEntry, patrolStartForwards;
	private final Property<Short> patrolStartWaitInFrames;
	private final Property<Double> patrolSpeed;
	private final Property<Direction> patrolVisionDirectionStart;
	private final Property<Integer> patrolVisionDirectionFrames, patrolVisionDirectionIncrement;
	private static final float DEFAULT_PATROL_VISION_LENGTH = 192;
	public final Property<Float> patrolVisionLength;
	private static final float PERSONAL_SPACE_RADIUS = 42;
	private final Property<Item> heldItem;
	private final Property<Weapon> weapon;
	private final Property<Float> maxHealth;
	/**
	 * Reset to the new value whenever the maxHealth property is set, and lowered by hurt().
	 */
	private float health;
	/**
	 * Started for 5 ticks by stare(); while ticks remain, the default eyes render closed and
	 * canSee() is false.
	 */
	private final Ticker blink;
	private SportBall ball;
	/**
	 * Position of the last footprint. It starts at (-1000, -1000), so a worm placed more than 10
	 * units from there leaves a print on its first step.
	 */
	private final V2D lastFoot = new V2D(-1000, -1000);
	/**
	 * Aggressor passed in the DamagedEvent when the worm is hurt for standing off the floor.
	 */
	public static final Object NO_FLOOR_AGGRESSOR = new Object();
	/**
	 * facing is only LEFT or RIGHT (the start-facing clamp and deriveFromX ensure this), while
	 * looking may be any of the four directions.
	 */
	private Direction facing, looking;
	private V2D start;
	/**
	 * current is the patrol point last reached, or the worm itself when there is no entry link;
	 * target is the point being walked to, or null when none could be found.
	 */
	private Patrollable current, target;
	private int visionDirectionFramesRemaining;
	private Bogus agitator;
	public boolean flickEnabled;
	/**
	 * Incremented on each patrol-mode detection and reset to zero by look() whenever a search
	 * finds nothing; reaching 5 turns the worm hostile.
	 */
	private int bogusDetectedFor;
	public Mode mode, restoreTo;
	/**
	 * Alarm that runs computeAndSetTarget after a delay; delayTarget uses it for the pause at each
	 * patrol point.
	 */
	public Alarm wait;
	/**
	 * Shared skeleton that every body part model is loaded against; the per-instance armature is
	 * bound to a model just before it is drawn.
	 */
	private static final Armature ARMATURE = Armature.get(Global.contentRelative("worm.bvh"));
	private WormRenderableModel body;
	private Eyes eyes;
	private Mouth mouth;
	private Brows brows;
	/**
	 * Strike box of 3.8 by 3.0 scale units centred on the worm; the hostile flick offsets it
	 * horizontally to the head.
	 */
	private final AABB2D danger;
	private ArrayList<Quadtree<Set<Target>>> owners;
	private Rectangle leafBounds;
	/**
	 * World units per model unit, default 13; setScale keeps it at least 5.5.
	 */
	private float scale;
	private final AABB2D feet, eye;
	/**
	 * Point in head-bone space from which the health bar origin is derived.
	 */
	private static final float[] HEALTH_REF_POS = new float[]{0, -8.5f, 0};
	@Output
	public final Link<Worm, PythonScriptPlaceable> notify;
	private static final PythonMethodSignature
			ON_FRESH_HURT = new PythonMethodSignature("onFreshHurt", "(worm)"),
			ON_KILLED = new PythonMethodSignature("onKilled", "(worm)"),
			ON_BOGUS_DETECTED = new PythonMethodSignature("onBogusDetected", "(worm, fresh)");
	/**
	 * The script hooks that a linked script placeable must provide, returned by
	 * getRequiredSignatures.
	 */
	private static final PythonMethodSignature[] FUNCTIONS = new PythonMethodSignature[]{ON_FRESH_HURT, ON_KILLED, ON_BOGUS_DETECTED};
	public final EventDispatcher<Worm, DamagedEvent> damagedEvents = new EventDispatcher<>(this);

	public Worm(InstanceList list, V2D pos) {
		super(list, pos);
		this.animator.speed = .8d;
		// Registered as an end-step listener, so the animator advances after the worm's own step
		// each frame.
		addEndStepListener(this.animator);
		this.entry = new SingleLink<>(this, Patrollable.class, LinkConstraints.noSelfReferences);
		// Only LEFT or RIGHT is accepted, and anything else becomes RIGHT. The value is written
		// straight into facing, so a change in the editor shows at once.
		this.cosmeticStartFacing = new Property<Direction>((p, o, n) -> {
			{
				if (n != Direction.LEFT && n != Direction.RIGHT) {
					n = Direction.RIGHT;
				}
				return (this.facing = n);
			}
		}, Direction.class, Direction.RIGHT);
		this.patrolStartAtEntry = new Property<Boolean>(false);
		this.patrolStartForwards = new Property<Boolean>(false);
		this.patrolStartWaitInFrames = new Property<Short>((short) 30);
		this.patrolSpeed = new Property<Double>(2.0);
		this.patrolVisionDirectionStart = new Property<Direction>((p, o, n) -> {
			this.looking = n;
			return n;
		}, Direction.class, Direction.RIGHT);
		// Setting the frame count also resets the running countdown, so the new period starts
		// immediately.
		this.patrolVisionDirectionFrames = new Property<>((p, o, n) -> {
			visionDirectionFramesRemaining = n;
			return n;
		}, 30);
		this.patrolVisionDirectionIncrement = new Property<Integer>(1);
		this.patrolVisionLength = new Property<Float>(DEFAULT_PATROL_VISION_LENGTH);
		this.heldItem = new Property<Item>(Item.NONE);
		this.weapon = new Property<Weapon>(Weapon.BASEBALL);
		this.maxHealth = new Property<Float>((p, o, n) -> {
			this.health = n;
			return n;
		}, 5f);
		this.blink = ticker();
		this.facing = Direction.RIGHT;
		this.looking = Direction.RIGHT;
		// Contiguous frame ranges of the one animator. REPEAT strips loop, and the modes'
		// stateCorrected handlers react when a HOLD strip such as shock, flick, launch or a knock
		// runs past its end.
		this.idle = this.animator.new Strip(0, 60, Animator.OutsideStripCorrector.REPEAT);
		this.walk = this.animator.new Strip(61, 91, Animator.OutsideStripCorrector.REPEAT);
		this.shock = this.animator.new Strip(92, 105, Animator.OutsideStripCorrector.HOLD);
		this.flick = this.animator.new Strip(106, 119, Animator.OutsideStripCorrector.HOLD);
		this.launch = this.animator.new Strip(120, 150, Animator.OutsideStripCorrector.HOLD);
		this.launch.speed = 1.2d;
		this.knockBack = this.animator.new Strip(151, 168, 1.2d, Animator.OutsideStripCorrector.HOLD);
		this.knockForward = this.animator.new Strip(169, 186, 1.2d, Animator.OutsideStripCorrector.HOLD);
		this.die = this.animator.new Strip(187, 200, Animator.OutsideStripCorrector.HOLD);
		final Worm asWorm = this;
		this.patrol = new Mode() {
			// Frames left to investigate after a cone hit. While this is above zero the worm
			// stands idle, stops turning its gaze and looks five extra lengths further.
			private byte investigateFor;

			@Override
			protected void enter2() {
				// Makes an injury return to patrol.
				restoreTo = this;
			}

			@Override
			public Mode step() {
				eyes = Eyes.DEFAULT;
				final V2D targetPos;
				// The worm idles when it has no target, already stands on the target point or is
				// investigating. Once a point is reached, target stays set until the wait alarm
				// fires, so this branch keeps it idle during the pause.
				if (target == null || state.pos.equals(targetPos = target.getPatrolPoint().clone()) || investigateFor > 0) {
					if (animator.getCurrentStrip() != idle) {
						idle.play();
					}
				} else {
					facing = Direction.deriveFromX(target.getPatrolPoint().x() - state.pos.x());
					// The brows stay ANGRY once the worm has been hostile, so a worm that has been
					// angered patrols 1.3 times faster.
					final float hostileMultiplier = isFresh() ? 1 : 1.3f;
					float p = animator.getCurrentStripProg();
					// Speed eases in and out across each walk cycle. At p = 0.1 mult is 0.4, from
					// 0.25 to 0.75 it is 1, and at p = 0.9 it is (1 - 0.9) * 4 = 0.4, each then
					// scaled by hostileMultiplier.
					final float mult = (p > .25f && p < .75f ? 1 : p < .5f ? p * 4 : (1 - p) * 4) * hostileMultiplier;
					final AABB2D.OffsetAABB2D bb = new AABB2D.OffsetAABB2D(feet);
					// The step is worked out on a clone, so the real position changes only if the
					// moved feet box is still on the floor.
					bb.offset = state.pos.clone().accelerateTowards(targetPos, patrolSpeed.get() * mult).sub(state.pos);
					if (Multiboss.instance(Multiboss.class).isFloored(bb)) {
						state.pos.add(bb.offset);
						// On arrival the point becomes current, and the next target is chosen
						// after that point's own patrol frames.
						if (state.pos.equals(targetPos)) {
							current = target;
							delayTarget(current.getPatrolFrames());
						} else if (animator.getCurrentStrip() != walk) {
							walk.play();
						}
					} else {
						// When the floor ends before the point, the worm treats the target as
						// reached, reverses its patrol direction and picks a new target at once,
						// without waiting.
						current = target;
						patrolStartForwards.set(!patrolStartForwards.get());
						computeAndSetTarget();
						return patrol;
					}
				}
				if (investigateFor > 0) {
					if (--investigateFor == 0) {
						visionDirectionFramesRemaining = patrolVisionDirectionFrames.get();
					}
				} else if (visionDirectionFramesRemaining-- <= 0) {
					// With the default 30 frames the check runs on values 30 down to 0, so the
					// gaze turns every 31 steps. With an increment of 1 it cycles RIGHT, UP, LEFT,
					// DOWN in enum order.
					visionDirectionFramesRemaining = patrolVisionDirectionFrames.get();
					looking = Direction.values[Calc.cyclic(looking.ordinal + patrolVisionDirectionIncrement.get(), 4)];
				}
				if (canSee()) {
					// Vision range by state, for the default length of 192: 192 with radius 42
					// when fresh, 384 with radius 84 when angered, plus four more lengths while
					// investigating, which gives 960 for a fresh worm.
					float freshMult = isFresh() ? 0 : 1;
					look(patrolVisionLength.get() * (1 + freshMult + (investigateFor > 0 ? 4 : 0)), 42 * (1 + freshMult));
				}
				return patrol;
			}

			private boolean isFresh() {
				return Worm.this.brows != Brows.ANGRY;
			}

			@Override
			public void bogusDetected(Bogus b) {
				// The worm turns hostile on the fifth counted detection, or at once when the Bogus
				// overlaps the worm's eye box.
				if (++bogusDetectedFor >= 5 || b.hasUnion(eye)) {
					call(ON_BOGUS_DETECTED.function, asWorm, isFresh());
					Audio.play("worm alert", null, 1.00d, null, .95d + Math.random() * .1d);
					agitator = b;
					// enter() runs hostile's enter2, which plays idle, so shock must be played
					// after it to take over.
					mode = hostile.enter();
					shock.play();
				}
			}

			@Override
			public void coned(ConeProjectile c) {
				// The worm looks back along the cone's path, toward where it came from.
				looking = Direction.deriveFromVector(c.speed.clone().reverse());
				this.investigateFor = 60;
			}
		};
		// Holds the worm still with injured eyes, which makes canSee false, until the knock strip
		// runs past its end; then the remembered patrol or hostile mode is entered again.
		this.injure = new Mode() {
			@Override
			public boolean stateCorrected(Animator<Animator.StripData> animator, Animator<Animator.StripData>.Strip strip) {
				if (strip == knockBack || strip == knockForward) {
					Worm.this.restoreTo.enter();
				}
				return false;
			}

			@Override
			public Mode step() {
				Worm.this.eyes = Eyes.INJURED;
				return injure;
			}
		};
		this.hostile = new Mode() {
			@Override
			protected void enter2() {
				restoreTo = this;
				inactivity = 0;
				idle.play();
			}

			// Steps since the last flick or launch. Past 240 the worm calms down and goes back to
			// patrol.
			private short inactivity = 0;

			@Override
			public Mode step() {
				assert agitator != null;
				final Multiboss m = Multiboss.instance(Multiboss.class);
				final Animator<Animator.StripData>.Strip strip = animator.getCurrentStrip();
				if (strip == flick) {
					float p = animator.getCurrentStripProg();
					// The strike window is the middle of the flick, from half to three quarters.
					// The danger box is moved to halfway between the Head and Seg1 bones and
					// mirrored by facing.
					if (p >= .5f && p <= .75f) {
						float headCenterX = (armature.getBone("Head").currentPosition[0] + armature.getBone("Seg1").currentPosition[0]) / 2f;
						final AABB2D.OffsetAABB2D bb = new AABB2D.OffsetAABB2D(danger);
						bb.offset.p[0] = headCenterX * scale * facing.xscale;
						for (Bogus b : m.boguses) {
							if (b.flesh.hasUnion(bb)) {
								b.hurt();
							}
						}
					} else if (p > .75f) {
						// After three quarters the worm lunges forward. The sine of (p - 0.75) * 4
						// * pi is 0 at p = 0.75 and at p = 1, and it peaks at 1 (full patrolSpeed)
						// at p = 0.875. The lunge only happens while the agitator is still on the
						// facing side and the floor continues.
						float transformedProg = Calc.fastSin((p - .75f) * 4 * 3.1415927f);
						final Direction dir = deriveDirectionFromAgitator();
						if (dir == facing) {
							AABB2D.OffsetAABB2D bb = new AABB2D.OffsetAABB2D(feet);
							bb.offset.add(dir.unit.asV2D(), transformedProg * patrolSpeed.get());
							if (m.isFloored(bb)) {
								state.pos.add(bb.offset);
							}
						}
					}
				} else if (strip == launch) {
					// The ball is released once past a quarter of the strip. A vertical throw also
					// waits until the Seg5 bone is within 0.5 of the centre line.
					float p = animator.getCurrentStripProg();
					final boolean horizontal = Math.abs(looking.unit.x()) > .1d;
					if (ball != null && p > .25f &&
							(horizontal || Math.abs(armature.getBone("Seg5").currentPosition[0]) < .5d)) {
						Audio.play("worm throw", null, 1.00d, null, .95d + Math.random() * .1d);
						// Throw speed is the looking unit vector times the weapon's multiplier,
						// which is 6 for BASEBALL and about 8 for TENNIS.
						ball.speed.set(looking.unit.clone().multiply(weapon.get().speedMultiplier));
						// A horizontal throw folds the carried x offset into the ball's position
						// so it doesn't jump when the offset is cleared; a vertical throw simply
						// drops the offset. Clearing ball stops step() from carrying it.
						float x = ball.offset.x();
						ball.offset.p[0] = 0;
						if (horizontal) {
							ball.state.pos.p[0] += x;
						}
						ball = null;
					}
				} else if (strip != shock) {
					// While idle or walking, the worm flicks the first Bogus within 8 * scale (104
					// at the default scale); otherwise it keeps looking, at three times the patrol
					// length with radius 84.
					boolean flicked = false;
					if (flickEnabled) {
						for (Bogus b : m.boguses) {
							if (new V2D(b.getX(), b.getY()).sub(state.pos).len() < 8 * scale) {
								facing = Direction.deriveFromX(b.getX() - state.pos.x());
								Audio.play("worm flick", null, 1.00d, null, .95d + Math.random() * .1d);
								flick.play();
								flicked = true;
								break;
							}
						}
					}
					if (flicked) {
						inactivity = 0;
					} else {
						look(patrolVisionLength.get() * 3, 28 * 3);
					}
				}
				if (strip == shock) {
					eyes = Eyes.SHOCK;
					mouth = Mouth.SHOCK;
				} else {
					// The angry brows set here are cleared only by death, so isFresh stays false
					// on any later patrol.
					brows = Brows.ANGRY;
					eyes = Eyes.DEFAULT;
					mouth = Mouth.DEFAULT;
					// The gaze stays fixed during a launch, so the throw direction in the launch
					// branch doesn't change partway through.
					if (strip != launch) {
						looking = deriveDirectionFromAgitator();
					}
				}
				if (inactivity++ > 240) {
					return patrol.enter();
				}
				return hostile;
			}

			@Override
			public void bogusDetected(Bogus b) {
				// The worm turns only when the Bogus is behind it; then it launches and makes a
				// ball at its position if it isn't already holding one.
				final Direction d = Direction.deriveFromX(b.getX() - state.pos.p[0]);
				if (d.isBackwardFor(asWorm)) {
					facing = d;
				}
				Audio.play("worm launch", null, .5d, null, .95d + Math.random() * .1d);
				launch.play();
				if (ball == null) {
					ball = new SportBall(Worm.this.list, state.pos.asV2F(), weapon.get().subimage);
				}
				inactivity = 0;
			}

			@Override
			public boolean stateCorrected(Animator<Animator.StripData> animator, Animator<Animator.StripData>.Strip strip) {
				// Each attack strip and the shock strip fall back to idle when they end.
				if (strip == shock || strip == flick || strip == launch) {
					idle.play();
				}
				return false;
			}

			// Picks the quarter of directions that contains the agitator as seen from the worm.
			private Direction deriveDirectionFromAgitator() {
				return Direction.deriveFromAngle(Calc.dir(state.pos.p[0], state.pos.p[1], agitator.getX(), agitator.getY()));
			}
		};
		this.dead = new Mode() {
			// The dead mode keeps the default step, so nothing else happens after these one-off
			// effects.
			@Override
			protected void enter2() {
				call(ON_KILLED.function, asWorm);
				Graveyard.incrementMassGrave(Killable.UBERWORM);
				die.play();
				Audio.play("worm die", null, 1.00d, null, .95d + Math.random() * .1d);
				brows = null;
				eyes = Eyes.DEAD;
				mouth = Mouth.DEFAULT;
				// The held item is dropped once; drop() resets heldItem to NONE.
				heldItem.get().drop(asWorm);
			}
		};
		this.flickEnabled = true;
		this.bogusDetectedFor = 0;
		this.mode = this.patrol;
		this.restoreTo = this.patrol;
		this.wait = alarm(this::computeAndSetTarget);
		this.body = new WormRenderableModel() {
			@Override
			public ObjModel getModelFor(Worm worm) {
				return WormRenderableModel.getModel("worm.obj");
			}
		};
		this.eyes = Eyes.DEFAULT;
		this.mouth = Mouth.DEFAULT;
		this.brows = null;
		this.danger = new AABB2D() {
			@Override
			public double getMinX() {
				return state.pos.p[0] - 1.9f * scale;
			}

			@Override
			public double getMaxX() {
				return state.pos.p[0] + 1.9f * scale;
			}

			@Override
			public double getMinY() {
				return state.pos.p[1] - 1.5f * scale;
			}

			@Override
			public double getMaxY() {
				return state.pos.p[1] + 1.5f * scale;
			}
		};
		this.owners = new ArrayList<>();
		// The quadtree leaf bounds start out as TargetMoving.INVALID.
		this.leafBounds = new Rectangle(TargetMoving.INVALID);
		this.scale = 13;
		// Box from the feet up 2.5 scale units, used for floor checks and weighing. Its half width
		// is 1.5 scale units alive and 3 dead, which is 39 or 78 units wide at scale 13.
		this.feet = new AABB2D() {
			private double getHalfWidth() {
				return isDead() ? 3 : 1.5d;
			}

			@Override
			public double getMinX() {
				return state.pos.p[0] - getHalfWidth() * scale;
			}

			@Override
			public double getMaxX() {
				return state.pos.p[0] + getHalfWidth() * scale;
			}

			@Override
			public double getMinY() {
				return state.pos.p[1] - 2.5f * scale;
			}

			@Override
			public double getMaxY() {
				return state.pos.p[1];
			}
		};
		// Fixed 12 by 12 box around the position, not scaled. Rays slide it along to find
		// detectables.
		this.eye = new AABB2D() {
			@Override
			public double getMinX() {
				return state.pos.p[0] - 6;
			}


			@Override
			public double getMaxX() {
				return state.pos.p[0] + 6;
			}

			@Override
			public double getMinY() {
				return state.pos.p[1] - 6;
			}

			@Override
			public double getMaxY() {
				return state.pos.p[1] + 6;
			}
		};
		this.notify = new SingleLink<>(this, PythonScriptPlaceable.class, LinkConstraints.noSelfReferences);
		// Idle plays before any mode steps, and the worm registers as a Weighable for its whole
		// life until destroy().
		this.idle.play();
		Weighable.super.register();
		// Starts the blink cycle; stare reschedules itself each time it runs.
		this.alarm(this::stare).start(getStareTime());
	}

	/**
	 * Closes the eyes for 5 ticks, then restarts the same alarm with a fresh random delay.
	 */
	private void stare(Restartable alarm) {
		this.blink.start(5);
		alarm.restart(getStareTime());
	}

	/**
	 * A new hit restarts the knock from its first frame; a hit during the same knock restarts it
	 * half its length in, so repeated hits don't replay the whole knock.
	 */
	private void knockPlay(Animator<Animator.StripData>.Strip knock) {
		knock.play(knock.min + (this.animator.getCurrentStrip() == knock ? knock.length() / 2 : 0));
	}

	/**
	 * Dead worms ignore cones. The mode reacts before hurt() changes mode to injure, so a
	 * patrolling worm still turns to investigate.
	 */
	@Override
	public void coned(ConeProjectile cone) {
		if (this.isDead()) {
			return;
		}
		this.mode.coned(cone);
		// Damage is 1 plus the cone's boost. The forward knock plays when the cone is on the side
		// the worm faces.
		hurt(1 + cone.boostsAsUnit(.25f),
				Direction.deriveFromX(cone.pos.p[0] - state.pos.p[0]).isForwardFor(this) ? this.knockForward : this.knockBack, cone);
		cone.destroy();
	}

	private void hurt(float value, Animator<Animator.StripData>.Strip knock, Object aggressor) {
		// Freshness is judged before the health is lowered.
		final boolean wasFresh = this.getHealth() == this.getMaxHealth();
		Audio.play(this.mode == this.patrol ? "worm hurt long" : "worm hurt short", null, 1.00d, null,
				.95d + Math.random() * .1d);
		this.knockPlay(knock);
		float result = this.getHealth() - value;
		this.setHealth(result);
		// With max 5: at health 5 a hit of 1 leaves 4 and is FIRST, at health 4 it is DAMAGED, and
		// at health 1 it leaves 0 and is KILLED.
		final Damage damage = result <= 0 ? Damage.KILLED : (wasFresh ? Damage.FIRST : Damage.DAMAGED);
		if (damage == Damage.FIRST) {
			call(ON_FRESH_HURT.function, this);
		}
		this.damagedEvents.dispatch(new DamagedEvent(damage, aggressor));
		// mode is set directly instead of through enter(), so restoreTo still points at the mode
		// to resume. Even a killing blow goes through injure, and the next step() enters dead.
		this.mode = this.injure;
		Multiboss.freeze = (byte) (this.getHealth() <= 0 ? 3 : 1);
	}

	/**
	 * Runs once per frame in a fixed order: death check, mode step, movement notice, footprints,
	 * carrying the ball, then the floor check.
	 */
	@Override
	public void step() {
		// Entering dead before the mode step lets the dead mode step in the same frame.
		if (!isDead() && this.getHealth() <= 0) {
			this.dead.enter();
		}
		this.mode.step();
		if (!state.pos.equals(prev.pos)) {
			this.moved();
		}
		// A footprint is placed after every move of more than 10 units. It is mirrored against
		// facing and rotated at random within plus or minus 0.15.
		if (this.lastFoot.clone().sub(state.pos).len() > 10) {
			this.lastFoot.set(state.pos);
			final Multiboss m = Multiboss.instance(Multiboss.class);
			m.queueFootprint(TextureLib.tex("wormprint"), m.wormTrail, (float) state.pos.p[0], (float) state.pos.p[1], scale * -facing.xscale,
					scale, -.15f + m.getIndividual(Random.class).nextFloat() * .3f);
		}
		if (ball != null) {
			ball.state.pos.set(state.pos.asV2F());
			// A carried ball sits at the Seg5 bone, scaled and mirrored with the body.
			ball.offset.set(new V2F(armature.getBone("Seg5").currentPosition, 0).multiply(scale * facing.xscale, scale));
		}
		// A living worm off the floor takes 1 damage with a random knock. Skipping this while
		// injured stops the damage from repeating every frame during the knock.
		if (!isDead() && this.mode != injure && !Multiboss.instance(Multiboss.class).isFloored(feet)) {
			Multiboss.instance().getIndividual(Burst.class).add((float) state.pos.p[0], (float) state.pos.p[1]);
			this.hurt(1f, Math.random() > .5d ? knockForward : knockBack, NO_FLOOR_AGGRESSOR);
		}
	}

	public Direction getLooking() {
		return this.looking;
	}

	@Override
	public void render2() {
		// The previous frame is posed at full weight, then blended toward the current frame by the
		// interpolation factor.
		this.armature.computeFrame(this.animator.previous, 1f, false);
		if (Multiboss.interp > 0f) {
			this.armature.computeFrame(this.animator.current, Multiboss.interp, false);
		}
		this.heldItem.get().render(this);
		// A negative xscale mirrors the whole model when facing left; the held item is drawn
		// before this scale is applied.
		BogusCore.egl.modelviewMatrix().scalef(this.scale * this.facing.xscale, this.scale, 1f);
		this.armature.render(BogusCore.egl);
		this.renderInstance(this.body);
		this.renderInstance(this.eyes);
		this.renderInstance(this.mouth);
		// brows is null until the worm first turns hostile and again after death; renderInstance
		// skips null parts.
		this.renderInstance(this.brows);
	}

	@Override
	public boolean stateCorrected(Animator<Animator.StripData> animator, Animator<Animator.StripData>.Strip strip) {
		this.mode.stateCorrected(animator, strip);
		return false;
	}

	/**
	 * With an entry link, the worm may snap onto the entry point and count it as reached. It then
	 * records its own position as its patrol point and waits the start frames before picking a
	 * target. If it did not snap, current stays null and computeAndSetTarget aims for the entry
	 * point.
	 */
	@Override
	public void start() {
		this.register();
		Patrollable p = this.entry.getOppositeOwner();
		if (p != null) {
			if (this.patrolStartAtEntry.get()) {
				this.state.pos.set(p.getPatrolPoint());
				this.current = p;
			}
			this.start = this.state.pos.clone();
			this.delayTarget(this.patrolStartWaitInFrames.get());
		} else {
			this.current = this;
		}
	}

	/**
	 * A ray is cast along the gaze first. If it finds nothing, each Bogus within alwaysSeenRadius
	 * gets a short ray aimed straight at it, and the first hit ends the search.
	 */
	private void look(float maximumSearchLength, float alwaysSeenRadius) {
		boolean detected = false;
		V2D searchIncrement = new V2D(Calc.dirX(4, this.looking.angle), Calc.dirY(4, this.looking.angle));
		detected = detectFirstInRay(this.eye, searchIncrement, 4, maximumSearchLength);
		if (!detected) {
			for (Bogus b : Multiboss.instance(Multiboss.class).boguses) {
				V2D diff = b.getRenderPos().asV2D().sub(state.pos);
				double length = diff.len();
				if (length <= alwaysSeenRadius) {
					V2D searchIncrement1 = diff.normalize().multiply(4);
					if (detected = detectFirstInRay(this.eye, searchIncrement1, 4, alwaysSeenRadius)) {
						break;
					}
				}
			}
		}
		if (!detected) {
			bogusDetectedFor = 0;
		}
	}

	/**
	 * Slides the eye box out in steps and notifies every detectable it overlaps at the first step
	 * where anything overlaps, then stops. For a length of 192 with steps of 4, that is at most 48
	 * positions.
	 */
	private boolean detectFirstInRay(AABB2D eye, V2D searchIncrement, double searchIncrementLength,
			float maximumSearchLength) {
		final AABB2D.OffsetAABB2D bb = new AABB2D.OffsetAABB2D(eye);
		double searchLength = 0;
		boolean detected = false;
		while (searchLength < maximumSearchLength) {
			for (Detectable d : Multiboss.instance(Multiboss.class).detectables) {
				if (bb.hasUnion(d.getDetectableBB())) {
					d.detectedBy(this);
					detected = true;
				}
			}
			if (detected) {
				break;
			}
			bb.offset.add(searchIncrement);
			searchLength += searchIncrementLength;
		}
		return detected;
	}

	private boolean isDead() {
		if (this.mode == this.dead) {
			return true;
		}
		return false;
	}

	/**
	 * Passed on to the current mode; the injure and dead modes ignore it.
	 */
	void bogusDetected(Bogus b) {
		this.mode.bogusDetected(b);
	}

	/**
	 * A delay of zero or less chooses the next target at once.
	 */
	private void delayTarget(short delay) {
		if (delay <= 0) {
			computeAndSetTarget();
		} else {
			this.wait.start(delay);
		}
	}

	/**
	 * Follows the chain forward or backward according to patrolStartForwards. At the end of the
	 * chain it flips the direction and tries the other way, and target may still come out null,
	 * which keeps the worm idle.
	 */
	private void computeAndSetTarget() {
		if (this.current == null) {
			this.target = this.entry.getOppositeOwner();
		} else {
			Patrollable p = this.getNextPatrollable();
			if (p == null) {
				this.patrolStartForwards.set(!this.patrolStartForwards.get());
				p = this.getNextPatrollable();
			}
			this.target = p;
		}
	}

	private Patrollable getNextPatrollable() {
		return this.patrolStartForwards.get() ? this.current.next() : this.current.previous();
	}

	/**
	 * There is a 25% chance of a 30-frame stare; otherwise 15 to 74 frames.
	 */
	private int getStareTime() {
		final Random r = Multiboss.instance().getIndividual(Random.class);
		if (r.nextFloat() > .75f) {
			return 30;
		}
		return 15 + r.nextInt(60);
	}

	void renderInstance(WormRenderableModel i) {
		if (i != null) {
			i.render(this);
		}
	}

	/**
	 * Shocked eyes see even while a blink is running, default eyes only when not blinking, and
	 * injured or dead eyes never see.
	 */
	private boolean canSee() {
		if (this.eyes == Eyes.SHOCK || this.eyes == Eyes.DEFAULT && !this.isBlinking()) {
			return true;
		}
		return false;
	}

	private boolean isBlinking() {
		if (this.blink.getRemainingTicks() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The target box is 1.75 scale units square around the position, which is 22.75 at scale 13.
	 */
	@Override
	public double getMinX() {
		return this.state.pos.p[0] - .875f * this.scale;
	}

	@Override
	public double getMaxX() {
		return this.state.pos.p[0] + .875f * this.scale;
	}

	@Override
	public double getMinY() {
		return this.state.pos.p[1] - .875f * this.scale;
	}

	@Override
	public double getMaxY() {
		return this.state.pos.p[1] + .875f * this.scale;
	}

	@Override
	public ArrayList<Quadtree<Set<Target>>> getOwners() {
		return this.owners;
	}

	@Override
	public Rectangle getLeafBounds() {
		return this.leafBounds;
	}

	/**
	 * Uses the mean of both axes, with a floor of 5.5: (10, 20) gives 15 and (4, 4) gives 5.5. The
	 * tentative flag is not used.
	 */
	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative) {
		this.scale = Math.max((newXScale + newYScale) / 2, 5.5f);
	}

	@Override
	public float getXScale() {
		return this.scale;
	}

	@Override
	public float getYScale() {
		return this.scale;
	}

	@Override
	public V2F getRenderPos() {
		return CellEntity.lerp(this.prev.pos.asV2F(), this.state.pos.asV2F(), Multiboss.interp);
	}

	/**
	 * Leaves both the weigh registration and the target registration.
	 */
	@Override
	public void destroy() {
		this.ball = null;
		Weighable.super.unregister();
		TargetMoving.super.unregister();
		super.destroy();
	}

	/**
	 * register and unregister only cover the TargetMoving registration; the Weighable one is made
	 * in the constructor and removed in destroy().
	 */
	@Override
	public void unregister() {
		TargetMoving.super.unregister();
	}

	@Override
	public void register() {
		TargetMoving.super.register();
	}

	@Override
	public AABB2D getWeighableBB() {
		return this.feet;
	}

	public AABB2D getEyeOriginBB() {
		return this.eye;
	}

	/**
	 * One weight unit per 8 scale units, rounded down, with a minimum of 1: scale 13 gives 1 and
	 * scale 20 gives 2.
	 */
	@Override
	public short getWeight() {
		return (short) (int) Math.max(1, this.scale / 8);
	}

	@Override
	public short getPatrolFrames() {
		return this.patrolStartWaitInFrames.get();
	}

	/**
	 * Set in start() only when an entry link exists.
	 */
	@Override
	public V2D getPatrolPoint() {
		return this.start;
	}

	/**
	 * As the head of its chain, the worm leads only forward to its entry point and has no previous
	 * point.
	 */
	@Override
	public Patrollable next() {
		return this.entry.getOppositeOwner();
	}

	@Override
	public Patrollable previous() {
		return null;
	}

	/**
	 * The head-bone reference point is scaled and mirrored like the body, then added to the
	 * position.
	 */
	@Override
	public V2F getHealthbarOrigin() {
		return this.state.pos.asV2F().add(
				new V2F(this.armature.getBone("Head").getPositionFor(HEALTH_REF_POS), 0).multiply(
						this.scale * this.facing.xscale, this.scale));
	}

	@Override
	public void setHealthImpl(float health) {
		this.health = health;
	}

	@Override
	public float getHealth() {
		return this.health;
	}

	@Override
	public float getMaxHealth() {
		return this.maxHealth.get();
	}

	@Override
	public Link<? extends LinkedPythonInvoker, ? extends PythonScriptPlaceable> getScripts() {
		return this.notify;
	}

	@Override
	public PythonMethodSignature[] getRequiredSignatures() {
		return FUNCTIONS;
	}

	@Override
	public void renderLerped(EntityStatePosD<V2D> lerped) {
		YZRenderable.super.render();
	}

	/**
	 * Binds this worm's posed armature to the model just before drawing, so the models loaded
	 * against the shared ARMATURE show each worm's own pose.
	 */
	private interface WormRenderableModel {
		public default void render(Worm worm) {
			final ObjModel model = this.getModelFor(worm);
			model.setArmature(worm.armature);
			model.updateToArmature();
			model.render();
		}

		public ObjModel getModelFor(Worm worm);

		static ObjModel getModel(String relModelName) {
			return ObjModel.get(BogusCore.egl, Global.contentRelative(relModelName), ARMATURE, null);
		}
	}

	/**
	 * Face part variants, each a model name with ".obj" appended. DEFAULT overrides the lookup to
	 * choose a file from the blink state and the gaze relative to facing, so its own name is never
	 * loaded.
	 */
	@SuppressWarnings("unused")
	private static class Eyes extends ModeledPart<Eyes> {
		private static final Eyes DEFAULT = new Eyes("error") {
			@Override
			public ObjModel getModelFor(Worm worm) {
				if (worm.isBlinking()) {
					return WormRenderableModel.getModel("worm eyes blink.obj");
				} else if (worm.looking.isForwardFor(worm)) {
					return WormRenderableModel.getModel("worm eyes left.obj");
				} else if (worm.looking.isBackwardFor(worm)) {
					return WormRenderableModel.getModel("worm eyes right.obj");
				} else if (worm.looking == Direction.UP) {
					return WormRenderableModel.getModel("worm eyes up.obj");
				} else {
					return WormRenderableModel.getModel("worm eyes down.obj");
				}
			}
		};
		private static final Eyes SHOCK = new Eyes("worm eyes shock");
		private static final Eyes INJURED = new Eyes("worm eyes injured");
		private static final Eyes DEAD = new Eyes("worm eyes dead");

		private Eyes(String relModelName) {
			super(relModelName);
		}
	}

	/**
	 * Mouth variants used by the modes; DEFAULT is the resting shape.
	 */
	private static class Mouth extends ModeledPart<Mouth> {
		private static final Mouth DEFAULT = new Mouth("worm mouth");
		private static final Mouth SHOCK = new Mouth("worm mouth shock");

		private Mouth(String relModelName) {
			super(relModelName);
		}
	}

	/**
	 * The only brow variant, set once the worm turns hostile.
	 */
	private static class Brows extends ModeledPart<Brows> {
		private static final Brows ANGRY = new Brows("worm brows angry");

		private Brows(String relModelName) {
			super(relModelName);
		}
	}

	/**
	 * A named model part; the OwgEnum base lets each variant be a fixed constant like an enum
	 * member.
	 */
	private static abstract class ModeledPart<T extends ModeledPart<T>> extends OwgEnum<T> implements
			WormRenderableModel {
		private final String relModelName;

		protected ModeledPart(String relModelName) {
			this.relModelName = relModelName + ".obj";
		}

		@Override
		public ObjModel getModelFor(Worm worm) {
			return WormRenderableModel.getModel(this.relModelName);
		}
	}

	/**
	 * enter() runs the enter2 hook before replacing mode, so the hook still sees the previous mode
	 * in that field.
	 */
	private class Mode implements Animator.AnimatorStateListener<Animator.StripData> {
		public final Mode enter() {
			this.enter2();
			mode = this;
			return this;
		}

		protected void enter2() {
		}

		public Mode step() {
			return this;
		}

		@Override
		public boolean stateCorrected(Animator<Animator.StripData> animator, Animator<Animator.StripData>.Strip strip) {
			return false;
		}

		public void bogusDetected(Bogus b) {
		}

		public void coned(ConeProjectile cone) {
		}
	}

	/**
	 * Item held by the worm: drop() runs the item's own drop2 effect, then resets to NONE so a
	 * second drop does nothing. PRIZE spawns a Prize at the worm's position and draws a 16 by 16
	 * sprite at the head's crown point.
	 */
	private enum Item {
		NONE,
		PRIZE {
			@Override
			protected void drop2(Worm context) {
				Audio.play("worm drop", null, .8d, null, .95d + Math.random() * .1d);
				new Prize(context.list, context.state.pos.clone()).start();
			}

			private final float[] crown = new float[]{0, -8, 0};

			@Override
			void render(Worm ctx) {
				BogusCore.egl.modelviewMatrix().push();
				V2F p = new V2F(ctx.armature.getBone("Head").getPositionFor(this.crown), 0).multiply(ctx.scale
						* ctx.facing.xscale, ctx.scale);
				BogusCore.egl.modelviewMatrix().translatef(p.x(), p.y(), -.5f);
				BogusCore.egl.modelviewMatrix().scalef(16, 16, 1);
				BogusCore.egl.enableTexture2D(TextureLib.tex("prize"), 0);
				BogusCore.egl.unitSquare.render();
				BogusCore.egl.modelviewMatrix().pop();
			}
		};
		final void drop(Worm context) {
			this.drop2(context);
			context.heldItem.set(NONE);
		}

		protected void drop2(Worm context) {
		}

		void render(Worm context) {
		}
	}

	/**
	 * subimage is the ordinal, and the speed multiplier is 6 times the given factor: 6 for
	 * BASEBALL and about 8 for TENNIS.
	 */
	private enum Weapon {
		BASEBALL(1),
		TENNIS(1.333f);
		private static final float BASE_SPEED_MULTIPLIER = 6f;
		final byte subimage;
		final float speedMultiplier;

		Weapon(float speedMultiplier) {
			this.subimage = (byte) this.ordinal();
			this.speedMultiplier = BASE_SPEED_MULTIPLIER * speedMultiplier;
		}
	}

	/**
	 * FIRST is a hit taken at full health, KILLED is a hit that brings health to zero or below,
	 * and DAMAGED is any other hit.
	 */
	public enum Damage {
		FIRST,
		DAMAGED,
		KILLED;
	}

	/**
	 * Dispatched on every hurt; aggressor is the cone or NO_FLOOR_AGGRESSOR.
	 */
	public static class DamagedEvent {
		public final Damage damage;
		public final Object aggressor;

		private DamagedEvent(Damage damage, Object aggressor) {
			this.damage = damage;
			this.aggressor = aggressor;
		}
	}

	/**
	 * Angles are in radians; unit negates the sine, so UP points to negative y. xscale mirrors the
	 * model for LEFT and is 0 for UP and DOWN, which are only used for the gaze.
	 */
	public enum Direction {
		RIGHT(1, 0) {
			@Override
			protected boolean isForwardFor(Worm w) {
				if (w.facing == RIGHT) {
					return true;
				}
				return false;
			}

			@Override
			protected boolean isBackwardFor(Worm w) {
				if (w.facing == LEFT) {
					return true;
				}
				return false;
			}
		},
		UP(0, 1.5707964f),
		LEFT(-1, 3.1415927f) {
			@Override
			protected boolean isForwardFor(Worm w) {
				if (w.facing == LEFT) {
					return true;
				}
				return false;
			}

			@Override
			protected boolean isBackwardFor(Worm w) {
				if (w.facing == RIGHT) {
					return true;
				}
				return false;
			}
		},
		DOWN(0, 4.712389f);

		private final int ordinal;
		private final float angle;
		private final float xscale;
		public final V2F unit;
		/**
		 * Cached because values() returns a new array on every call.
		 */
		private static final Direction[] values = Direction.values();

		Direction(float xscale, float angle) {
			this.ordinal = this.ordinal();
			this.xscale = xscale;
			this.angle = angle;
			this.unit = new V2F(Calc.fastCos(angle), -Calc.fastSin(angle));
		}

		protected boolean isForwardFor(Worm w) {
			return false;
		}

		protected boolean isBackwardFor(Worm w) {
			return false;
		}

		/**
		 * Zero counts as RIGHT.
		 */
		public static Direction deriveFromX(double x) {
			return x < 0 ? LEFT : RIGHT;
		}

		public static Direction deriveFromY(double y) {
			return y < 0 ? UP : DOWN;
		}

		public static Direction deriveFromVector(V2F vec) {
			return deriveFromAngle(Calc.dir(0, 0, vec.x(), vec.y()));
		}

		/**
		 * Four 90-degree sectors centred on the axes, after wrapping into one turn: 0.5 gives
		 * RIGHT, 2.0 gives UP, 3.5 gives LEFT, 5.0 gives DOWN and 6.0 gives RIGHT again.
		 */
		public static Direction deriveFromAngle(double angle) {
			angle = Calc.cyclic(angle, 6.283185307179586);
			if (angle < 0.7853981633974483) {
				return RIGHT;
			} else if (angle < 2.356194490192345) {
				return UP;
			} else if (angle < 3.9269908169872414) {
				return LEFT;
			} else if (angle < 5.497787143782138) {
				return DOWN;
			} else {
				return RIGHT;
			}
		}
	}
}
