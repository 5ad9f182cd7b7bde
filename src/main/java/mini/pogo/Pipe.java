/*
 * A pipe whose flame, once Pogo enters the flame phase, kills the player inside a circle and
 * signals how near the player is. Optional motion comes from editor properties: speed is copied
 * once into spd on the first flame step, then moved along direction and stopped or reversed after
 * distance, depending on behavior. Each flame step moves the pipe, measures the player through
 * playerDistance, and then either kills the player or passes a closeness value to Pogo.nearFlames.
 * Alarm 0 re-randomizes the flame frame and mirroring at random intervals. In edit mode render
 * also draws the kill circle and the motion path.
 */
package mini.pogo;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

public class Pipe extends Entity implements Rotateable2D, Scaleable2D
{
	
	/**
	 * Kill radius at scale 1, which is 240 units.
	 */
	private static final float CIRCLE_RADIUS = 256 * 15F / 16F;
	
	private static final float FLAME_SCALE = 0.985F;
	
	/**
	 * The flame sprite is turned a quarter turn from the pipe angle.
	 */
	private static final double ROTATE_ADJUST = Math.PI / 2;
	
	/**
	 * What the pipe does once it has traveled distance; the sprite marks that end point in the
	 * editor, and DO_NOT_STOP has no sprite.
	 */
	private static enum Behavior
	{
		
		DO_NOT_STOP, STOP_AT_POINT("stop"), REVERSE_AT_POINT("reverse");
		
		public final Sprite sprite;
		
		private Behavior(String sprite)
		{
			this.sprite = new Sprite(sprite);
		}
		
		private Behavior()
		{
			this.sprite = null;
		}
		
	};
	
	/**
	 * Signed distance along the path. It grows while moving forward and shrinks back toward 0
	 * after a reverse.
	 */
	private double distanceTraveled = 0;
	
	private Shake shake = new Shake(0.2);
	
	private final float flameRate = 0.05F + (float) Calc.random(0.2);
	
	private float flameXsc;
	
	private float flameIn = 0;
	
	private boolean flameNoticed = false;
	
	/**
	 * Working speed, zeroed or sign-flipped by the path logic while the speed property stays
	 * unchanged.
	 */
	private double spd;
	
	private final Property<Behavior> behavior = new Property<Behavior>((o, oldValue, newValue) -> newValue, Behavior.DO_NOT_STOP);
	
	private final Property<Double> direction = new Property<Double>((o, oldValue, newValue) -> newValue, 0.0);
	
	private final Property<Double> speed = new Property<Double>((o, oldValue, newValue) -> newValue, 0.0);
	
	private final Property<Double> distance = new Property<Double>((o, oldValue, newValue) -> newValue, 0.0);
	
	public Pipe(V2D pos, float angle, float scale)
	{
		super(pos, 1);
		xscale = scale;
		yscale = scale;
		this.angle = angle;
		// Running the alarm once here gives a random frame and mirroring before the first render.
		alarmEvent(0);
		setDepth(-10);
	}
	
	@Override
	public void alarmEvent(int alarmId)
	{
		if(alarmId == 0)
		{
			// Picks a frame in [0, 3), a random horizontal flip, and re-arms the alarm for 3 to 24
			// steps.
			imageSingle = (float) Calc.random(3);
			flameXsc = Calc.choose(1F, -1F);
			alarm[0] = 3 + (int) Calc.random(22);
		}
	}
	
	public V2D origin()
	{
		// The kill circle is centered one radius behind the pipe's position, opposite to its
		// angle.
		return new V2D(x + Calc.dirX(-radius(), angle), y + Calc.dirY(-radius(), angle));
	}
	
	public float radius()
	{
		return CIRCLE_RADIUS * xscale;
	}
	
	@Override
	public void destroy()
	{
		shake.destroy();
		shake = null;
		super.destroy();
	}
	
	@Override
	public void step()
	{
		if(Pogo.me.isFlame())
		{
			if(!flameNoticed)
			{
				// spd is latched only once per pipe, on its first flame step.
				spd = speed.get();
				flameNoticed = true;
			}
			flameIn = Math.min(1, flameIn + flameRate);
			if(spd != 0)
			{
				// direction is in degrees and is converted to radians here.
				x += Calc.dirX(spd, direction.get() * 0.017453292F);
				y += Calc.dirY(spd, direction.get() * 0.017453292F);
				if(behavior.get() != Behavior.DO_NOT_STOP)
				{
					// Example with REVERSE_AT_POINT, distance 100 and speed 3: after 34 steps
					// traveled is 102, so spd becomes -3; it then counts down to 0 or below and
					// flips forward again.
					distanceTraveled += spd;
					if(spd > 0 && distanceTraveled >= distance.get())
					{
						if(behavior.get() == Behavior.STOP_AT_POINT)
						{
							spd = 0;
						}
						else
						{
							spd = -spd;
						}
					}
					else if(spd < 0)
					{
						if(distanceTraveled <= 0)
						{
							spd = -spd;
						}
					}
				}
			}
			// Only runs while a player exists, since playerDistance reads Pogo.me.bogus.
			if(Pogo.me.bogus != null)
			{
				double distance = playerDistance();
				float radius = radius();
				if(distance <= radius)
				{
					Pogo.me.bogus.die();
				}
				else if(distance <= radius + 96)
				{
					// Closeness is 1 at the circle's edge and falls to 0 at 96 units outside it;
					// for example, radius 240 and distance 288 give 0.5.
					Pogo.me.nearFlames(1D - (distance - radius) / 96);
				}
			}
		}
		alarmStep();
	}
	
