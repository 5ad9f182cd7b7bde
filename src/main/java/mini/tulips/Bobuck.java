/*
 * Player-controlled character walking a flower field. Each step it reads the mouse offset after
 * recentring to orbit a third-person camera. It turns WASD into a direction relative to the camera
 * heading, eases speed and facing, and picks the walk, skip, sit or idle animation, with petal and
 * sound effects on footsteps. It registers with the Field as field.bobuck and trampler 0, and the
 * field reads its pulsing trampleSize. render lights the armature-driven model one material at a
 * time, blended by interpolation.
 */
package mini.tulips;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.GoodLightingUtil;
import fenlanix.Fenlanix;
import fenlanix.deprecated.Sound;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.function.DoubleSupplier;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.Armature;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;

import world.Global;

public class Bobuck extends MinEntity implements Circle, Trampler
{
	private Robot robot;
	final VibratingCamera camera;

	public Bobuck(V2D pos, Field field, VibratingCamera camera)
	{
		super(null);
		// This pos is the class's own V3D field; updateZ below puts z on the terrain.
		this.pos = new V3D(pos.x(), pos.y(), 0.0);
		spd = 0;
		angle = 0;
		this.camera = camera;
		this.field = field;
		// Registration happens before updateZ because getDisplacement is read from this same
		// field.
		field.bobuck = this;
		field.registerTrampler(0, this);

		// If Robot creation fails, robot stays null and is still passed to Fenlanix.centerMouse in
		// step.
		try
		{
			this.robot = new Robot();
		}
		catch (AWTException e)
		{
			e.printStackTrace();
		}
		updateZ();
		angleUpdated();

		// noinspection MagicNumber
		repeatAlarm(
				() -> 120 + (int) Calc.random(120.0),
				() ->
				{
					// Fires after 120 plus a random count of up to 120 steps and swaps between the
					// two seated loops; it leaves any other animation alone.
					if (animation == BAnim.SIT1)
						animation = (BAnim) animation.advanceTo(BAnim.SIT2);
					else if (animation == BAnim.SIT2)
						animation = (BAnim) animation.advanceTo(BAnim.SIT1);
				});
	}

	private void updateZ()
	{
		pos.z(field.getDisplacement((float) pos.x(), (float) pos.y()));
	}

	/**
	 * x is heading yaw kept cyclic in 0..2π, y is pitch clamped to 0..π/2; storedCam holds the
	 * heading snapshot used while the same keys stay held.
	 */
	V2D camAngle = new V2D();
	V2D storedCam = null;

	/**
	 * Camera-aligned basis rebuilt by angleUpdated whenever the angles change.
	 */
	V3D vx = new V3D(), vy = new V3D(), vz = new V3D();
	boolean[] previousWasd = null;

	// noinspection MagicNumber
	private boolean[] wasd()
	{
		return new boolean[]
				{
						Input.checkKey(KeyEvent.VK_W),
						Input.checkKey(KeyEvent.VK_A),
						Input.checkKey(KeyEvent.VK_S),
						Input.checkKey(KeyEvent.VK_D)
				};
	}

	private int bloom = 0;

	public boolean shouldUpdateBloom() { return true; }

	// noinspection MagicNumber
	private void angleUpdated()
	{
		// vx is the view direction, horizontal heading scaled by cos pitch with z of sin pitch; vy
		// is the horizontal perpendicular and vz completes the frame.
		double xh = Math.cos(camAngle.x()), yh = -Math.sin(camAngle.x());
		double xv = Math.cos(camAngle.y()), yv = Math.sin(camAngle.y());
		vx.set(xh * xv, yh * xv, yv);
		vy.set(-yh, xh, 0); // can assume this is normalized
		vz.setCross(vx, vy);
	}

	// noinspection MagicNumber
	private void updateCamera()
	{
		// The camera sits 16 units behind along the heading, and its height is never below terrain
		// + 2 at its own x, y.
		double x = pos.x() + Calc.dirX(-16, camAngle.x());
		double y = pos.y() + Calc.dirY(-16, camAngle.x());
		double camZ = Calc.dirY(-16, camAngle.y());
		camera.pos.set(
				x,
				y,
				Math.max(
						field.getDisplacement((float) x, (float) y) + 2,
						pos.z() + camZ));
		// The look-at point rises as the camera drops; e.g. camZ 0 gives +10, camZ 1 gives +8, and
		// from 2 up it stays +6, which meets the formula at 2.
		camera.lookat.set(pos.x(), pos.y(), pos.z() + (camZ < 2 ? 10 - 2 * camZ : 6));
	}

