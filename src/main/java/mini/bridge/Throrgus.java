/*
 * Runs a boss character that, only in demolition mode, hops in from the left, then shouts up a
 * TextBlock whose text advances on a repeating timer, and shows a health bar once damaged. Alarm
 * slot 0 drives the entrance, 1 spawns the sign, 2 eases a vertical stretch back to normal and 3
 * advances the text and rearms 2 and 3. hit lowers life and, at zero, shatters the sign into
 * falling fragments, stops the music and leaves a spinning flipped copy before destroying the
 * character.
 */
package mini.bridge;

import audio.Audio;

import bogus.core.BogusCore;

import mini.owg.EphemeralOwgEntity2D;
import mini.owg.OwgEntity2D;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Throrgus extends OwgEntity2D implements Placeable2D, Startable2D
{
	public final Bridge bridge;
	
	Tex tromp;
	
	TextBlock textBlock;
	
	float life;
	
	public Throrgus(InstanceList list, V2D pos)
	{
		super(list, pos, 0, 8);
		life = 1f;
		
		bridge = Bridge.instance(Bridge.class);
		bridge.registerIndividual(this);
		
		texture = TextureLib.tex("throrgus");
		tromp = TextureLib.tex("tromp");
		orientation = Compass.SOUTH;
		imageSpeed = 0.05f;
		xScale = 1f;
		yScale = 1f;
	}
	
	@Override
	protected void alarmTriggered(int index)
	{
		if (index == 0)
		{
			Audio.play("Kakko", null, 0.33, null, 0.83);
			yScale = 0.5f;
			alarm[1] = 15;
		}
		else if (index == 1)
		{
			Audio.play("borgus yell", null, 1.0, null, 1.0);
			textBlock = new TextBlock(list, pos.clone().add(96, -96));
			alarm[3] = 180;
			alarm[2] = 60;
		}
		else if (index == 2)
		{
			yScale = 1f;
		}
		else if (index == 3)
		{
			Audio.play("borgus yell", null, 1.0, null, 1.0);
			textBlock.nextText();
			alarm[3] = 180;
			alarm[2] = 60;
		}
	}
	
	@Override
	public void step()
	{
		if (alarm[0] > 0)
		{
			// Plays the sound when the alarm is within one above a multiple of 7.5, e.g. at 60
			// with volume 0.33*(1-60/120) = 0.165, so it grows louder as the alarm nears zero.
			if ((int)(alarm[0] % 7.5) == 0)
			{
				Audio.play("Kakko", null, 0.33*(1.0-alarm[0]/120.0), null, 1.66);
			}
		}
		
		super.step();
		
		if (alarm[2] > 0)
		{
			// The stretch starts at 1+60/90, about 1.67, and falls back toward 1 as slot 2 counts
			// down.
			yScale = 1f + alarm[2]/90f;
		}
	}
	
	@Override
	public void render()
	{
		// pos is shifted only for the body draw and restored afterwards, so the hop offset never
		// touches the stored position: at alarm 100 the body sits 300 units left, bouncing up to
		// 16 units every 7.5 counts.
		final V2D op = pos.clone();
		
		pos.p[0] -= 3*alarm[0];
		pos.p[1] -= 16*Math.abs(Math.sin(alarm[0]*Math.PI/7.5));
		
		super.render();
		
		pos.set(op);
		
		if (alarm[0] == 0)
		{
			final V2D dp = pos.clone().add(20, -16f-16f*yScale);
			drawTexture(tromp, 0f, dp, Compass.CENTER, 1.0, 1.0, 0.0);
		}
		
		if (life < 1f)
		{
			final float dy = -30f - 50f * yScale;
			BogusCore.egl.disableTexture();
			BogusCore.egl.setColor(ColorF.BLACK);
			
			BogusCore.egl.nwSquare.render(pos.clone().add(-32, dy), 64, 10, 1.0);
			BogusCore.egl.setColor(ColorF.RED);
			// Red fills from the right what life has lost: at life 0.75 green spans 46.5 from -31
			// and red starts at 15.5 with width 15.5.
			BogusCore.egl.nwSquare.render(pos.clone().add(-31+62*life, dy+1), 62*(1f-life), 8, 1.0);
			BogusCore.egl.setColor(ColorF.GREEN);
			BogusCore.egl.nwSquare.render(pos.clone().add(  -31,       dy+1), 62*life        , 8, 1.0);
		}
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
		if (!bridge.demolitionMode) { return; }
		
		alarm[0] = 100;
		
		// Holding Throwgus's slot 0 at 480 keeps it from throwing during the entrance, and its
		// slot 1 plays its sound when that count ends.
		if (bridge.getNumIndividuals(Throwgus.class) > 0)
		{
			bridge.getIndividual(Throwgus.class).alarm[0] = 480;
			bridge.getIndividual(Throwgus.class).alarm[1] = 480;
		}
	}
	
	/**
	 * True once the entrance alarm has run out, which also holds before start arms it or outside
	 * demolition mode.
	 */
	public boolean isDone()
	{
		if (alarm[0] == 0) { return true; }
		return false;
	}
	
	public void hit(double damage)
	{
		// Damage is scaled by a tenth, so ten units of damage empty a full bar.
		this.life -= damage/10.0;
		
		if (life <= 0f)
		{
			if (textBlock != null)
			{
				textBlock.destroy();
				Audio.play("glassBreak", null, 1, null, 1);
				final Tex t = TextureLib.tex("brokenTextBlock");
				t.origin.setLocation(((TextBlock)textBlock).texture.origin);
				for (int i = 0; i < t.length; i++)
				{
					final int index = i;
					new EphemeralOwgEntity2D(textBlock.pos.clone(), -2, 0)
					{
						{
							texture = t;
							imageIndex = index;
							orientation = textBlock.orientation;
							xScale = textBlock.xScale;
							yScale = textBlock.yScale;
							speed.set(V2D.unitRandom()).multiply(2.0*(1.0+Math.random()));
						}
						
						@Override
						public void step()
						{
							super.step();
							speed.add(0.0, 0.0436);
							if (pos.y() > bridge.height()+200)
							{
								destroy();
							}
						}
					};
				}
				textBlock = null;
			}
			
			Audio.stopMusic(120);
			Audio.play("borgus yell", null, 1, null, 0.5);
			
			new EphemeralOwgEntity2D(pos.clone().add(0, -32.0), -2, 0)
			{
				{
					texture = Throrgus.this.texture;
					imageIndex = 0;
					orientation = Compass.CENTER;
					xScale = Throrgus.this.xScale;
					yScale = -Throrgus.this.yScale;
					speed.set(0.0, -2);
				}
				
				@Override
				public void step()
				{
					angle+=0.4;
					super.step();
					speed.add(0.0, 0.0436);
					if (pos.y() > bridge.height()+200)
					{
						destroy();
					}
				}
			};
			destroy();
		}
	}
}
