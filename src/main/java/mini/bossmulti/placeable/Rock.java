/*
 * A breakable, resizable rock that sits in the solids set and takes damage from cones. The
 * constructor bakes the shared rock models into one batch, each at a random depth. A cone hit
 * shoves the drawn rock, lowers its strength and dispatches a ConedEvent. At zero strength, die
 * unregisters the rock and starts a crumble progress that step advances until destroy, while
 * rendering switches from the batch to the separate models flying apart.
 */
package mini.bossmulti.placeable;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.entity.EntityState;
import fenlanix.entity.LerpedFenlanixEntity;
import fenlanix.util.EventDispatcher;

import java.util.Random;

import mini.bossmulti.ConeProjectile;
import mini.bossmulti.Hurtable;
import mini.bossmulti.Multiboss;
import mini.bossmulti.Target;

import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.DynamicBatcher;
import owg.util.opengl.TextureLib;

public class Rock extends LerpedFenlanixEntity<Rock.RockState>
		implements
		Placeable2D,
		Scaleable2D,
		Startable2D,
		Disposable,
		Target,
		Hurtable
{
	DynamicBatcher	dyn;
	private float	strength;

	static class RockState extends EntityState
	{
		float	prog;
		V2F		offset	= new V2F();
	}

	/**
	 * Editing the maximum copies the new value into strength through the property's listener.
	 */
	private final Property<Float> strengthMax = new Property<>((p,o,n)->strength = n, 4f);

	private final float[]	depth;

	/*
	 * Creates a rock from the shared rock models.
	 */
	public Rock(InstanceList list, V2D pos)
	{
		super(list, 100, new RockState());

		// Stored by reference, so setLocation mutates this vector in place.
		this.pos = pos;

		// Batch the rock models, each at a random depth.
		dyn = new DynamicBatcher(
				(byte) 3,
				false,
				(byte) 0,
				(byte) 2,
				(byte) 0,
				8);
		Multiboss m = Multiboss.instance(Multiboss.class);
		Random r = m.getIndividual(Random.class);
		MatrixStack mvm = new MatrixStack(2, "Rock");
		depth = new float[m.rocks.length];
		for (int i = 0; i < m.rocks.length; i++)
		{
			mvm.push();
			// The same random depths are kept in depth, so the crumble animation moves each piece
			// relative to where it was baked.
			mvm.translatef(0, 0, depth[i] = r.nextFloat());
			dyn.putObjModel(
					BogusCore.egl,
					m.rocks[i],
					mvm,
					null);
			mvm.pop();
		}
	}
	
	
	
	/**
	 * Dispatched when a rock is hit by a cone.
	 */
	public static class ConedEvent
	{
		/**
		 * The cone that hit the rock.
		 */
		public final ConeProjectile cone;
		/**
		 * Whether the rock was destroyed.
		 */
		public final boolean destroyed;

		private ConedEvent(ConeProjectile cone, boolean destroyed)
		{
			this.cone = cone;
			this.destroyed = destroyed;
		}
	}

	/**
	 * Dispatches a ConedEvent whenever the rock is hit by a cone.
	 */
	public final EventDispatcher<Rock, ConedEvent> events = new EventDispatcher<>(this);

	@Override
	public void dispose(boolean isGLThread)
	{
		if (isGLThread)
			dyn.dispose(BogusCore.egl);
	}

	@Override
	public void destroy()
	{
		dispose(true);
		unregister();
		super.destroy();
	}

	private void die()
	{
		Audio.play("rock crumble", null, 0.8d, null, 1d);
		unregister();
		// A non-zero prog marks the rock as crumbling: it is still drawn but is out of solids and
		// targets.
		state.prog = 0.1f;
	}

	@Override
	public void start()
	{
		register();
	}

	float	xscale	= 32, yscale = 32;
	V2D		pos;
	private String name;

	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative)
	{
		xscale = newXScale;
		yscale = newYScale;
	}

	@Override
	public float getXScale()
	{
		return xscale;
	}

	@Override
	public float getYScale()
	{
		return yscale;
	}

	@Override
	public void setLocation(double x, double y, boolean tentative)
	{
		pos.set(x, y);
	}

	@Override
	public double getX()
	{
		return pos.p[0];
	}

	@Override
	public double getY()
	{
		return pos.p[1];
	}

	@Override
	public String getDefaultName()
	{
		return "Rock";
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String newName)
	{
		name = newName;
	}

	@Override
	public void step()
	{
		if (state.prog > 0)
		{
			// Starting from 0.1, the progress runs 0.201, 0.304, 0.408, 0.513, 0.619, 0.727,
			// 0.836, so destroy comes on the seventh step after die.
			state.prog = state.prog * 1.0125f + 0.1f;
			if (state.prog >= 0.75f)
				destroy();
		}
		// The shove from a hit halves each step, e.g. 8 to 4 to 2.
		if (!state.offset.isZero())
			state.offset.multiply(0.5f);
	}

	@Override
	public void endStep()
	{}

	@Override
	public void coned(ConeProjectile cone)
	{
		state.offset.add(cone.speed);
		// Each hit removes 1 plus three times the cone's boostsAsUnit, so an unboosted cone
		// removes 1.
		setHealth(getHealth() - (1 + cone.boostsAsUnit() * 3f));
		boolean destroyed = strength <= 0;
		events.dispatch(new ConedEvent(cone, destroyed));
		if (destroyed)
		{
			Multiboss.freeze = 2;
			die();
		}
		else
			Multiboss.freeze = 1;
		// The cone is consumed on every hit, whether or not the rock breaks.
		cone.destroy();
	}

	@Override
	public double getMinX()
	{
		// pos is the rock's minimum corner, and the box extends from it by the scale.
		return pos.p[0];
	}

	@Override
	public double getMaxX()
	{
		return pos.p[0] + xscale;
	}

	@Override
	public double getMinY()
	{
		return pos.p[1];
	}

	@Override
	public double getMaxY()
	{
		return pos.p[1] + yscale;
	}

	@Override
	public void register()
	{
		Multiboss.instance(Multiboss.class).solids.add(this, this);
		Target.super.register();
	}

	@Override
	public void unregister()
	{
		Multiboss.instance(Multiboss.class).solids.remove(this, this);
		Target.super.unregister();
	}

	@Override
	public V2F getHealthbarOrigin()
	{
		// Centred horizontally, 16 units above the minimum y edge.
		return pos.asV2F().add(xscale / 2f, -16f);
	}

	@Override
	public void setHealthImpl(float health)
	{
		strength = health;
	}

	@Override
	public float getHealth()
	{
		return strength;
	}

	@Override
	public float getMaxHealth()
	{
		return strengthMax.get();
	}

	@Override
	public float getInterp()
	{
		return Multiboss.interp;
	}

	@Override
	public void renderLerped(RockState lerped)
	{
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(
				pos.p[0] + lerped.offset.p[0],
				pos.p[1] + lerped.offset.p[1],
				0);
		BogusCore.egl.modelviewMatrix().scalef(xscale, yscale, 1);
		BogusCore.egl.enableTexture2D(
				TextureLib.tex("rock"),
				0);

		// state.prog picks the branch, while lerped.prog drives the motion; e.g. at p 0.5 each
		// piece shrinks to 0.9 and moves (i + 10) / 16 rock-scaled units in y, so piece 0 moves
		// 0.625.
		if (state.prog > 0f)
		{
			float p = lerped.prog;
			float ip = 1f - p * 0.2f;

			Multiboss m = Multiboss.instance(Multiboss.class);

			for (int i = 0; i < m.rocks.length; i++)
			{
				BogusCore.egl.modelviewMatrix().push();
				BogusCore.egl.modelviewMatrix().translatef(
						(depth[i] - 0.5f) * p,
						((float) (i + 10) / 8f) * p,
						depth[i]);
				BogusCore.egl.modelviewMatrix().scalef(ip, ip, 1);
				BogusCore.egl.modelviewMatrix().rotatef(
						p * (depth[i] - 0.5f),
						0,
						0,
						1);
				m.rocks[i].render();
				BogusCore.egl.modelviewMatrix().pop();
			}
		}
		else
			dyn.render(BogusCore.egl);
		BogusCore.egl.modelviewMatrix().pop();
	}
}