	private boolean active = true;

	// noinspection MagicNumber
	public void deactivate()
	{
		// Only input handling stops; step still advances the animation, so PANIC keeps playing.
		active = false;
		animation = (BAnim) animation.advanceTo(BAnim.PANIC);
	}

	private float trampleDistance = 4.f;

	static final double SPEED = 0.50;
	/**
	 * BAnim constants are static, so their cursors are shared by every Bobuck.
	 */
	private BAnim animation = BAnim.IDLE;

	// noinspection MagicNumber
	@Override public void step()
	{
		if (active)
		{
			boolean angleDirty = false;
			boolean cameraDirty = false;
			Point offset = Fenlanix.centerMouse(robot);
			if (offset.x != 0 || offset.y != 0)
			{
				// Offsets are clamped to ±160 pixels at 600 pixels per radian, and pitch moves at
				// 3/4 of that; e.g. offset.x 60 turns the heading by −0.1 rad.
				float moveX = -Calc.limit(offset.x, -160, 160);
				float moveY = Calc.limit(offset.y, -160, 160);

				camAngle.x(Calc.cyclic(camAngle.x() + (moveX / 600.), 0, 2 * Math.PI));
				camAngle.y(Calc.limit(camAngle.y() - (moveY / 600.) * (3. / 4.), 0, Math.PI / 2));

				angleDirty = true;
				cameraDirty = true;
			}
			boolean[] wasd = wasd();
			// Movement direction stays on the stored heading while the same key set is held, so
			// turning the camera does not bend the current walk.
			boolean useCurrentCam = storedCam == null || !Arrays.equals(previousWasd, wasd);
			double h = useCurrentCam ? camAngle.x() : storedCam.x();
			V3D px = new V3D(Math.cos(h), -Math.sin(h), 0);
			V3D py = new V3D(-px.y(), px.x(), 0);
			V3D speed = new V3D();
			// Only free-moving animations accept WASD, so sitting and panic ignore movement keys.
			if (animation == BAnim.IDLE || animation == BAnim.WALK || animation == BAnim.SKIP)
			{
				if (wasd[0])
				{
					// Each key adds 0.375 along its axis minus half of what that axis already has.
					// W plus S gives +0.375 then −0.375, so speed is zero and the idle branch
					// runs. Only the direction of speed is used below.
					speed.add(px, SPEED * (0.75 - Math.max(0., px.dot(speed) / 2)));
				}
				if (wasd[2])
				{
					double dt = px.dot(speed);
					speed.add(px, SPEED * (-0.75 + Math.max(0., -dt / 2)));
				}
				if (wasd[1])
				{
					speed.add(py, SPEED * (-0.75 + Math.max(0., -py.dot(speed) / 2)));
				}
				if (wasd[3])
				{
					speed.add(py, SPEED * (0.75 - Math.max(0., py.dot(speed) / 2)));
				}
			}

			boolean space = Input.checkKey(KeyEvent.VK_SPACE);
			if (!speed.isZero())
			{
				previousWasd = wasd;
				if (useCurrentCam)
				{
					storedCam = camAngle.clone();
				}

				// spd approaches 0.25, or 0.375 with space, by 0.04 per step, and facing turns
				// towards the key direction by at most 0.175 rad per step.
				spd = Calc.approachLin(
						spd,
						0.25f * (space ? 1.5f : 1.f),
						0.04f);
				angle = Calc.approachAngleLin(
						angle,
						(float) Calc.dir(0, 0, speed.x(), speed.y()),
						0.175f);
			} else
			{
				// idle runs here too so the sit key works while standing still; spd then decays by
				// 0.05 per step.
				idle(wasd);
				spd = Calc.approachLin(spd, 0, 0.05f);
				storedCam = null;
				previousWasd = null;
			}

			if (spd > 0)
			{
				pos.add(Calc.dirX(spd, angle), Calc.dirY(spd, angle), 0.);
				updateZ();

				cameraDirty = true;
				// If idle starts a sit transition this step, the gait logic is skipped.
				if (!idle(wasd))
				{
					// Two footsteps per loop: the left one fires between 25% and 70% of the cycle
					// and the right one after 75%, each flipping leftStep.
					if ((leftStep && animation.getPercentage() > 0.25f && animation.getPercentage() < 0.7f) ||
						(!leftStep && animation.getPercentage() > 0.75f))
					{
						leftStep = !leftStep;
						stepFX();
					}

					BAnim gait = space ? BAnim.SKIP : BAnim.WALK;

					if (animation != gait)
					{
						// Walk to skip keeps the cycle progress so the feet stay in phase; from an
						// idle-flagged animation the gait restarts at its first frame with the
						// left foot next.
						if (!animation.idle)
						{
							animation = (BAnim) animation.switchTo(gait);
						} else
						{
							animation = (BAnim) animation.advanceTo(gait);
							leftStep = true;
						}
					}
				}
			} else
			{
				// Once spd reaches 0, a non-idle animation returns to IDLE with one closing
				// footstep.
				if (!animation.idle)
				{
					animation = (BAnim) animation.advanceTo(BAnim.IDLE);
					stepFX();
				}
			}

			// The target is a sine pulse on sixtystage with a 30-step half period, scaled by
			// trampleAnimation, plus a base of 3, or 4 when skipping. Sitting adds 2 and sitting
			// transitions add 1; e.g. walking gives 3 ± 0.10.
			trampleDistance =
					Calc.approachDiv(
							trampleDistance,
							(Calc.fastSin((Tulips.instance().sixtystage / 30.f) * (float) Math.PI) *
									trampleAnimation())
									+ (animation == BAnim.SKIP ? 4 : 3) +
									(animation == BAnim.SIT1 || animation == BAnim.SIT2 ? 2 : 0) +
									(animation == BAnim.SIT_UP || animation == BAnim.SIT_DOWN ? 1 : 0),
							4);

			if (angleDirty)
			{
				angleUpdated();
			}

			if (bloom > 0) bloom--;

			if (cameraDirty)
			{
				bloom += 2;
				updateCamera();
			}
		}

		animation = (BAnim) animation.step(bobuck, bobuckArmature);
		super.step();
	}

