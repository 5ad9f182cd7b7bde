/*
 * Controls the player's dynamite thrower, visible only in demolition mode: while cooldown slot 0
 * is zero, button 1 launches a Dynamite from the shoulder toward the cursor, and render shows the
 * stick in hand at that same spot. Each visible step also checks for victory, spawning Win2 once
 * when no edge with a non-anchor end remains inside the level and Throrgus is missing or
 * destroyed.
 */
package mini.bridge;

import audio.Audio;

import bogus.userInput.Input;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Throwgus extends OwgEntity2D implements Placeable2D, Startable2D
{
	public final Bridge bridge;
	
	double MAX_D = 400f;
	Tex dyna;
	
	boolean win = false;
	
	public Throwgus(InstanceList list, V2D pos)
	{
		super(list, pos, 0, 2);
		
		bridge = Bridge.instance(Bridge.class);
		bridge.registerIndividual(this);
		
		texture = TextureLib.tex("throwgus");
		dyna = TextureLib.tex("dyna");
		imageSpeed = 0.05f;
		xScale = 1f;
		yScale = 1f;
	}
	
	@Override
	public void step()
	{
		if (isVisible())
		{
			final Throrgus borgus = bridge.getIndividual(Throrgus.class);
			if (!win && Input.checkButton(1) && alarm[0] == 0)
			{
				final V2D dp = shoulder();
				final V2D throwVec = throwVec(dp);
				// The throw vector is clamped to MAX_D, then one sixteenth of it offsets the spawn
				// point and one sixty-fourth becomes the speed: a cursor 800 units away is cut to
				// 400, giving a 25-unit offset and speed 6.25.
				dp.add(throwVec, 0.0625);
				
				final Dynamite dynamite = new Dynamite(bridge.getList(), dp);
				dynamite.speed.set(throwVec).multiply(0.015625);
				dynamite.angle = 4.71238899230957;
				dynamite.spin = (Math.random()-0.5)/2;
				Audio.play("Wind4", null, 0.5, null, 0.95+0.1*Math.random());
				alarm[0] = 10;
			}
			
			if (!win)
			{
				boolean hasEdges = false;
				
				for (BridgeEdge e: bridge.getAllIndividuals(BridgeEdge.class))
				{
					// An edge only blocks the win if it still exists, both its ends lie inside the
					// level and not both ends are anchors.
					if (!e.isDestroyed() && isInside(e.v1.pos) && isInside(e.v2.pos) && !(e.v1 instanceof AnchorVertex && e.v2 instanceof AnchorVertex))
					{
						hasEdges = true;
						break;
					}
				}
				
				if (!hasEdges && (borgus == null || borgus.isDestroyed()))
				{
					new Win2(list);
					win = true;
				}
			}
		}
		
		super.step();
	}
	
	@Override
	protected void alarmTriggered(int i)
	{
		if (i == 1)
		{
			Audio.play("shotgun_x", null, 0.75, null, 1.0);
		}
	}
	
	private boolean isInside(V2D pos)
	{
		if (pos.x() >= 0 && pos.y() >= 0 && pos.x() < bridge.width() && pos.y() < bridge.height())
		{
			return true;
		}
		return false;
	}
	
	@Override
	public void render()
	{
		super.render();
		
		if (alarm[0] == 0)
		{
			final V2D dp = shoulder();
			final V2D throwVec = throwVec(dp);
			dp.add(throwVec, 0.0625);
			drawTexture(dyna, 0f, dp, Compass.CENTER, 1.0, 1.0, 4.71238899230957);
		}
	}
	
	private V2D throwVec(V2D shoulder)
	{
		final V2D md = bridge.cursor.clone().sub(shoulder);
		final double d = md.len();
		if (d > MAX_D)
		{
			md.multiply(MAX_D/d);
		}
		return md;
	}
	
	private V2D shoulder()
	{
		return pos.clone().add(-11, 5);
	}

	@Override
	public void destroy()
	{
		super.destroy();
		bridge.unregisterIndividual(this);
	}
	
	@Override
	public void revive()
	{
		super.revive();
		bridge.registerIndividual(this);
	}

	@Override
	public void start()
	{
		setVisible(bridge.demolitionMode);
		// Throwing is held off for 30 counts after start; Throrgus.start raises this to 480 when
		// it runs.
		alarm[0] = 30;
	}
}
