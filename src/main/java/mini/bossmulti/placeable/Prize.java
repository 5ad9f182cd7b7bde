/*
 * A collectible prize that is picked up when a Bogus steps on it and that cone hits can push. Each
 * step checks every Bogus's feet for overlap; on a hit, the prize is counted, may fire the
 * all-prizes event, heals, notifies listeners and is destroyed. moved sets a per-step flag that
 * beginStep clears, and endStep turns changes in that flag into push start and stop events. The
 * prize registers as weighable at construction and as a target at start, and destroy unregisters
 * both.
 */
package mini.bossmulti.placeable;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.FenlanixEntityPosD;
import fenlanix.util.EventDispatcher;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Set;

import mini.bossmulti.AABB2D;
import mini.bossmulti.ConeProjectile;
import mini.bossmulti.GameplayEvent;
import mini.bossmulti.Minimanager;
import mini.bossmulti.Multiboss;
import mini.bossmulti.MultibossRoomSettings;
import mini.bossmulti.Quadtree;
import mini.bossmulti.Target;
import mini.bossmulti.TargetMoving;
import mini.bossmulti.Weighable;
import mini.bossmulti.YZRenderable;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.TextureLib;

public class Prize extends
		FenlanixEntityPosD<V2D, Prize.State>
		implements Placeable2D, AABB2D, TargetMoving, Startable2D, Weighable, Ephemeral, YZRenderable
{
	public enum Event
	{
		COLLECTED, PUSH_STARTED, PUSH_STOPPED;
	}

	public static class State extends EntityStatePosD<V2D>
	{
		public boolean moving = false, pushed = false;

		public State(V2D pos)
		{
			super(pos);
		}
	}

	public Prize(InstanceList list, V2D pos)
	{
		super(list, new State(pos));
		// Calls Weighable's own register directly, because this class overrides register to reach
		// only TargetMoving.
		Weighable.super.register();
	}

	@Override
	public void beginStep()
	{
		super.beginStep();
		state.moving = false;
		state.pushed = false;
	}
	
	public final EventDispatcher<Prize, Event> events = new EventDispatcher<>(this);

	@Override
	public void step()
	{
		Multiboss m = Multiboss.instance(Multiboss.class);
		Minimanager g = m.getIndividual(Minimanager.class);
		// The break stops at the first overlapping Bogus, so a prize is counted at most once per
		// step even when several stand on it.
		for (Bogus b : m.boguses)
			if (b.feet.hasUnion(this)) 
			{
				Multiboss.instance().addKey(Prize.class);
				MultibossRoomSettings s = Multiboss.getSettings();
				int maximum = (int) s.prizesToWin.get();
				// E.g. if the counter comes back as 3 and prizesToWin is 3, ALL_PRIZES fires and
				// the event reports 0 remaining.
				int collected = Multiboss.instance().modifyCounter(Prize.class, 1);
				if (collected >= maximum)
				{
					GameplayEvent.dispatch(GameplayEvent.ALL_PRIZES);
				}
				g.heal();
				g.prizeEvents.dispatch(new Minimanager.PrizeCollectedEvent(this, collected, maximum - collected));
				events.dispatch(Event.COLLECTED);
				Audio.play("prize get", null, 0.75d, null, 0.95d + Math.random() * 0.1d);
				g.addPointNWSquare(
						state.pos.asV2F(),
						new V2F(828, 16),
						16,
						Minimanager.PRIZE_TEX);
				destroy();
				break;
			}
	}
	
	@Override
	public void endStep()
	{
		super.endStep();
		// Fires only when moving differs between prev and state: PUSH_STARTED when it became true,
		// PUSH_STOPPED when it became false.
		if (prev.moving != state.moving)
			events.dispatch(prev.moving ? Event.PUSH_STOPPED : Event.PUSH_STARTED);
	}

	@Override
	public void render2()
	{
		BogusCore.egl.modelviewMatrix().scalef(32, 32, 1);
		BogusCore.egl.enableTexture2D(TextureLib.tex("prize"), 0);
		// After the 32 scale, this moves the sprite origin 16 units left of pos and 32 above it.
		BogusCore.egl.modelviewMatrix().translatef(-0.5f, -1, 0);
		BogusCore.egl.nwSquare.render();
	}

	/**
	 * The collision box is 32 wide and 20 tall, running from 16 above pos to 4 below it.
	 */
	@Override
	public double getMinX()
	{
		return state.pos.p[0] - 16;
	}

	@Override
	public double getMaxX()
	{
		return state.pos.p[0] + 16;
	}

	@Override
	public double getMinY()
	{
		return state.pos.p[1] - 16;
	}

	@Override
	public double getMaxY()
	{
		return state.pos.p[1] + 4;
	}

	@Override
	public void moved()
	{
		TargetMoving.super.moved();
		state.moving = true;
	}

	@Override
	public void coned(ConeProjectile cone)
	{
		// o is the box centre and safe is the position, each shifted by the cone's speed. The
		// one-element array lets the lambda set a flag that consumeLeaves also receives and that
		// is read afterwards.
		V2D o = cone.speed.asV2D().add(getBBCenter());
		V2D safe = cone.speed.asV2D().add(state.pos);
		boolean[] abort = new boolean[1];
		Multiboss m = Multiboss.instance(Multiboss.class);
		m.floors.consumeLeaves(this, q -> {
			for (Floor f : q.set())
				if (f.powered && f.contains(o.p[0], o.p[1]))
				{
					abort[0] = true;
					break;
				}
		}, abort);
		// The prize moves by the cone's speed only when a powered floor contains the shifted
		// centre.
		if (abort[0])
		{
			m.push.setPosition(null, 0.4d);
			state.pos.set(safe);
			state.pushed = true;
			moved();
		}
	}

	/**
	 * Returned live by getOwners, so whatever tracks quadtree membership edits this list directly.
	 */
	private final ArrayList<Quadtree<Set<Target>>> owners = new ArrayList<>();

	@Override
	public ArrayList<Quadtree<Set<Target>>> getOwners()
	{
		return owners;
	}
	
	private final Rectangle leafBounds = new Rectangle(INVALID);

	@Override
	public Rectangle getLeafBounds()
	{
		return leafBounds;
	}
	
	private final AABB2D weighableSurface = new AABB2D() {

		@Override
		public double getMinX()
		{
			return state.pos.p[0] - 16d;
		}

		@Override
		public double getMaxX()
		{
			return state.pos.p[0] + 16d;
		}

		@Override
		public double getMinY()
		{
			return state.pos.p[1] - 32d;
		}

		@Override
		public double getMaxY()
		{
			return state.pos.p[1];
		}
		
	};

	@Override
	public AABB2D getWeighableBB()
	{
		return weighableSurface;
	}

	@Override
	public short getWeight()
	{
		return 1;
	}
	
	@Override
	public void start()
	{
		register();
	}

	@Override
	public void destroy()
	{
		Weighable.super.unregister();
		TargetMoving.super.unregister();
		super.destroy();
	}
	
	@Override
	public void unregister()
	{
		TargetMoving.super.unregister();
	}
	
	@Override
	public void register()
	{
		TargetMoving.super.register();
	}

	@Override
	public V2F getRenderPos()
	{
		return ((V2D)lerp.pos).asV2F();
	}

	@Override
	public void renderLerped(State lerped)
	{
		YZRenderable.super.render();
	}
}