	private void sound(Clip sound)
	{
		sound.setPosition(null, 1.0);
		Sound.playPitched(sound, 0.1);
	}

	// noinspection MagicNumber
	private void stepFX()
	{
		// Up to two petals scatter within 0.25 of the feet, 2 to 3 units above them.
		int a = (int) Calc.random(3);
		for (int i = 0; i < a; i++)
		{
			final int height = 2;
			field.petal(
					(float) pos.x() + (float) Calc.rangedRandom(0.25),
					(float) pos.y() + (float) Calc.rangedRandom(0.25),
					(float) pos.z() + height + (float) Calc.random(1));
		}
		final Clip c = Audio.getClip("step" + (int) Calc.random(3));
		c.setPosition(null, animation == BAnim.SKIP ? 0.9 : 0.6);
		sound(c);
	}

	private boolean leftStep = true;

	// noinspection MagicNumber
	private boolean idle(boolean[] wasd)
	{
		boolean sc = false;

		// Sitting is only offered after Gregg.taughtSit(). Control sits down from IDLE or any
		// non-idle animation. Control or any WASD key stands up from SIT1 or SIT2. Both zero spd,
		// and the return value reports whether a transition began.
		if (Gregg.taughtSit())
		{
			boolean spacePressed = Input.checkFrameKey(KeyEvent.VK_CONTROL);
			if ((animation == BAnim.IDLE || !animation.idle) && spacePressed)
			{
				sound(Audio.getClip("sit down"));
				animation = (BAnim) animation.advanceTo(BAnim.SIT_DOWN);
				spd = 0;
				sc = true;
			} else if ((animation == BAnim.SIT1 || animation == BAnim.SIT2) &&
					(spacePressed || wasd[0] || wasd[1] || wasd[2] || wasd[3]))
			{
				sound(Audio.getClip("sit up"));
				animation = (BAnim) animation.advanceTo(BAnim.SIT_UP);
				spd = 0;
				sc = true;
			}
		}
		return sc;
	}