	// Nearest distance from the flame origin to the player, including the player's wrapped copies
	public double playerDistance()
	{
		// Returns the smallest distance from the circle center to two points on the player and
		// their copies one screen away.
		V2D origin = origin();
		float radius = radius();
		double distance = 9999;
		boolean done = false;
		// Because distance starts at 9999, the body runs for any radius below that; done ends the
		// loop after a single pass.
		while(distance > radius && !done)
		{
			done = true;
			// Samples two points: (x-16, y) and (x+16, y-32).
			distance = Calc.dist(Pogo.me.bogus.x - 16, Pogo.me.bogus.y, origin.x(), origin.y());
			distance = update(distance, Calc.dist(Pogo.me.bogus.x + 16, Pogo.me.bogus.y - 32, origin.x(), origin.y()));
			
			Bogus.Escape e = Pogo.me.bogus.escape();
			
			// The 486 and 864 offsets equal the camera view height and width set in Pogo.initImpl,
			// so these are the player's positions one screen up or down, or one screen left or
			// right.
			if(e.h)
			{
				// Vertical
				distance = update(distance, Calc.dist(Pogo.me.bogus.x - 16, Pogo.me.bogus.y - 486, origin.x(), origin.y()));
				distance = update(distance, Calc.dist(Pogo.me.bogus.x + 16, Pogo.me.bogus.y - 32 - 486, origin.x(), origin.y()));
				distance = update(distance, Calc.dist(Pogo.me.bogus.x - 16, Pogo.me.bogus.y + 486, origin.x(), origin.y()));
				distance = update(distance, Calc.dist(Pogo.me.bogus.x + 16, Pogo.me.bogus.y - 32 + 486, origin.x(), origin.y()));
			}
			else
			{
				// Horizontal
				distance = update(distance, Calc.dist(Pogo.me.bogus.x - 16 - 864, Pogo.me.bogus.y, origin.x(), origin.y()));
				distance = update(distance, Calc.dist(Pogo.me.bogus.x + 16 - 864, Pogo.me.bogus.y - 32, origin.x(), origin.y()));
				distance = update(distance, Calc.dist(Pogo.me.bogus.x - 16 + 864, Pogo.me.bogus.y, origin.x(), origin.y()));
				distance = update(distance, Calc.dist(Pogo.me.bogus.x + 16 + 864, Pogo.me.bogus.y - 32, origin.x(), origin.y()));
			}
		}
		return distance;
	}
	
	/**
	 * Keeps the smaller value; on a tie, current is returned.
	 */
	public double update(double current, double possible)
	{
		if(possible < current)
		{
			return possible;
		}
		return current;
	}
	
	@Override
	public void render()
	{
		Pogo.me.PIPE.render(0, x, y, xscale, xscale, angle, ColorF.WHITE);
		if(Pogo.me.editor.isEditingEnabled())
		{
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);
			BogusCore.egl.setColor(ColorF.CYAN);
			V2D pos = origin();
			// Cyan outline of the kill area, shown only in the editor.
			Shape.drawCircle((float) pos.x(), (float) pos.y(), radius());
			BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
			// The path preview is drawn only for a positive speed.
			if(speed.get() > 0)
			{
				float xsc = 1;
				if(behavior.get() != Behavior.DO_NOT_STOP)
				{
					// Stretches the direction arrow with the distance; for example, a distance of
					// 256 gives an x scale of 2.
					xsc = (float) (distance.get() / (128F));
					behavior.get().sprite.render(0, x + Calc.dirX(distance.get(), direction.get() * 0.017453292F), y
							+ Calc.dirY(distance.get(), direction.get() * 0.017453292F));
				}
				Pogo.me.DIRECTION.render(0, x, y, xsc, 1, (float) direction.get().doubleValue() * 0.017453292F, ColorF.WHITE);
			}
		}
		if(Pogo.me.isFlame() || Pogo.me.editor.isEditingEnabled())
		{
			float in = flameIn;
			if(Pogo.me.editor.isEditingEnabled())
				in = 1;
			// Width is mirrored by flameXsc, both axes grow with flameIn, and the height is 1.2
			// times the width factor.
			Pogo.me.FLAME.render(imageSingle, x + shake.x, y + shake.y, flameXsc * FLAME_SCALE * xscale * in, FLAME_SCALE * xscale * in * 1.2F, angle + (float) ROTATE_ADJUST, ColorF.WHITE);
		}
	}
	
	@Override
	public float getAngle()
	{
		return angle;
	}
	
	@Override
	public void setAngle(float newAngle, boolean tentative)
	{
		angle = newAngle;
	}
	
	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative)
	{
		xscale = newXScale;
		// Keeps scale uniform: yscale always copies xscale.
		yscale = xscale;
	}
	
	@Override
	public float getXScale()
	{
		return xscale;
	}
	
	@Override
	public float getYScale()
	{
		// Reports xscale, matching the uniform scale kept by setScale.
		return xscale;
	}
	
}
