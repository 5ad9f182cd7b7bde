/*
 * A swarm of ten butterflies kept near Bobuck. The swarm origin jumps to exactly MAX_DISTANCE from
 * Bobuck whenever it drifts farther away. Each Fly steers towards random goals around that origin.
 * Five soft copies of one armature-driven model flap out of phase, and each copy is shared by two
 * flies.
 */
package mini.tulips;

import bogus.core.BogusCore;

import fenlanix.GoodLightingUtil;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3F;
import owg.util.opengl.Armature;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;

import world.Global;

public class Butterfly extends MinEntity
{
	// noinspection MagicNumber
	private static final int COPIES = 5;
	private final Armature[] armatures = new Armature[COPIES];
	private final ObjModel[] models = new ObjModel[COPIES];
	private final Anim[] anims = new Anim[COPIES];

	private final Fly[] flies;

	// noinspection MagicNumber
	private static final int MAX_DISTANCE = 256;
	private final Field field;
	private float z;

	class Fly
	{
		Fly(int model)
		{
			this.model = model;
		}

		// noinspection MagicNumber
		void step()
		{
			// Height eases 0.01 per step. Each fly moves forward at speed × 0.1 and turns towards
			// its goal by at most that many radians.
			at.z(Calc.approachLin(at.z(), goal.z(), 0.01f));
			at.add(
					Calc.fastDirX(speed * 0.1f, zRot),
					Calc.fastDirY(speed * 0.1f, zRot),
					0.f);
			zRot = Calc.approachAngleLin(
					zRot,
					(float) Calc.dir(at.x(), at.y(), goal.x(), goal.y()),
					speed * 0.1f);
			timer--;
			if (timer == 0)
			{
				goal = generate();
			}
		}

		// noinspection MagicNumber
		V3F generate()
		{
			// Goals lie 6 units from the swarm origin, scaled from V2F.unitRandom(), at heights 6
			// to 12, and are held for 20 plus up to 70 steps.
			timer = 20 + (int) Calc.random(70.0);
			V2F r = V2F.unitRandom().multiply(6.f);
			return new V3F(r.x(), r.y(), 6.f + (float) Calc.random(6.0));
		}

		/**
		 * timer is initialised before at and goal, so the timer set by goal's generate call is the
		 * one kept.
		 */
		int timer = 0;
		V3F at = generate();
		V3F goal = generate();
		float zRot = (float) Calc.random(6.28);
		final float speed = 0.6f + (float) Calc.random(0.2);
		final int model;
	}

	private void updatePosition(boolean force)
	{
		V2D b = field.bobuck.pos.asV2D();
		// The swarm is pulled back along its bearing from Bobuck; e.g. Bobuck at the origin and
		// the swarm at (300, 0) move it to (256, 0).
		if (pos.distance(b) > MAX_DISTANCE || force)
		{
			double dir = Calc.dir(
					field.bobuck.pos.x(), field.bobuck.pos.y(),
					pos.x(), pos.y());
			pos = b.add(
					Calc.dirX(MAX_DISTANCE, dir),
					Calc.dirY(MAX_DISTANCE, dir));
			// Terrain height at the swarm origin; fly positions are offsets from it.
			z = field.getDisplacement((float) pos.x(), (float) pos.y());
		}
	}

	public Butterfly(Field field)
	{
		super(new V2D());

		armatures[0] = Armature.get(Global.contentRelative("butterfly.bvh"));
		models[0] = ObjModel.get(BogusCore.egl,
				Global.contentRelative("butterfly.obj"), armatures[0], null);

		for (int i = 1; i < COPIES; i++)
		{
			// Each copy gets its own armature so its pose can differ from the others.
			armatures[i] = armatures[0].softCopy();
			models[i] = models[0].softCopy(armatures[i], null);
		}

		for (int i = 0; i < COPIES; i++)
		{
			double spd = 0.7 + Calc.random(0.2);
			// Frames 0..21 at 0.7 to 0.9 per step, with phases spread by fifths; e.g. copy 2
			// starts at 8.4.
			anims[i] = new Anim(0, 21,() -> spd, 0.8f, Anim.REPEAT);
			anims[i].setProgressByPercent(i / (float) COPIES);
		}

		flies = new Fly[10];
		for (int i = 0; i < flies.length; i++)
			flies[i] = new Fly(i % COPIES);

		this.field = field;
		// field is set first because updatePosition reads field.bobuck.
		updatePosition(true);
	}

	@Override public void step()
	{
		for (int i = 0; i < COPIES; i++)
		{
			// The returned Anim is kept, as step requires.
			anims[i] = anims[i].step(models[i], armatures[i]);
		}
		for (Fly f : flies)
			f.step();

		updatePosition(false);
	}

	// noinspection MagicNumber
	@Override public void render()
	{
		// Culling is off so both sides of the wings draw.
		BogusCore.egl.setCullFaceEnabled(false);
		ShaderProgram light = Bobuck.light(Tulips.instance(Tulips.class).light,
				Bobuck.lightColor);
		GoodLightingUtil.setMaterial_Good(light, 1000000, Bobuck.white, Bobuck.black);
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		{
			mv.translated(pos.x(), pos.y(), z);

			//@formatter:off
			// the flies grow larger the further the swarm is from Bobuck
			float s = 0.25f * (1 + (float) Math.max(Math.min(
					(pos.distance(field.bobuck.pos.asV2D()) - MAX_DISTANCE * 0.5) / (MAX_DISTANCE),
					0.75),0));
			for (Fly f : flies)
			{
				mv.push();
				mv.translatef(f.at.p[0], f.at.p[1], f.at.p[2]);
				mv.rotatef(f.zRot + (float) Math.PI / 2f, 0, 0, -1.f);
				mv.scalef(s, s, s);
				models[f.model].render();
				mv.pop();
			}
		}
		mv.pop();
		BogusCore.egl.useDefaultProgram();
		BogusCore.egl.setCullFaceEnabled(true);
	}

}