	private float trampleAnimation()
	{
		// Amplitude of the trample pulse in step: skipping pulses ten times more than walking.
		if (animation == BAnim.WALK) return 0.10f;

		if (animation == BAnim.SKIP) return 1f;

		return 0.05f;
	}

	public float getInterpolation()
	{
		return interpolation;
	}

	public void setInterpolation(float interpolation)
	{
		this.interpolation = interpolation;
	}

	private float interpolation = 0f;

	// noinspection MagicNumber
	private static class BAnim extends Anim
	{
		private final boolean idle;
		//@formatter:off
		static final BAnim IDLE = new BAnim(0, 291,() -> 1, 0.5f, Anim.REPEAT, true);
		static final BAnim WALK = new BAnim(291, 322,() -> 4 * spd, 0.6f, Anim.REPEAT, false);
		static final BAnim SKIP = new BAnim(322, 352,() -> 2.65 * spd, 0.5f, Anim.REPEAT, false);
		static final BAnim SIT1 = new BAnim(371, 411,() -> 0.9, 0.5f, Anim.REPEAT, true);
		static final BAnim SIT2 = new BAnim(412, 517,() -> 0.9, 0.5f, Anim.REPEAT, true);
		static final BAnim SIT_DOWN = new BAnim(353, 370, () -> 0.9, 0.8f, SIT1, true);
		static final BAnim SIT_UP = new BAnim(518, 563, () -> 2, 0.8f, IDLE, true);
		static final BAnim PANIC = new BAnim(580, 591, () -> 0.9, 0.8f, REPEAT, false);
		//@formatter:on

		BAnim(int s, int e, DoubleSupplier speed, float interpolate, Anim next, boolean idle)
		{
			super(s, e, speed, interpolate, next);
			this.idle = idle;
		}

	}

	private Armature bobuckArmature = Armature.get(Global.contentRelative("bobuck.bvh"));
	private ObjModel bobuck =
			ObjModel.get(BogusCore.egl, Global.contentRelative("bobuck.obj"), bobuckArmature, null);

	private float angle;
	/**
	 * Static so the static BAnim speed suppliers can read it, which also shares it across
	 * instances.
	 */
	private static float spd;

	/**
	 * Binds the program and sets one directional light along NEG_Z in the given colour; Butterfly
	 * reuses it.
	 */
	static ShaderProgram light(ShaderProgram light, ColorF lightColor)
	{
		BogusCore.egl.useProgram(light);
		GoodLightingUtil.setNumLights(light, 1);
		GoodLightingUtil.setDirectionalLight(
				light, 0, V3D.NEG_Z, lightColor, 1f);
		return light;
	}

	// noinspection MagicNumber
	static final ColorF lightColor = new ColorF("#D1ABBA");

	// noinspection MagicNumber
	public static final float[] black = ColorF.BLACK.getFloat();

	// noinspection MagicNumber
	public static final float[] white = ColorF.GRAY.getFloat();

	// noinspection MagicNumber
	public static final float[] goggleSpecular = new ColorF("#D9DDB5").getFloat();

	// noinspection MagicNumber
	public static final float[] eyeSpecular = new ColorF("#369BB5").getFloat();

	// noinspection MagicNumber
	private static final ColorF interDark = new ColorF("#2283AD");

	// noinspection MagicNumber
	private static final ColorF interLight = new ColorF("#6EC5EA");

	// noinspection MagicNumber
	private float interpolate(float max)
	{
		// Blends shininess from max at interpolation 0 down to 1 at interpolation 1; e.g. max 20
		// at 0.5 gives 10.5.
		return 1f + (max - 1f) * (1.f - interpolation);
	}

