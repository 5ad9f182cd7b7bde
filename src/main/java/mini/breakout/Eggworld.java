/*
 * A cutscene entity that draws a tiled floor and a room model, plays music, and drives Breakout's
 * camera through scripted shots. Each alarm 0 firing shows the next Dialog line and increments
 * count. Certain counts move the camera, change its field of view, or move bogus. At count 10,
 * alarm 0 is set to -1 and alarm 1 to 120; when alarm 1 fires, enableConsole runs. enableConsole
 * adds a flag to the BREAKOUT store, and once that flag exists step lets Enter or Space clear the
 * alarms and call enableConsole at once.
 */
package mini.breakout;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;

import java.awt.event.KeyEvent;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.opengl.ObjModel;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;
import world.World;

public class Eggworld extends Entity
{
	private Tex texture;
	private Tex floor;
	private ObjModel model;
	private Dialog dialog;
	
	private int count = 0;
	
	private static final String BREAKOUT_CUTSCENE_COMPLETED = "BREAKOUT_CUTSCENE_COMPLETED";

	public Eggworld(double x, double y)
	{
		super(x, y, 2);
		
		{
			{
				texture = TextureLib.tex("room");
			}
			floor = TextureLib.tex("floor");
			{
				model = ObjModel.get(BogusCore.egl,Global.contentRelative("eggworld.obj"), null, null);
				model.useMaterials = false;
			}
			{
				dialog = new Dialog();
			}
		}
		
		Audio.playMusic(0, 0, 1.0, "eggworld.ogg");
		setDepth(102);
		
		alarm[0] = 180;
		pos(4.6,-3.0,4.0);
		// speed sets both position and lookat speed, so the view slides without turning.
		look(Breakout.me.borgus.pos().add(0.0, 0.0, 1.0));
		speed(.0005,0,.0007);
	}
	
	@Override
	public void alarmEvent(int alarmIndex)
	{
		if(alarmIndex == 0)
		{
			dialog.invoke();
			count++;
			// The first two lines wait 180 steps; later ones wait 90.
			if(count >= 2)
				alarm[0] = 90;
			else
				alarm[0] = 180;
			
			if(count == 1)
			{
				pos(-5.0, -2.6, 6.0);
				look(5.0,0.0,4.0);
				// Only the position moves here, so the camera swings while staying aimed at the
				// fixed target.
				positionSpeed(-.005,0.0,.002);
			}
			else if(count == 2)
			{
				pos(4.0,2.0,5.0);
				look(ArcadeBox.SCREEN_CENTER.clone().add(0, 0, 1));
				positionSpeed(.0001,0.0,0.0);
			}
			else if(count==4)
			{
				Breakout.me.bogus.angle = 270f;
				pos(-3.5,-2.8,6.0);
				look(Breakout.me.bogus.pos().add(0,0,1));
				Breakout.me.bogus.hspeed = -0.04;
			}
			else if(count==6)
			{
				dialog.down = true;
				Breakout.me.bogus.hspeed = 0;
				pos(10,0,4);
				look(-1,-3,5.5);
				speed(-.0001,0,.0001);
			}
			else if(count==7)
			{
				Breakout.me.cam.fieldOfView = .8f;
				pos(Breakout.me.bogus.pos().add(-1.4, 0, 1));
				look(Breakout.me.bogus.pos().add(0,0,1));
				speed(.0005,0,0);
			}
			else if(count==8)
			{
				pos(Breakout.me.borgus.pos().add(1.4, 0, 1));
				look(Breakout.me.borgus.pos().add(0,0,1));
				speed(-.0005,0,0);
			}
			else if(count==9)
			{
				Breakout.me.cam.fieldOfView = 1.8f;
				pos(Breakout.me.bogus.pos().add(-1.4, 0, 1));
				look(Breakout.me.bogus.pos().add(0,0,1));
				speed(.0005,0,0);
			}
			else if(count==10)
			{
				Breakout.me.cam.fieldOfView = 2.4f;
				pos(Breakout.me.borgus.pos().add(3, 0, 1));
				look(Breakout.me.borgus.pos().add(0,0,1));
				speed(-.0005,0,0);
				
				alarm[0] = -1;
				alarm[1] = 120; // enables console after this point
			}
		}
		else
		{ // alarm[1]
			enableConsole();
		}
	}
	
