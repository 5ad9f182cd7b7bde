/*
 * Simulates and draws a player-driven truck on a 2D track that has ground height. Each frame,
 * step() turns the arrow and brake keys into smoothed throttle and steering. It then mixes
 * grip-dependent turning, side and axle friction, and drag into speed, and derives wheel spin,
 * gear, skid marks and engine/skid sound parameters from the result. endStep() rewinds the frame's
 * move and replays it in substeps, letting nearby Solid objects from the track quad tree call
 * testLine/testPoint/collide, then refreshes the ground quad that sets height and pose and spawns
 * exhaust and mud particles. Boot, drowning and injury are flags that gate input and rendering,
 * and alarms 0 and 1 end the last two.
 */
package mini.track;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.entity.EntityStatePosD;
import fenlanix.util.opengl.GlComponentValue;
import fenlanix.util.opengl.GlTexParameter2d;

import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import loc.jail.Jail;

import mini.bossmulti.AABB2D;
import mini.owg.EphemeralOwgEntity2D;
import mini.sleuth.game.entities.CellEntity;
import mini.track.fx.Exhaust;
import mini.track.fx.Explosion;
import mini.track.fx.MudSplash;
import mini.track.fx.Skidmarks;
import mini.track.placeable.MuddyZone;
import mini.track.placeable.QuestItem;
import mini.track.placeable.WorldEntrance;

