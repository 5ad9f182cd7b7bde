/*
 * Runs a scripted encounter in which a seated figure grows into a giant and chases the bobuck.
 * While idle, it counts steps in which the bobuck sits near the butterfly with no warp active,
 * ramping a looping clip and the bobuck's interpolation; any break resets the count. Reaching the
 * maximum starts the stand-up animation, ends the idle phase and, after GROW_TIME steps, registers
 * it as a trampler. It then scales up, walks toward the bobuck shaking the camera on each
 * footfall, and on contact plays the consume animation, pins the bobuck to its hand and schedules
 * the win.
 */
package mini.tulips;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.Armature;
import owg.util.opengl.Bone;
import owg.util.opengl.ObjModel;

import world.Global;

public class Drummer extends Goofball {
	
	private Armature armature = Armature.get(Global.contentRelative("drummer.bvh"));
	private Bone eatingHand = armature.getBone("Hand.L");
	private final MatrixStack workingMatrix = new MatrixStack(2, "working...");
	/**
	 * Reference point handed to eatingHand.getPositionFor during CONSUME to locate where the
	 * bobuck is held.
	 */
	private final static float[] EAT_BOBUCK_REF = {4.019f, 0, 6.151f};
	private final Butterfly butterfly;
	
	private ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("drummer.obj"), armature, null);
	
	public Drummer(Field f, Butterfly b) {
		super(f);
		f.drummer = this;
		butterfly = b;
	}

	public float getShadow() {
		return 1.5f*scale;
	}

	private final Clip horrible = Audio.getClip("horrible");
	private final static Anim SIT = new Anim(0, 59, () -> 0.8, 0.8f, Anim.REPEAT);
	private final static Anim BECOME_GIANT = new Anim(153, 188, () -> 0.8, 0.8f, Anim.REPEAT);
	/**
	 * STAND_UP names BECOME_GIANT where the others pass REPEAT or HOLD.
	 */
	private final static Anim STAND_UP = new Anim(121, 152, () -> 0.8, 0.8f, BECOME_GIANT);
	private final static Anim GIANT_WALK = new Anim(230, 281, () -> 0.75, 0.8f, Anim.REPEAT);
	private final static Anim CONSUME = new Anim(189, 229, () -> 0.8, 0.8f, Anim.HOLD);
	
	private final static float GIANT_SCALE = 8;
	/**
	 * 900 steps of uninterrupted sitting trigger the transformation.
	 */
	private final static int SIT_COUNTER_MAX = 15 * 60;
	private final static int GROW_TIME = 3 * 60;
	
	private float scale = 1;
	private float zAngle = 0;
	private boolean idle = true;
	private boolean leftStep = true;
	private int sitCounter = 0;
	private final Clip step = Audio.getClip("giantStep");
	private float strength = 0;
	private float fadeInterpolation = 1;
	private boolean isPlaying = false;
	
	@Override
	protected void step2() {
		// Facing stops tracking the bobuck once CONSUME starts.
		if (animation != CONSUME)
			zAngle = (float) directionToBobuck();
		
		if (idle) {
			if (!warpInProgress() && field.bobuck.isSitting() && field.bobuck.pos.asV2D().distance(butterfly.pos) < 10) {
				sitCounter += 1;
				// Ramps from 0 to 1 across the count, e.g. 450 steps gives 0.5.
				float inter = ((float) sitCounter)/SIT_COUNTER_MAX;
				horrible.setPosition(null, inter);
				horrible.setSpeed(null, inter);
				// isPlaying makes play() run once per uninterrupted sitting stretch.
				if(!isPlaying) {
					horrible.setLooping(true);
					horrible.play();
					isPlaying = true;
				}
				field.bobuck.setInterpolation(inter);
				
				if (sitCounter >= SIT_COUNTER_MAX) {			

					Audio.playMusic(-1, 0, 0.95, new String[] {"chase3.ogg"});
					animation = animation.advanceTo(STAND_UP);
					playAt(Audio.getClip("magic"), 0.9);
					
					// Clearing idle leaves this branch for good and makes canWarp return false.
					idle = false;
					alarm(GROW_TIME, () -> field.registerTrampler(1, this));
				}
			} else {
				isPlaying = false;
				horrible.setLooping(false);
				sitCounter = 0;
				// Eases the bobuck's interpolation back toward 0 rather than dropping it.
				field.bobuck.setInterpolation(Calc.approachDiv(field.bobuck.getInterpolation(), 0, 256));
			}
		}
		else {
			// fadeInterpolation is applied before it is reduced, so the first non-idle step still
			// uses 1.
			field.bobuck.setInterpolation(fadeInterpolation);
			horrible.setPosition(null, fadeInterpolation);
			horrible.setSpeed(null, fadeInterpolation);
			fadeInterpolation = Calc.approachDiv(fadeInterpolation, 0, 16);
			if (animation == BECOME_GIANT) {
				// Gregg flees only on the single step where scale crosses 4; each step adds 7/180,
				// about 0.039.
				var prev = scale;
				// Grow from normal size to giant size over GROW_TIME steps
				scale = Calc.approachLin(scale, GIANT_SCALE, (GIANT_SCALE - 1)/GROW_TIME);
				var greggScale = 4.0f;
				if (scale >= greggScale && prev < greggScale)
					Tulips.instance().getIndividual(Gregg.class).flee();
				if (scale >= GIANT_SCALE)
					animation = animation.advanceTo(GIANT_WALK);
			}
			if (animation == GIANT_WALK) {
				strength = Calc.approachLin(strength, 0, 4);
				var spd = 1.0;
				// Speed |sin(2πp)| is 0 at p = 0 and 0.5 and peaks at 0.25 and 0.75.
				spd *= Math.abs(Calc.fastSin(animation.getPercentage()*(float) Math.PI*2));
				updatePosition(pos.add(Calc.dirX(spd, zAngle), Calc.dirY(spd, zAngle)));
				var dist = pos.distance(field.bobuck.pos.asV2D());
				// Left footfall fires inside (0.25, 0.7), right after 0.75; toggling leftStep lets
				// each fire once per cycle.
				if (leftStep && animation.getPercentage() > 0.25 && animation.getPercentage() < 0.7f
						|| !leftStep && animation.getPercentage() > 0.75) {
					leftStep = !leftStep;
					playDist(step, dist, 0);
					for (int i = 0 ; i < 8 ; i++)
						field.petal((float)(pos.x() + Calc.rangedRandom(8)), (float)(pos.y() + Calc.rangedRandom(8)), z - 1);
					// Shake falls off with distance, e.g. 32 units gives 0.25; the next step's
					// approachLin pulls it toward 0.
					strength = 8/((float)pos.distance(field.bobuck.pos.asV2D()));
				}
				
				if (dist <= 1) {
					playAt(Audio.getClip("consume"), 0.9);
					strength = 0;
					Audio.fadeMusic(0, 120);
					field.bobuck.deactivate();
					animation = animation.advanceTo(CONSUME);
					// Camera sits 64 units ahead along zAngle and 80 above the terrain, looking at
					// a point 52 above the drummer.
					field.bobuck.camera.lookat.set(pos.x(), pos.y(), z + 52);
					float x = (float) (pos.x() + Calc.dirX(8*8, zAngle));
					float y = (float) (pos.y() + Calc.dirY(8*8, zAngle));
					field.bobuck.camera.pos.set(x, y, field.getDisplacement(x, y) + 80);
					alarm(90, () -> Tulips.instance(Tulips.class).win());
				}
			}
			if (animation == CONSUME) {
				// Push/pop keep the drummer's transform out of the shared matrix; the bobuck is
				// placed 4 units below the transformed hand point.
				workingMatrix.push();
				transformMatrix(workingMatrix, zAngle, scale);
				var t = eatingHand.getPositionFor(EAT_BOBUCK_REF);
				workingMatrix.transform(t);
				t[2] -= 4;
				field.bobuck.pos.set(t);
				workingMatrix.pop();
			}	
		}
		
		// Applied every step, so strength 0 during the idle phase leaves no shake.
		field.bobuck.camera.setSeverity(strength);

		
		// step returns the current Anim, which the branches above compare by identity.
		animation = animation.step(model, armature);
	}
	
	private Anim animation = SIT;
	
	@Override
	protected void render2() {
		var mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		transformMatrix(mv, zAngle, scale); {
			model.render();
		}
		mv.pop();
	}

	@Override
	protected boolean canWarp() {
		return idle;
	}

	@Override
	protected int minDistance() {
		return 16 * 16;
	}

	@Override
	protected int warpDistance() {
		return 512;
	}

	@Override
	protected int tooFarDistance() {
		return 256;
	}


	@Override
	public float trampleSize() {
		// Size is 12 when walking speed is 0 (p = 0, 0.5) and 0 at peak speed.
		return 12 * (1 - Math.abs(Calc.fastSin(animation.getPercentage()*(float) Math.PI*2)));
	}

}