	private void enableConsole()
	{
		// This flag is what step checks to allow skipping the cutscene.
		World.BREAKOUT.store().addFlag(BREAKOUT_CUTSCENE_COMPLETED);
		Sound.playPitched("break");
		Breakout.me.cam.fieldOfView = .8f;
		Breakout.me.consoleOn();
		dialog.destroy();
		Audio.stopMusic(0);
		speed(0,0,0);
		pos(Breakout.me.goal);
		look(ArcadeBox.SCREEN_CENTER);
		
		Breakout.me.bogus.destroy();
		Breakout.me.borgus.destroy();
		Breakout.me.banaan.destroy();
	}
	
	/**
	 * The pos and look helpers always store a fresh V3D, so Camera3D.step adding speed in place
	 * never alters the vector passed in.
	 */
	private void pos(V3D position)
	{
		pos(position.x(), position.y(), position.z());
	}
	
	private void pos(double x, double y, double z)
	{
		Breakout.me.cam.pos = new V3D(x,y,z);
	}
	
	private void positionSpeed(double x, double y, double z)
	{
		Breakout.me.cam.speed = new V3D(x,y,z);
	}
	
	private void look(V3D position)
	{
		look(position.x(), position.y(), position.z());
	}
	
	private void look(double x, double y, double z)
	{
		Breakout.me.cam.lookat = new V3D(x,y,z);
	}
	
	private void lookSpeed(double x, double y, double z)
	{
		Breakout.me.cam.lookatSpeed = new V3D(x,y,z);
	}
	
	private void speed(double x, double y, double z)
	{
		positionSpeed(x,y,z);
		lookSpeed(x,y,z);
	}
	
	@Override
	public void step()
	{
		// The isDestroyed check stops the skip from running again once enableConsole has destroyed
		// the dialog.
		if(!dialog.isDestroyed() && World.BREAKOUT.store().hasFlag(BREAKOUT_CUTSCENE_COMPLETED))
		{
			if(Input.checkFrameKey(KeyEvent.VK_ENTER) || Input.checkFrameKey(KeyEvent.VK_SPACE))
			{
				for(int i = 0; i < alarm.length; i++)
					alarm[i] = -1;
				
				enableConsole();
				return;
			}
		}
		
		// count stays 10 after the last shot, so the field of view eases from 2.4 toward .8 each
		// step.
		if(count == 10)
		{
			Breakout.me.cam.fieldOfView = (float)Calc.approachDiv(Breakout.me.cam.fieldOfView, .8, 30);
		}
		
		alarmStep();
	}
	
	@Override
	public void render()
	{
		{
			BogusCore.egl.enableTexture2D(floor, 0);
			BogusCore.egl.modelviewMatrix().push();
			
			float s = 80;
			BogusCore.egl.modelviewMatrix().scalef(s,s,s);
			
			BogusCore.egl.textureMatrix().push();
			// The floor square is scaled 80 in model space and its texture repeats 16 times per
			// axis.
			BogusCore.egl.textureMatrix().scalef(16,16,1);
			BogusCore.egl.unitSquare.render();
			BogusCore.egl.textureMatrix().pop();
			
			BogusCore.egl.modelviewMatrix().pop();
		}
		{
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.enableTexture2D(texture, 0);
			BogusCore.egl.modelviewMatrix().translated(x,y,20);
			BogusCore.egl.modelviewMatrix().rotatef(0.21f, 1, 0, 0);
			BogusCore.egl.modelviewMatrix().scalef(30,30,30);
			model.render();
			BogusCore.egl.modelviewMatrix().pop();
		}
	}
}