import owg.util.Calc;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.Armature;
import owg.util.opengl.ColorF;
import owg.util.opengl.Material;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TextureLib;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Truck extends EphemeralOwgEntity2D implements AABB2D, Disposable {
	/**
	 * Quadratic forward friction: each step, forward speed fds loses fds*fds/1000, capped at fds,
	 * so a forward speed of 10 loses 0.1.
	 */
	final static double AXLE_FRICTION = 1.0 / 1000;
	// MODEL CONSTANTS
	final static float W_R = 0.56f;
	/**
	 * Model-space radius: model offsets are multiplied by radius / UNSCALED_R to reach world
	 * units, e.g. 6.5 / 1.8 ≈ 3.61 at the default radius.
	 */
	final static float UNSCALED_R = 1.8f;
	final static float DEFAULT_RADIUS = 6.5f;
	final static float RADIUS_IN_METERS = 5.0f;
	/**
	 * Axle positions along the front axis in model units, used for the wheel translations in
	 * render and, negated and scaled, for skid point positions.
	 */
	final static float F_WHEEL_OFFSET = -1.44f;
	final static float R_WHEEL_OFFSET = 1.14f;
	final static float AXLE_WIDTH = 1.1002f;// in unscaled-space for use with unit square mesh
	final static float MAX_STEERING_ANGLE = 0.29670596f;
	/**
	 * Heading change per step, blended toward a target in step() with a weight that depends on
	 * grip.
	 */
	public double angleSpeed = 0;
	public double radius = DEFAULT_RADIUS;
	public double z = 0;
	/**
	 * Smoothed steering in [-1, 1]: each step it moves 1/10 of the way toward the pressed
	 * direction.
	 */
	public double wheel = 0;
	/**
	 * 1 means full grip; braking multiplies it by 7/8 per step, and otherwise it recovers 1/16 of
	 * the gap to 1.
	 */
	public double grip = 1;
	/**
	 * Smoothed throttle in [-1, 1]: each step it moves 1/5 of the way toward the key input.
	 */
	public double acc = 0;
	/**
	 * -1 while the rear wheels roll backwards, otherwise 1 to 5, chosen from ve in step().
	 */
	public int gear = 1;
	public float fWheelRotation = 0;
	public float rWheelRotation = 0;
	public float fWheelRotationSpeed = 0;
	public float rWheelRotationSpeed = 0;
	public String icon = "icon";
	private Clip engine;
	private Clip skid;
	private Skidmarks.SkidPoint lastRSkidPoint = null;
	private Skidmarks.SkidPoint lastFSkidPoint = null;
	// 0 means facing forwards; 1 means facing backwards
	private float bogusonaFacingBackwardsUnit = 0;
	public final TrackCamera trackCamera;

	/**
	 * safePos gets its own clone of pos, which setSafePos later changes in place; makeSounds
	 * starts both looping clips here, and they run until dispose.
	 */
	public Truck(V2D pos) {
		super(pos, 0, 2);
		this.safePos = pos.clone();
		this.model = ObjModel.get(BogusCore.egl, Track.getModelFile("truck v2.obj"), null, null);
		this.bootModel = ObjModel.get(BogusCore.egl, Track.getModelFile("tire boot.obj"), null, null);
		this.wheelModel = ObjModel.get(BogusCore.egl, Track.getModelFile("truck axle.obj"), null, null);
		licensePlateModel = ObjModel.get(BogusCore.egl, Track.getModelFile("license plate.obj"), null, null);
		seatedBogusonaArmature = Armature.get(Track.getArmatureFile("seated bogusona.bvh"));
		seatedBogusonaModel = ObjModel.get(BogusCore.egl, Track.getModelFile("seated bogusona.obj"),
				seatedBogusonaArmature, null);
		skidmarks = new Skidmarks();
		trackCamera = new TrackCamera(this);
		makeSounds();
	}

	private ObjModel model;
	private ObjModel wheelModel;
	private final ObjModel bootModel;
	private final ObjModel licensePlateModel;
	private final ObjModel seatedBogusonaModel;
	private final Armature seatedBogusonaArmature;
	private boolean isBooted;
	public Skidmarks skidmarks;
	private int hazardLightFlashCount = 0;
	private boolean isDrowning;
	private boolean isInjured;

	/**
	 * Also zeroes the smoothed throttle and wheel spin, so motion does not resume from stored
	 * momentum after booting or drowning.
	 */
	private void stop() {
		this.speed.set(0, 0);
		this.acc = 0;
		this.rWheelRotationSpeed = 0;
		this.fWheelRotationSpeed = 0;
		this.angleSpeed = 0;
	}

	/**
	 * The place we restore to when the truck spawns and when the truck has fallen into
	 * deep water
	 */
	private final V2D safePos;
	/**
	 * When set, snapToSafe uses this entrance instead of safePos; setSafePos clears it.
	 */
	private WorldEntrance safeWorldEntrance;

	/**
	 * Records the entrance's world with TrackSpawner before keeping the entrance.
	 */
	public void setSafeWorldEntrance(WorldEntrance entrance) {
		TrackSpawner.setLastTouchedWorld(entrance.world.get());
		this.safeWorldEntrance = entrance;
	}

	public void setSafePos(V2D pos) {
		this.safePos.set(pos);
		this.safeWorldEntrance = null;
	}

	/**
	 * Returns early when the state is unchanged, so the hazard flash counter resets only on a real
	 * change to booted; unbooting only clears the flag.
	 */
	public void setBoot(boolean booted) {
		if (booted == this.isBooted)
			return;

		this.isBooted = booted;
		if (!booted) {
			return;
		}

		// if it's booted, it can't move,
		// and inputs get disabled
		this.hazardLightFlashCount = 0;
		// With isBooted set, checkKey ignores every key, so the stopped truck stays still.
		this.stop();
	}

	private void makeSounds() {
		// The null check creates the clips once; both start playing at once, and step() updates
		// their position and speed every frame.
		if (this.engine == null) {
			this.engine = Audio.getClip("truck").clone();
			this.engine.setPosition(null, 0);
			this.engine.setLooping(true);
			this.engine.play();

			this.skid = Audio.getClip("skid").clone();
			this.skid.setPosition(null, 0);
			this.skid.setLooping(true);
			this.skid.play();
		}
	}

	/**
	 * Ignored while already drowning; otherwise it counts a kill, plays a sound, spawns an
	 * explosion at the truck's 3D position and arms alarm 0 with 60, and alarmTriggered then moves
	 * the truck back to its safe spot.
	 */
	public void drown() {
		if (this.isDrowning)
			return;

		Graveyard.incrementMassGrave(Killable.BOGUS);
		Audio.play("environment destroy", null, 0.9d, null, 1d);
		new Explosion(this.list, this.pos.asV3F().z((float) this.z), 8, 30);
		this.alarm[0] = 60;
		this.isDrowning = true;
		this.stop();
	}

	/**
	 * Ignored while injured; the last Audio.play argument is randomized between 0.9 and 1.1, and
	 * alarm 1 with 30 later clears the tint that render applies while injured.
	 */
	public void injure() {
		if (this.isInjured)
			return;

		Audio.play("truck injure", null, 0.8d, null, 0.9d + 0.2d * Math.random());
		this.isInjured = true;
		this.alarm[1] = 30;
	}

	/**
	 * An entrance gives both position and angle, while plain safePos keeps the current angle;
	 * speed is untouched, and drown calls stop beforehand.
	 */
	public void snapToSafe() {
		if (this.safeWorldEntrance == null) {
			this.pos.set(this.safePos);
		} else {
			this.pos.set(((EntityStatePosD<V2D>) this.safeWorldEntrance.state).pos);
			this.angle = this.safeWorldEntrance.getAngle();
		}
		// Must run before the camera snap so that z and the ground pose match the new position.
		updateTransforms();
		this.trackCamera.snapPosition();

	}

	@Override
	protected void alarmTriggered(int index) {
		// Alarm 0 ends drowning and alarm 1 ends injury.
		if (index == 0) {
			snapToSafe();
			this.updateTransforms();
			this.isDrowning = false;
		} else if (index == 1) {
			this.isInjured = false;
		}
	}

	/**
	 * Every driving input goes through here, so booting or drowning disables all controls.
	 */
	private boolean checkKey(int key) {
		if (this.isBooted || this.isDrowning || !Input.checkKey(key))
			return false;
		return true;
	}

	@Override
	public void beginStep() {
		super.beginStep();
		// Cleared each frame before step() may set it again; render reads it for the brake lights.
		this.isBraking = false;
		if (hazardLightsJustCameOn()) {
			// Capped at 15, so the hazard sound volume stops changing after 15 flashes.
			this.hazardLightFlashCount = Math.min(15, this.hazardLightFlashCount + 1);
			Audio.play("hazards on", null, getHazardLightsVolume(), null, 0.725d);
		} else if (hazardLightsJustWentOff()) {
			Audio.play("hazards off", null, getHazardLightsVolume(), null, 0.725d);
		}
	}

	private float getHazardLightsVolume() {
		// Lerps between 0.125 and 0.01 by count/15, which stays within 0..1 because of the cap.
		return CellEntity.lerp(0.125F, 0.01F, this.hazardLightFlashCount / 15F);
	}

	private boolean hazardLightsAreOn() {
		// Over a 30-frame cycle of sixtystage, the lights are on for values 15 to 29 and off for 0
		// to 14, and only while booted; the two checks below fire on the frames that hit 15 and 0.
		if (this.isBooted && Track.track().sixtystage % 30 >= 15)
			return true;
		return false;
	}

	private boolean hazardLightsJustCameOn() {
		if (this.isBooted && Track.track().sixtystage % 30 == 15)
			return true;
		return false;
	}

	private boolean hazardLightsJustWentOff() {
		if (this.isBooted && Track.track().sixtystage % 30 == 0)
			return true;
		return false;
	}

	@Override
	public void step() {
		// Unit heading vector; y is negated, so angle 0 points along +x and a positive angle turns
		// toward -y.
		double xx = Math.cos(angle), yy = -Math.sin(angle);
		V2D front = new V2D(xx, yy);
		if (checkKey(KeyEvent.VK_X) || checkKey(KeyEvent.VK_SPACE)) {
			// Braking for 5 frames from full grip gives (7/8)^5 ≈ 0.51.
			grip = (grip * 7) / 8;// GRIP from DRIFT
			isBraking = true;
		} else {
			grip = ((16 - 1) * grip + 1) / 16;
		}
		int dAcc = 0;
		if (checkKey(KeyEvent.VK_UP))
			dAcc++;
		if (checkKey(KeyEvent.VK_DOWN)) {
			isBraking = true;
			dAcc--;
		}
		// acc = (4*acc + dAcc) / 5; pressing both keys cancels to 0 but still sets isBraking.
		acc = (5 - 1) * acc + dAcc;
		acc /= 5;
		// Thrust scale: forward throttle weakens with forward speed (S halves at forward speed 4),
		// while reverse or braking thrust shrinks with backward speed and reaches 0 at backward
		// speed 3.
		double S = 0.125;
		if (acc > 0)
			S /= (1 + Math.pow(this.speed.dot(front) / 4, 2));
		else
			S *= Math.max(0, 1 - Math.max(0, -this.speed.dot(front) / 3));
		this.speed.add(front, S * acc);
		// The seated figure turns around gradually while reversing (+0.075 per step) and turns
		// back more slowly (-0.05); 0..1 maps to armature frames 0..29 through the int cast.
		if (S * acc < 0 && this.speed.dot(front) < 0) {
			bogusonaFacingBackwardsUnit = Math.min(1, bogusonaFacingBackwardsUnit + 0.075f);
		} else {
			bogusonaFacingBackwardsUnit = Math.max(0, bogusonaFacingBackwardsUnit - 0.05f);
		}
		seatedBogusonaArmature.computeFrame((int) (bogusonaFacingBackwardsUnit * 29), 1, false);
		seatedBogusonaModel.updateToArmature();

		int dw = 0;
		if (checkKey(KeyEvent.VK_LEFT))
			dw--;
		if (checkKey(KeyEvent.VK_RIGHT))
			dw++;
		wheel = (10 - 1) * wheel + dw;
		wheel /= 10;

		// Steering exponent: 3 at standstill, falling with speed down to the floor of 0.3333,
		// which it reaches near speed 0.667.
		double pow = Math.max(3 - this.speed.len() * 4, 0.3333);
		V2D wheelDir = front.clone().rotate(-wheel * 45 * 0.01745329238474369);
		// The amount to turn is a product of the projection of your speed
		// onto your wheel direction, raised to a power dependent on speed
		double targetAngleSpeed = -(wheel * Calc.signedPow(2 * speed.dot(wheelDir),
				pow) * (1.5 + 7 * Math.pow(1 - grip, 2))) * Math.PI / (20 * radius);
		// Extra rear grip, largest when coasting slowly: 0.044 at rest with no throttle, nearing
		// 0.004 at full throttle or high speed.
		double rearGrip = 0.004 + 0.04 * (1 - Math.abs(acc)) / (1 + 4 * speed.sqLen());
		// Weighted mean of the old angleSpeed (weight 1-grip) and the target (weight
		// 1.5*(rearGrip+grip²)); at grip 1 the old value has zero weight, and low grip keeps the
		// previous spin going.
		angleSpeed = ((angleSpeed * (1 - grip)) + 0.5 * (rearGrip + grip * grip) * 3 * targetAngleSpeed)
				/ ((1 - grip) + 0.5 * (rearGrip + grip * grip) * 3);

		angle += angleSpeed;

		// Sideways axis; sideways friction grows with sds^(1+grip) but is clamped to sds, so it
		// never reverses the sideways direction.
		V2D side = new V2D(yy, -xx);
		double sds = side.dot(speed);
		double sideFriction = Calc.signedPow(sds * 2, 1 + grip) * 0.5 * (0.06 + 0.54 * grip);
		speed.add(side, -(sds > 0 ? Math.min(sds, sideFriction) : Math.max(sds, sideFriction)));
		double fds = front.dot(speed);
		// The same clamp keeps axle friction from reversing the forward motion.
		if (fds > 0)
			speed.add(front, -Math.min(fds, fds * fds * AXLE_FRICTION));
		else
			speed.add(front, Math.max(fds, fds * fds * AXLE_FRICTION));

		// drag
		speed.accelerate(-(1 - Math.abs(acc)) * (1 - Math.abs(grip)) * 0.15);
		// Rolling rate of the rear wheel for the current forward speed; spinRSpeed is
		// throttle-driven spin that appears only as grip drops.
		double optimalRSpeed = front.dot(speed) * 1.8f / (W_R * radius);
		double spinRSpeed = (1 - grip) * 1.33 * acc;
		// Wheelspin is chosen when grip is under 0.5 and spin opposes rolling, or when spin is
		// larger; each branch settles at minus its target, so forward rolling gives a negative
		// rotation speed.
		if ((grip < 0.5 && Math.signum(spinRSpeed) != Math.signum(optimalRSpeed)) || Math.abs(spinRSpeed) > Math.abs(optimalRSpeed))
			// wheelspin
			rWheelRotationSpeed = (float) ((rWheelRotationSpeed - spinRSpeed) / 2);
		else
			// driving
			rWheelRotationSpeed = (float) ((rWheelRotationSpeed - optimalRSpeed) / 2);
		rWheelRotation += rWheelRotationSpeed;
		// The front wheels only roll, scaled by 0.01 + 0.99*grip^4, so they almost stop turning
		// when grip is lost while braking.
		fWheelRotationSpeed = -(float) (front.dot(speed) * 1.8f / (W_R * radius) * (0.01 + 0.99 * Math.pow(grip, 4)));
		fWheelRotation += fWheelRotationSpeed;
		// sideways speed and side skid particles
		double ss = Math.abs(side.dot(speed) * 2);
		// for acc pitch, approximate ideal rWheelRotationSpeed using gear ratios
		double ve = 0.5 + Math.max(0, 0.5 * (Math.abs(rWheelRotationSpeed) - 0.25 * (Math.abs(gear) - 1)) / (1 + (Math.abs(gear)
				- 1) * 0.135));
		// Positive rotation speed means rolling backwards, hence gear -1; otherwise shift up above
		// ve 1.5 and down below 0.667, e.g. gear 1 with |r| = 2.2 gives ve 1.6 and shifts up, and
		// in gear 2 the same r gives ve ≈ 1.36, which holds.
		if (rWheelRotationSpeed > 0)
			gear = -1;
		else {
			if (gear < 1) gear = 1;
			if (gear < 5 && ve > 1.5) gear++;
			if (gear > 1 && ve < 0.667) gear--;
		}

		// Runs after speed is final for the frame and before the skid positions are taken from
		// pos.
		super.step();
		// Skid trail width, scaled from the model axle width like the other offsets.
		double AXLE_RADIUS = AXLE_WIDTH * 1.25 * radius / UNSCALED_R;
		// Front skid intensity from sideways slip plus speed times lost grip, minus a 0.1
		// threshold; passing the last point continues a trail, and null starts a new one.
		float fs = (float) (ss / 8 + 0.1 * speed.len() * 2 * (1 - grip)) - 0.1f;
		double skidZ = z + 0.4;
		if (fs > 0)
			lastFSkidPoint = skidmarks.skid(lastFSkidPoint, pos.clone().add(front, -F_WHEEL_OFFSET * radius / UNSCALED_R).asV3D().z(
					skidZ), angle - MAX_STEERING_ANGLE * wheel, AXLE_RADIUS, fs);
		else
			lastFSkidPoint = null;
		// Rear skid adds throttle slip; the front trail is angled by steering and the rear trail
		// follows the heading.
		float rs = (float) (ss / 8 + 16 * Math.abs(S * acc * (1 - grip) / (1 + 8 * speed.len()))) - 0.1f;
		if (rs > 0)
			lastRSkidPoint = skidmarks.skid(lastRSkidPoint, pos.clone().add(front, -R_WHEEL_OFFSET * radius / UNSCALED_R).asV3D().z(
					skidZ), angle, AXLE_RADIUS, rs);
		else
			lastRSkidPoint = null;
		// BEGIN SOUND CONSTRUCTION
		double[] p = pos.asV3D().z(z).toDouble();
		double[] v = speed.asV3D().z(0).toDouble();
		// pe grows with rear wheel speed and is capped at 0.675; ps and vs come from the summed
		// skid intensities and are clamped to 0..1.
		double pe = Math.min(0.675, 0.1 + Math.abs(rWheelRotationSpeed) * 0.075);
		double ps = Calc.limit(fs + rs, 0f, 1f);
		double vs = Calc.limit(0.25 + (fs + rs) * 2, 0.0, 1.0);
		engine.setPosition(p, pe);
		engine.setSpeed(v, ve);
		skid.setPosition(p, ps);
		skid.setSpeed(v, vs);
	}

	/**
	 * Set in step(), cleared in beginStep(), read by render for the brake lights.
	 */
	private boolean isBraking = false;

	@Override
	public void endStep() {
		// undo the movement and redo it in substeps, testing collisions each time
		this.pos.sub(speed);
		// Substep count grows with speed relative to radius, e.g. speed 7 at radius 6.5 gives
		// (int) 3.15 = 3, each moving speed/3.
		int IT = (int) (1 + 2 * this.speed.len() / this.radius);
		for (int i = 0; i < IT; i++) {
			this.pos.add(speed, 1d / IT);
			// A fresh set per substep, so a Solid lying in several quad leaves is tested once per
			// substep; collide may change pos and speed, and later substeps use the corrected
			// speed.
			final HashSet<Solid> processed = new HashSet<>();
			Track.instance(Track.class).quadTree.consumeLeaves(this, s -> {
				for (Solid solid : s.set()) {
					if (processed.add(solid))
						solid.testCollisions(this);
				}
			});
		}
		// The ground quad and z are updated only after collisions have settled the position.
		updateTransforms();
		if (isDrowning)
			return;
		if (isOnMuddyTerrain())
			splashMud();
		// Smoke every 4th frame below speed √5 (≈2.24), else every 2nd.
		int interval = (speed.sqLen() < 5) ? 4 : 2;// compute smoke particle frequency
		if (Track.track().sixtystage % interval != 0)
			return;
		// Model coordinates lifted by the same 0.5 that render applies to the body, then taken to
		// world space by the ground quad.
		final V3F exhaustPos = new V3F(exhaustPipeModelCoordinates, 0).add(0, 0, 0.5f);
		groundQuad.transform(exhaustPos.p);
		// the trail of smoke particles
		new Exhaust(list, 0.05f + Calc.random() * 0.02f + (float) speed.sqLen() / 200, exhaustPos, speed.asV3F().multiply(
				0.33f).add(V3F.fastRandom(), 0.1f));
	}

	private boolean isOnMuddyTerrain() {
		final float x = (float) this.pos.x(), y = (float) this.pos.y();
		// Returns on the first MuddyZone that contains the center point.
		for (MuddyZone zone : Track.track().list().getInstances(MuddyZone.class))
			if (zone.contains(x, y))
				return true;
		return false;
	}

	private void splashMud() {
		// No mud below squared speed 0.5; the moduli 5 and 6 stagger the four wheels, e.g. stage 0
		// splashes front-right only and stage 10 front-right and rear-left.
		if (this.speed.sqLen() < 0.5d)
			return;
		if (Track.track().sixtystage % 5 == 0)
			createSplash(frSplashCoordinates);
		if (Track.track().sixtystage % 6 == 1)
			createSplash(flSplashCoordinates);
		if (Track.track().sixtystage % 5 == 2)
			createSplash(rrSplashCoordinates);
		if (Track.track().sixtystage % 6 == 4)
			createSplash(rlSplashCoordinates);
	}

	private void createSplash(float[] coordinates) {
		final V3F vec = new V3F(coordinates, 0);
		groundQuad.transform(vec.p);
		// Sprays sideways from the heading, spread by -0.2 plus Calc.random() times 0.4.
		new MudSplash(this.list, vec, (float) this.angle + (float) Math.PI / 2 - 1 / 5f + Calc.random() * (2 / 5f));
	}
	// **STATIC VARIABLES**
	// EXHAUST PIPE
	// The exhaust pipe is at these coordinates relative to the model.
	private static final float[] exhaustPipeModelCoordinates = {2.25f, -0.468234f, 0.038565f};
	// Wheel Well Coordinates
	// Not the coordinates of the wheels themselves but the wells which the wheels protrude from
	// These define the ground quad the truck rests on
	private static final float[] frontLeftWheelWellCoordinates = {-1.37841f, 0.719399f, 0.481122f};
	private static final float[] frontRightWheelWellCoordinates = {-1.37841f, -0.719399f, 0.481122f};
	private static final float[] rearLeftWheelWellCoordinates = {1.19694f, 0.719399f, 0.486786f};
	private static final float[] rearRightWheelWellCoordinates = {1.19694f, -0.719399f, 0.486786f};
	// Where mud splashes appear, relative to the model
	private static final float[] flSplashCoordinates = {-0.978292f, -0.5755192f, 0.145431f};
	private static final float[] frSplashCoordinates = {-0.978292f, 0.5755192f, 0.145431f};
	private static final float[] rlSplashCoordinates = {-0.73638f, -0.5755192f, 0.145431f};
	private static final float[] rrSplashCoordinates = {-0.73638f, 0.5755192f, 0.145431f};

	/**
	 * The four wheel wells define the plane the truck rests on; update() sets z and the transform
	 * used for rendering and particles.
	 */
	private final GroundQuad groundQuad = new GroundQuad(frontLeftWheelWellCoordinates, frontRightWheelWellCoordinates,
			rearLeftWheelWellCoordinates, rearRightWheelWellCoordinates);

	private void updateTransforms() {
		// Scale is radius / UNSCALED_R, the same factor used for skid offsets.
		groundQuad.update((float) pos.x(), (float) pos.y(), (float) radius / UNSCALED_R, (float) angle);
		z = groundQuad.z;
	}

	private static final ColorF INJURED_BOGUS_BACK_COLOR = new ColorF("#A04D61");
	private static final ColorF BOGUS_BACK_COLOR = new ColorF("#A0A0A0");

	// The default material colors:
	private Material[] materials;
	/**
	 * Filled on the first getMaterials call, which useDiffuseColorForMaterials makes before any
	 * tint is assigned.
	 */
	private Map<Material, ColorF> defaultDiffuseColors = new HashMap<>();

	/**
	 * Lazy and cached; the HashSet merges materials shared between models.
	 */
	private Material[] getMaterials() {
		if (this.materials != null)
			return this.materials;
		final Collection<Material> materials = new HashSet<>();
		Collections.addAll(materials, this.model.getFaceMaterials());
		Collections.addAll(materials, this.bootModel.getFaceMaterials());
		Collections.addAll(materials, this.licensePlateModel.getFaceMaterials());
		Collections.addAll(materials, this.seatedBogusonaModel.getFaceMaterials());
		Collections.addAll(materials, this.wheelModel.getFaceMaterials());
		final Material[] materialsArray = materials.toArray(new Material[materials.size()]);
		for (Material material : materialsArray) {
			defaultDiffuseColors.put(material, material.diffuseColor);
		}
		return (this.materials = materialsArray);
	}

	private void useDiffuseColorForMaterials(ColorF color) {
		for (Material material : getMaterials()) {
			// null restores the captured color, with WHITE as the fallback.
			material.diffuseColor = (color == null) ? defaultDiffuseColors.getOrDefault(material, ColorF.WHITE) : color;
		}
	}

	/**
	 * Insertion order sets the order in which bed items are drawn.
	 */
	public final Set<QuestItem> questItems = new LinkedHashSet<>();

	private static final ColorF INJURED_DIFFUSE_COLOR = new ColorF("#FF7A9B");

	@Override
	public void render() {
		if (isDrowning)
			return;
		final ColorF diffuseColor = (isInjured) ? INJURED_DIFFUSE_COLOR : ColorF.WHITE;
		final ColorF bogusBackColor = (isInjured) ? INJURED_BOGUS_BACK_COLOR : BOGUS_BACK_COLOR;
		BogusCore.egl.setColor(diffuseColor);
		// Tint every material while injured, otherwise restore the defaults
		useDiffuseColorForMaterials((isInjured) ? INJURED_DIFFUSE_COLOR : null);

		BogusCore.egl.modelviewMatrix().push();
		groundQuad.apply(BogusCore.egl.modelviewMatrix());
		// Render the shadow by disabling depth mask
		BogusCore.egl.setDepthMask(false);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translatef(0, 0, 0.1f);
		BogusCore.egl.modelviewMatrix().scalef(1.125f, 0.675f, 1);
		BogusCore.egl.modelviewMatrix().scalef(0.3f, 0.3f, 0.3f);
		BogusCore.egl.enableTexture2D(TextureLib.tex("shadow"), 0);
		BogusCore.egl.unitSquare.render(new V3D(0, 0, 0.4d), this.radius);
		BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.setDepthMask(true);

		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translatef(0, 0, 0.5f);

		// Materials 1 to 3 use their own materials; material 0 is drawn next with the lights
		// texture, whose second argument is 1 when braking or when the hazards are on, and 0
		// otherwise.
		this.model.useMaterials = true;
		// Render face materials #1 #2 #3
		this.model.renderMaterial(1);
		this.model.renderMaterial(2);
		this.model.renderMaterial(3);
		this.model.useMaterials = false;

		final boolean lightsOn = isBraking || hazardLightsAreOn();
		BogusCore.egl.enableTexture2D(TextureLib.tex("truck lights"), lightsOn ? 1 : 0);
		BogusCore.egl.setColor(diffuseColor);
		this.model.renderMaterial(0);
		this.model.useMaterials = true;
		// Render the license plate mirrored
		BogusCore.egl.modelviewMatrix().scalef(1, -1, 1);
		BogusCore.egl.swapCullFace();
		this.licensePlateModel.renderMaterial(1);

		// Attributes are saved around the shader and texture binding and restored by popAttribs.
		BogusCore.egl.pushAttribs(-1L);
		final ShaderProgram quantizeProgram = Track.track().quantizeProgram;
		Track.track().licensePlateTexture.bind2d(BogusCore.egl, 0);
		BogusCore.egl.useProgram(quantizeProgram);
		quantizeProgram.enableUniform1f("depth", 8);
		this.licensePlateModel.useMaterials = false;
		this.licensePlateModel.renderMaterial(0);
		this.licensePlateModel.useMaterials = true;
		Track.track().licensePlateTexture.unbind2d(BogusCore.egl, 0);
		BogusCore.egl.popAttribs();

		BogusCore.egl.swapCullFace();

		// The seated figure is drawn twice with culling swapped between passes: first with RGB
		// swizzled to ONE in the back color, then with its normal texture; jail adds a third
		// overlay pass.
		BogusCore.egl.pushAttribs(1040L);
		BogusCore.egl.setAlphaTestEnabled(true);
		BogusCore.egl.setAlphaTestThreshold(0.9F);
		BogusCore.egl.setAlphaTestEnabled(true);
		BogusCore.egl.enableTexture2D(Track.track().bogusonaTex, 0);
		this.seatedBogusonaModel.useMaterials = false;
		BogusCore.egl.setColor(bogusBackColor);
		GlTexParameter2d.applySwizzleRgba(BogusCore.egl, GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.ONE,
				GlComponentValue.ALPHA);
		this.seatedBogusonaModel.render();
		BogusCore.egl.swapCullFace();
		BogusCore.egl.setColor(diffuseColor);
		GlTexParameter2d.applySwizzleRgba(BogusCore.egl, GlComponentValue.RED, GlComponentValue.GREEN, GlComponentValue.BLUE,
				GlComponentValue.ALPHA);
		this.seatedBogusonaModel.render();
		if (Jail.getSentence() > 0) {
			BogusCore.egl.enableTexture2D(TextureLib.tex("jailedBogusona"), 0);
			this.seatedBogusonaModel.render();
		}
		BogusCore.egl.popAttribs();
		BogusCore.egl.modelviewMatrix().pop();
		// After the body pop, the matrix still holds the ground quad; the wheels are raised by
		// W_R, and the front wheel is steered about z and rolled about y.
		BogusCore.egl.modelviewMatrix().translatef(0, 0, W_R);// move up little
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translatef(F_WHEEL_OFFSET, 0, 0);
		BogusCore.egl.modelviewMatrix().rotatef((float) (MAX_STEERING_ANGLE * wheel), 0, 0, 1);
		BogusCore.egl.modelviewMatrix().rotatef(fWheelRotation, 0, 1, 0);
		wheelModel.render();
		if (this.isBooted)
			bootModel.render();
		BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.modelviewMatrix().translatef(R_WHEEL_OFFSET, 0, 0);
		BogusCore.egl.modelviewMatrix().rotatef(rWheelRotation, 0, 1, 0);
		wheelModel.render();
		// Matches the push made before groundQuad.apply; bed items get the quad directly.
		BogusCore.egl.modelviewMatrix().pop();
		// Render things in the bed
		BogusCore.egl.setColor(ColorF.WHITE);
		for (QuestItem questItem : this.questItems) {
			questItem.renderInTruckBed(this.groundQuad);
		}
	}

	@Override
	public void destroy() {
		// Releases the sound clips before the base destroy.
		this.dispose(true);
		super.destroy();
	}

	@Override
	public double getMinX() {
		// The bounds form a square of side 2*radius centered on pos.
		return pos.x() - radius;
	}

	@Override
	public double getMaxX() {
		return pos.x() + radius;
	}

	@Override
	public double getMinY() {
		return pos.y() - radius;
	}

	@Override
	public double getMaxY() {
		return pos.y() + radius;
	}

	public void collide(V2D closestPoint, V2D tangent, V2D normal, double wallFriction, boolean line) {
		// Acts only when moving into the surface (nf > 0): it places the center radius away along
		// the normal, removes the inward speed, then slows by nf²*wallFriction.
		double nf = -normal.dot(speed);
		if (nf > 0) {
			V2D oldSpeed = speed.clone();
			pos.set(closestPoint).add(normal, radius);
			speed.add(normal, nf);
			speed.accelerate(-nf * nf * wallFriction);
			if (speed.len() > 100) {
				System.out.println("WHAT THE FUCK " + oldSpeed + "->" + speed);
			}
		}
	}

	/**
	 * Returns TRUE if a collision occurred, otherwise false.
	 */
	public boolean testLine(V2D p0, V2D p1, double wallFriction) {
		// Projects the center onto the segment; segments shorter than 0.001 and centers within
		// 0.001 of the line are skipped. E.g. p0 (0,0), p1 (10,0), pos (4,3), radius 6.5 → closest
		// (4,0), normal (0,1), pos becomes (4,6.5).
		V2D dp = p1.clone().sub(p0);
		double ll = dp.len();
		if (ll > 0.001) {
			dp.multiply(1 / ll);
			V2D offset = this.pos.clone().sub(p0);
			double parallelOffset = offset.dot(dp);
			if (parallelOffset >= 0 && parallelOffset <= ll) {
				final V2D closestPoint = p0.clone().add(dp, parallelOffset);
				offset.set(this.pos).sub(closestPoint);
				double dist = offset.len();
				if (dist > 0.001) {
					offset.multiply(1 / dist);
					if (dist <= this.radius) {
						this.collide(closestPoint, dp, offset, wallFriction, true);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns TRUE if a collision occurred, otherwise false.
	 */
	public boolean testPoint(V2D p, double wallFriction) {
		// A null point means no test; a contact needs a distance strictly below radius, unlike
		// testLine's ≤, and the normal points from p to the center.
		if (p != null) {
			V2D offset = this.pos.clone().sub(p);
			double dist = offset.len();
			if (dist > 0.001 && dist < this.radius) {
				offset.multiply(1 / dist);
				this.collide(p, offset.clone().perpendicular(), offset, wallFriction, false);
				return true;
			}
		}
		return false;
	}

	@Override
	public void dispose(boolean glContext) {
		// The null check makes repeated calls no-ops once the clips are released.
		if (this.engine == null)
			return;
		this.engine.stop();
		this.engine.dispose();
		this.engine = null;
		this.skid.stop();
		this.skid.dispose();
		this.skid = null;
	}
}
