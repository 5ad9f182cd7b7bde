/*
 * Player-controlled entity: each step it checks whether its feet box touches a powered Floor,
 * walks from directional keys, animates steps by jittering and restoring model vertices, fires
 * cones from the arrow-key stack, and tracks hold-to-self-destruct progress. All movement goes
 * through move, which gathers nearby solids and powered floors once and then hands them to
 * axisMove for unit-by-unit stepping. The feet, weighted, visible and flesh boxes, and the
 * entity's own bounds, are all computed live from pos. The constructor adds the key listener and
 * weighable registration, start adds Multiboss and detectable registration, and destroy removes
 * them. The static invulnerable counter is shared by every instance.
 */
package mini.bossmulti.placeable;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.entity.py.LinkedPythonInvoker;
import fenlanix.entity.py.PythonMethodSignature;
import fenlanix.entity.py.PythonScriptPlaceable;
import fenlanix.util.EventDispatcher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mini.bossmulti.AABB2D;
import mini.bossmulti.ConeProjectile;
import mini.bossmulti.Detectable;
import mini.bossmulti.IdenticalVertices;
import mini.bossmulti.KeyStackListener;
import mini.bossmulti.Minimanager;
import mini.bossmulti.Multiboss;
import mini.bossmulti.Weighable;
import mini.bossmulti.YZRenderable;
import mini.payment.Payment;
import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.data.IntList;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3F;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;

import world.Global;