	// noinspection MagicNumber
	//@formatter:off
    @Override
    public void render()
    {
    	BogusCore.egl.setColor(ColorF.WHITE);
        ShaderProgram light = light(Tulips.instance(Tulips.class).bobuckLight, lightColor);
        BogusCore.egl.enableTexture2D(1, Tulips.instance(Tulips.class).colorNoise, 0);

        MatrixStack mv = BogusCore.egl.modelviewMatrix();
        mv.push();
        {
            mv.translated(pos.x(), pos.y(), pos.z());
            mv.rotatef(angle + (float) Math.PI / 2f, 0, 0, -1f);

            float[] _white = new ColorF(white).deriveMix(interLight, interpolation).c;
            float[] _black = new ColorF(black).deriveMix(interDark, interpolation).c;
            float[] _goggleSpecular = new ColorF(white).deriveMix(interLight, interpolation).c;
            float[] _eyeSpecular = new ColorF(black).deriveMix(interLight, interpolation).c;

            // The offset and seed are re-randomised every frame, so the noise shader changes each
            // frame.
            light.enableUniform2fv(
                    "offset",
                    new float[]{(float) Calc.rangedRandom(100),
                            (float) Calc.rangedRandom(100)}, 0);
            light.enableUniform1f("base", 1f - interpolation);
            light.enableUniform1f("influence", interpolation * 2);
            light.enableUniform3fv(
                    "seed",
                    new float[]{(float) Calc.rangedRandom(100),
                            (float) Calc.rangedRandom(100),
                            (float) Calc.rangedRandom(100)}, 0);
            // interpolation to the 8th power keeps this near zero until late; e.g. 0.5 gives about
            // 0.008.
            light.enableUniform1f("strength", (float) Math.pow(interpolation, 8) * 2.f);

            // Each material index gets its own shininess and colours before it is drawn.
            GoodLightingUtil.setMaterial_Good(light, interpolate(20), _white, _black);
            bobuck.renderMaterial(0);
            GoodLightingUtil.setMaterial_Good(light, interpolate(900), _white, _black);
            bobuck.renderMaterial(1);
            GoodLightingUtil.setMaterial_Good(light, interpolate(1000000), _white, _black);
            bobuck.renderMaterial(2);
            GoodLightingUtil.setMaterial_Good(light, interpolate(1000000), _goggleSpecular, _black);
            bobuck.renderMaterial(7);
            GoodLightingUtil.setMaterial_Good(light, interpolate(1000000), _goggleSpecular, _black);
            bobuck.renderMaterial(4);
            GoodLightingUtil.setMaterial_Good(light, interpolate(1000000), _goggleSpecular, _black);
            bobuck.renderMaterial(5);
            GoodLightingUtil.setMaterial_Good(light, interpolate(1000000), _goggleSpecular, _black);
            bobuck.renderMaterial(6);
            GoodLightingUtil.setMaterial_Good(light, interpolate(25), _white, _black);
            bobuck.renderMaterial(8);
            GoodLightingUtil.setMaterial_Good(light, interpolate(1000000), _goggleSpecular, _black);
            bobuck.renderMaterial(10);
            GoodLightingUtil.setMaterial_Good(light, interpolate(1000000), _eyeSpecular, _black);
            bobuck.renderMaterial(13);
            GoodLightingUtil.setMaterial_Good(light, interpolate(1000000), _goggleSpecular, _black);
            bobuck.renderMaterial(9);
            GoodLightingUtil.setMaterial_Good(light, interpolate(30), _white, _black);
            bobuck.renderMaterial(11);
            GoodLightingUtil.setMaterial_Good(light, interpolate(30), _white, _black);
            bobuck.renderMaterial(12);
        }
        mv.pop();
        BogusCore.egl.disableTexture(1);

        BogusCore.egl.useDefaultProgram();
        BogusCore.egl.setColor(ColorF.WHITE);
    }
//@formatter:on

	@Override
	public void destroy()
	{
		robot = null;
		super.destroy();
	}

	public boolean isSitting()
	{
		return animation == BAnim.SIT1 || animation == BAnim.SIT2;
	}

	@Override
	public V2D position()
	{
		return pos.asV2D();
	}

	@Override
	public double radius()
	{
		// Collision radius used through the Circle interface.
		return 2.;
	}

	@Override
	public void pushed(V2D newPos)
	{
		pos.x(newPos.x());
		pos.y(newPos.y());
		// A push moves only x and y, so z is refreshed to stay on the terrain.
		updateZ();
	}

	private final Field field;
	public V3D pos;

	@Override
	public V3F tramplePosition()
	{
		return pos.asV3F();
	}

	@Override
	public float trampleSize()
	{
		return trampleDistance;
	}
}