public class Bogus extends EntityBase implements Placeable2D, Disposable, Startable2D, Weighable, YZRenderable, AABB2D, Detectable, LinkedPythonInvoker
{
	private final ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("bogus.obj"), null, null);
	/**
	 * Groups of float offsets whose vertices share a position, so fuckulate2 can move each group
	 * as one.
	 */
	private final IdenticalVertices[] verts = getIdenticalVertices(model);
	private V2D pos, prev;
	private final KeyStackListener shoot;
	
	public boolean firesConesVisibleToWorms = true;
	public float speedScalar = 1;
	
	public static IdenticalVertices[] getIdenticalVertices(ObjModel model)
	{
		// Groups the model's vertices by position. The loop starts at offset 3, so the first
		// vertex is never grouped. Stored values are float offsets, not vertex numbers: two equal
		// vertices at offsets 3 and 9 give one group holding [3, 9].
		final Map<V3F, IntList> vertexLists = new HashMap<V3F, IntList>();
		final float[] vertexData = model.getVertices();
		
		for (int i = 3; i < vertexData.length; i+=3)
		{
			final V3F vertex = new V3F(vertexData, i);
			IntList list = vertexLists.get(vertex);
			
			if (list == null)
				vertexLists.put(vertex, list = new IntList(4));
			list.add(i);
		}
		
		final IdenticalVertices[] result = new IdenticalVertices[vertexLists.size()];
		int i = 0;
		
		for (Map.Entry<V3F, IntList> entry : vertexLists.entrySet())
			result[i++] = new IdenticalVertices(entry.getKey(), entry.getValue().toArray());
		
		return result;
	}
	
	/**
	 * Copies data over the transformed vertices and rebuilds the model. It always returns true, so
	 * step can assign the result straight to changed.
	 */
	public static boolean restore(ObjModel model, float[] data)
	{
		System.arraycopy(data, 0, model.getTransformedVertices(), 0, data.length);
		model.updateToArmature();
		return true;
	}
	
	/**
	 * Draws one random offset per group, scaled per axis by amount, and writes the same displaced
	 * position to every offset in the group, so coincident vertices move together.
	 */
	public static boolean fuckulate2(ObjModel model, float[] data, IdenticalVertices[] groups, float[] amount)
	{		
		final float[] transformed = model.getTransformedVertices();
		final V3F working = new V3F();
		
		for (IdenticalVertices group : groups)
		{
			working.set(group.vertex).add(V3F.manhattanRandom().multiply(amount[0], amount[1], amount[2]));
			
			for (int index : group.vertices)
				System.arraycopy(working.p, 0, transformed, index, 3);
		}
		
		model.update();
		return true;
	}
	
	/**
	 * Unlike fuckulate2, each vertex from offset 3 onward is displaced independently by a uniform
	 * value in [-amount, amount) per axis.
	 */
	public static boolean fuckulate(ObjModel model, float[] data, float[] amount)
	{
		float[] transformed = model.getTransformedVertices();
		
		for (int i = 3; i < data.length; i+=3)
		{
			transformed[i] = data[i] + (-1 + ((float)Math.random() * 2)) * amount[0];
			transformed[i+1] = data[i+1] + (-1 + ((float)Math.random() * 2)) * amount[1];
			transformed[i+2] = data[i+2] + (-1 + ((float)Math.random() * 2)) * amount[2];
		}
		
		model.update();
		return true;
	}
	
	@Override
	public void beginStep() {}
	
	/**
	 * up flips the model in render2. step counts the walk cycle from 0 to 19. prevUnit lets step
	 * detect when the keys are released.
	 */
	private boolean up = false;
	private byte step = 0;
	private V2D prevUnit = new V2D();
	
	/**
	 * Extra reach added to the feet box in the direction of pending movement. move sets them for
	 * its broad query and zeroes them before stepping.
	 */
	private double feetX, feetY;
	
	/**
	 * A box 12 wide and 4 tall sitting on pos, stretched toward the sign of feetX/feetY. For
	 * example, feetX = -5 gives minX = x - 11 and maxX = x + 6.
	 */
	final AABB2D feet = new AABB2D()
	{
		@Override
		public double getMinX()
		{
			return pos.p[0] - 6 + ((feetX < 0) ? feetX : 0);
		}
		
		@Override
		public double getMaxX()
		{
			return pos.p[0] + 6 + ((feetX < 0) ? 0 : feetX);
		}
		
		@Override
		public double getMinY()
		{
			return pos.p[1] - 4 + ((feetY < 0) ? feetY : 0);
		}
		
		@Override
		public double getMaxY()
		{
			return pos.p[1] + ((feetY < 0) ? 0 : feetY);
		}
	};
	
	/**
	 * Damage is ignored while invulnerable > 0. The event and the onBogusHurt script call happen
	 * only when minimanager.hurt() returns false.
	 */
	public void hurt()
	{
		if (invulnerable <= 0)
		{
			invulnerable = 30;
			Audio.play("bogus hurt", null, 1, null, 1);
			
			final Minimanager minimanager = Multiboss.instance().getIndividual(Minimanager.class);
			
			if (!minimanager.hurt())
			{
				events.dispatch(new DamagedEvent(minimanager.getHearts()));
				this.call(FUNCTIONS[0].function, this);
			}
		}
	}
	
	/**
	 * External velocity added on top of key movement each step. It decays toward zero by 0.5 per
	 * step.
	 */
	public V2D speed = new V2D();
	
	private float selfDestructProg = 0;

	boolean isFloored = false;
	
	/**
	 * Steps between automatic cone shots while an arrow key stays held.
	 */
	private static final byte AUTO_DELAY_MAX = 4;
	
	private byte autoDelay;
	
	private static final float SCALE = 10;
	
	private String name;
	
	@Override
	public void step()
	{
		final Multiboss multiboss = Multiboss.instance(Multiboss.class);
		
		//Is I floored?
		isFloored = false;
		// Being floored needs any powered Floor overlapping the feet box. When there is none, hurt
		// runs every step and invulnerability limits the damage.
		multiboss.floors.consumeLeaves(feet, q ->
		{
			for (Floor floor : q.set())
				if (floor.powered && feet.hasUnion(floor))
				{
					isFloored = true;
					break;
				}
		});

		if (!isFloored)
			hurt();
		
		// prev keeps the last position so getRenderPos can interpolate.
		prev.set(pos);
		boolean changed = false;
		
		//Key response (D, W, A, S)
		final V2D unit = Payment.unitVectorFromKeyInput(68, 87, 65, 83);
		
		// When the keys are released, the mesh is restored and the walk cycle restarts from 0.
		if (unit.isZero() && !prevUnit.isZero())
		{
			step = 0;
			changed = restore(model, model.getVertices());
			Audio.play("bogus step3", null, 0.6, null, 1);
		}
		
		if (!unit.isZero())
		{	
			up = unit.y() < 0;
			
			// While a key is held, the mesh jitters at step 0 and is restored at step 10, wrapping
			// at 20. Holding a key therefore jitters at frames 0, 20, 40 and restores at 10, 30.
			if (step == 0)
			{
				changed = fuckulate2(model, model.getVertices(), verts, new float[] {0.2f, 0.2f, 0f});
				Audio.play("bogus step1", null, 0.9, null, 1);
			}
			else if (step == 10)
			{
				changed = restore(model, model.getVertices());
				Audio.play("bogus step2", null, 0.9, null, 1);
			}
			
			if (++step >= 20)
				step = 0;
		}
		
		prevUnit.set(unit);
		
		// This local shadows the field. Moving right with speedScalar 1 and an external speed of
		// (0, 2) gives (6, 2).
		final V2D speed = unit.clone().multiply(6 * speedScalar).add(this.speed);
		
		if (!speed.isZero())
			move(multiboss, speed, true);
		
		this.speed.accelerateTowards(V2D.ZERO, 0.5);
		
		// A footprint is dropped only on frames where the mesh changed while floored. It gets a
		// random offset, and its angle follows the current key direction.
		if (changed && isFloored)
			multiboss.queueFootprint(TextureLib.tex("footprint"), BogusCore.egl.unitSquare, (float)(pos.p[0] + Calc.rangedRandom(10)), (float)(pos.p[1] + Calc.rangedRandom(10)), 10, 10,
								 (float)(Calc.dir(0, 0, prevUnit.p[0], prevUnit.p[1]) + Calc.rangedRandom(0.1)));
		
		if (autoDelay > 0)
			autoDelay--;
		
		//Cone (left / right arrow keys)
		final Minimanager minimanager = multiboss.getIndividual(Minimanager.class);
		
		if (minimanager.hasCone())
		{
			// A cone fires when the top key was pressed this frame, or when it is still held and
			// autoDelay has run out. Otherwise the return ends step early, which also skips the
			// self-destruct handling for that frame.
			final Integer top = shoot.getTop();
			
			if (top != null)
			{
				final V2F coneSpeed = new V2F(7, 0);
				boolean auto = autoDelay <= 0;
				
				if (top == 37 && (Input.checkFrameKey(37) || auto))
					coneSpeed.multiply(-1, 1);
				else if (top == 39 && (Input.checkFrameKey(39) || auto)) {}
				else
					return;
				
				// Recoil moves opposite the cone. When floored, it moves 1 unit and stays on
				// floors. When not floored, it moves the full 7 units and ignores floors.
				move(multiboss, (isFloored ? coneSpeed.asV2D().normalize() : coneSpeed.asV2D()).reverse(), isFloored);
				Multiboss.getClip("cone shot").play();
				minimanager.useCone();
				new ConeProjectile(this.list, this, pos.asV2F().add(coneSpeed, 2), coneSpeed, this.firesConesVisibleToWorms);
				autoDelay = AUTO_DELAY_MAX;
			}
		}
		
		//Hold R to self-destruct
		if (Input.checkKey(82))
		{
			// At 0.03 per step, progress first reaches 1 after 34 held steps. Releasing R resets
			// it, and the music frequency rises up to about 2.
			selfDestructProg += 0.03f;
			
			if (selfDestructProg >= 1)
				Multiboss.instance().getIndividual(Minimanager.class).selfDestruct();
		}
		else
			selfDestructProg = 0;
		
		Audio.musicFrequency = 1 + selfDestructProg;
	}
		
	/**
	 * feetX/feetY stretch the feet box across the whole movement, so one query catches every solid
	 * and floor the motion might touch. They are reset before axisMove, so per-unit checks use the
	 * real feet.
	 */
	private void move(Multiboss multiboss, V2D movement, boolean careAboutFloors)
	{
		feetX = movement.p[0];
		feetY = movement.p[1];
		
		final Set<AABB2D> solids = new HashSet<AABB2D>();

		multiboss.solids.consumeLeaves(feet, q ->
		{
			for (AABB2D solid : q.set())
				if (solid.hasUnion(feet))
					solids.add(solid);
		});
		
		final Set<Floor> poweredFloors = new HashSet<Floor>();
			
		if (careAboutFloors)
			multiboss.floors.consumeLeaves(feet, q ->
			{
				for (Floor floor : q.set())
					if (floor.powered && floor.hasUnion(feet))
						poweredFloors.add(floor);
			});

		feetX = 0;
		feetY = 0;
		
		axisMove(movement, 0, solids, poweredFloors, careAboutFloors);
		axisMove(movement, 1, solids, poweredFloors, careAboutFloors);
	}
	
	/**
	 * Moves in steps of 1 while at least 1 unit remains, so a fractional remainder is dropped: 6.5
	 * gives six steps. It consumes the caller's movement vector. The step that hits a solid, or
	 * that leaves every collected powered floor (when careAboutFloors is set), is undone and the
	 * axis stops. The x axis finishes before y starts.
	 */
	private void axisMove(V2D movement, int axis, Iterable<AABB2D> solids, Iterable<Floor> poweredFloors, boolean careAboutFloors)
	{
		final double direction = Math.signum(movement.p[axis]);
			
		out: while (Math.abs(movement.p[axis]) >= 1)
		{
			double oldPos = pos.p[axis];
			pos.p[axis] += direction;
			movement.p[axis] -= direction;
			
			for (AABB2D solid : solids)
				if (feet.hasUnion(solid))
				{
					pos.p[axis] = oldPos;
					break out;
				}
				
			if (careAboutFloors)
			{
				boolean failed = true;
					
				for (Floor floor : poweredFloors)
					if (feet.hasUnion(floor))
					{
						failed = false;
						break;
					}
					
				if (failed)
				{
					pos.p[axis] = oldPos;
					break;
				}
			}
		}
	}

	@Override
	public void endStep() {}
	
	@Override
	public void dispose(boolean isGLThread)
	{
		Input.removeKeyListener(shoot);
	}
	
	@Override
	public void destroy()
	{
		// dispose removes the key listener before both interface registrations are undone.
		dispose(true);
		super.destroy();
		Weighable.super.unregister();
		Detectable.super.unregister();
	}

	@Override
	public V2F getRenderPos()
	{
		// Blends prev and pos by Multiboss.interp, giving smooth drawing between steps.
		return CellEntity.lerp(prev, pos, Multiboss.interp).asV2F();
	}
	
	@Override
	public boolean isVisible()
	{
		// Blinks by hiding the entity on odd counter values.
		return (invulnerable % 2 == 0);
	}
	
	/**
	 * Returns 0 when prog is 0, and up to 16 when prog is 1.
	 */
	private static double computeShiver(float prog)
	{
		return Math.ceil(Math.random() * prog * 16);
	}
	
	@Override
	public void render2()
	{	
		// Shakes with self-destruct progress, turns 180 degrees about z, mirrors about y when
		// facing up, and scales by 10.
		BogusCore.egl.modelviewMatrix().translated(computeShiver(selfDestructProg), computeShiver(selfDestructProg), 0);
		BogusCore.egl.modelviewMatrix().rotatef(3.1415927F, 0, 0, 1);
		
		if (up)
			BogusCore.egl.modelviewMatrix().rotatef(3.1415927F, 0, 1, 0);
		
		BogusCore.egl.modelviewMatrix().scalef(10, 10, 1);
		
		model.render();
	}
	
	@Override
	public void setLocation(double x, double y, boolean tentative)
	{
		// Setting prev as well avoids interpolating from the old spot.
		prev.set(pos.set(x, y));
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
		return "Bogus";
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
	
	/**
	 * Static, so it is shared by all instances. start resets it to 0.
	 */
	public static short invulnerable = 0;

	public Bogus(InstanceList list, V2D pos)
	{
		super(list, 100);
		this.pos = pos;
		prev = pos.clone();
		Input.addKeyListener(shoot = new KeyStackListener(37, 39));
		Weighable.super.register();
	}

	@Override
	public void start()
	{
		Multiboss.instance(Multiboss.class).boguses.add(this);
		Detectable.super.register();
		invulnerable = 0;
	}
	
	/**
	 * The feet box padded by 3 in x and 1 in y, reported as the weighing area.
	 */
	private final AABB2D weighted = new AABB2D()
	{
		@Override
		public double getMinX()
		{
			return feet.getMinX() - 3;
		}
		
		@Override
		public double getMaxX()
		{
			return feet.getMaxX() + 3;
		}
		
		@Override
		public double getMinY()
		{
			return feet.getMinY() - 1;
		}
		
		@Override
		public double getMaxY()
		{
			return feet.getMaxY() + 1;
		}
	};
	
	@Override
	public AABB2D getWeighableBB()
	{
		return weighted;
	}

	@Override
	public short getWeight()
	{
		return 1;
	}
	
	@Override
	public void render()
	{
		YZRenderable.super.render();
	}

	/**
	 * The entity's own bounds: 80 wide and 4 tall, centred on pos.
	 */
	@Override
	public double getMinX()
	{
		return pos.p[0] - 40;
	}
	
	@Override
	public double getMaxX()
	{
		return pos.p[0] + 40;
	}
	
	@Override
	public double getMinY()
	{
		return pos.p[1] - 2;
	}
	
	@Override
	public double getMaxY()
	{
		return pos.p[1] + 2;
	}
	
	@Override
	public void detectedBy(Worm worm)
	{
		events.dispatch(new DetectedByWormEvent(worm));
		worm.bogusDetected(this);
	}

	/**
	 * The constructor, start and destroy call Weighable.super and Detectable.super explicitly, so
	 * these empty overrides are bypassed there.
	 */
	@Override
	public void register()
	{
		
	}

	@Override
	public void unregister()
	{
		
	}
	
	/**
	 * A detection box 24 wide, rising 20 above pos.
	 */
	private final AABB2D visible = new AABB2D()
	{
		@Override
		public double getMinX()
		{
			return pos.p[0] - 12;
		}
		
		@Override
		public double getMaxX()
		{
			return pos.p[0] + 12;
		}
		
		@Override
		public double getMinY()
		{
			return pos.p[1] - 20;
		}
		
		@Override
		public double getMaxY()
		{
			return pos.p[1];
		}
	};
	
	@Override
	public AABB2D getDetectableBB()
	{
		return visible;
	}
	
	/**
	 * A box 40 by 30 centred on pos.
	 */
	public final AABB2D flesh = new AABB2D()
	{
		@Override
		public double getMinX()
		{
			return pos.p[0] - 20;
		}
		
		@Override
		public double getMaxX()
		{
			return pos.p[0] + 20;
		}
		
		@Override
		public double getMinY()
		{
			return pos.p[1] - 15;
		}
		
		@Override
		public double getMaxY()
		{
			return pos.p[1] + 15;
		}
	};
	
	/**
	 * hurt invokes FUNCTIONS[0] with this entity as its argument.
	 */
	private static final PythonMethodSignature[] FUNCTIONS = new PythonMethodSignature[]{new PythonMethodSignature("onBogusHurt", "(bogus)")};
	
	@Override
	public PythonMethodSignature[] getRequiredSignatures()
	{
		return FUNCTIONS;
	}

	/**
	 * At most one linked script, which getScripts exposes for the hurt callback. The entity may
	 * not link to itself.
	 */
	@Output
	public final Link<Bogus, PythonScriptPlaceable> notify = new SingleLink<Bogus, PythonScriptPlaceable>(this, PythonScriptPlaceable.class, LinkConstraints.noSelfReferences);
	
	@Override
	public Link<? extends LinkedPythonInvoker, ? extends PythonScriptPlaceable> getScripts()
	{
		return notify;
	}
	
	/**
	 * Carries the heart count read from the minimanager after a hurt.
	 */
	public static class DamagedEvent
	{
		public final byte remainingHealth;
		
		public DamagedEvent(byte remainingHealth)
		{
			this.remainingHealth = remainingHealth;
		}
	}
	
	/**
	 * Dispatches DamagedEvent from hurt and DetectedByWormEvent from detectedBy.
	 */
	public final EventDispatcher<Bogus, Object> events = new EventDispatcher<Bogus, Object>(this);
	
	public static class DetectedByWormEvent
	{
		public final Worm worm;
		
		private DetectedByWormEvent(Worm worm)
		{
			this.worm = worm;
		}
	}
}
