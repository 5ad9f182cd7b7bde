/*
 * Runs a scripted closing scene: the character hops in from the left, speaks a series of lines in
 * a speech box, fades in a worm picture and finally ends the minigame with a win. Alarms chain
 * into one another, so the timing lives in the alarm values. 0 repeats hops until x passes 220, 1
 * shows the next line, 2 hides the box and re-arms 1, 3 is a self-repeating pulse, 4 switches pose
 * and starts the worm fade, 5 throws the win, 6 restores the pose and 7 swaps the closing text.
 * Step adds gravity and squash-stretch, and render draws the sprite, box and picture.
 */
package mini.worms;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

public class EndBorgus extends Entity {

	private final String[] LINES = new String[] {
		"Check it out!\nMy Uber worm army is ready at last!",
		"And as a bonus, I'm using my\npairing requirements to build\nmy own start-up company!",
		"The online worm dating market\nwill soon be mine!"
	};
	/**
	 * Once end is set, the box shows CYCLE[endDisplay] in place of LINES.
	 */
	private final String[] CYCLE = new String[] {
		"The online worm dating market\nwill soon be mine!",
		"The world\nwill soon be mine!"
	};
	private int endDisplay = 0;
	private boolean speak = false;
	
	private int line = -1;
	private boolean box = false, end = false;
	private float boxScale = 0;
	private float time = 0;
	private float wormAlpha = 0;
	private float bounce = 0, yMult = 1;
	
	private final Sprite meetWorms = new Sprite("meetworms"),
						 excite = new Sprite("excited", Compass.SOUTH),
						 point = new Sprite("motivated", Compass.SOUTH);
	
	public EndBorgus() {
		
		super(-200, 400, 8);
		setDepth(1);
		
		sprite = excite;
		imageSpeed = 0.05f;
		
		// Calling these alarm events directly starts both the hop chain and the pulse loop at
		// creation.
		alarmEvent(0);
		alarmEvent(3);
		
	}
	
	@Override
	public void alarmEvent(int index) {
		
		if (index == 0) {
			
			if (x < 220) {
				bounce();
				alarm[0] = 100;
			} else {
				speak = true;
				alarm[1] = 100;
			}
			
		}
		
		else if (index == 1) {
			
			line++;
			
			if (line < LINES.length) {
				
				box = true;
				
				if (line < LINES.length - 1) {
					Sound.playPitched("pbbaby");
					alarm[2] = 160;
					if (line == 1) alarm[4] = 70;
				} else {
					// The final line stops the music, switches to the second closing text at 265
					// steps and wins at 270.
					end = true;
					Sound.playPitched("shout");
					Audio.stopMusic(15);
					alarm[5] = 270;
					alarm[7] = 265;
				}
				
			}
			
		}
		
		else if (index == 2) {
			
			box = false;
			alarm[1] = 15;
			
		}
		
		else if (index == 3) {
			
			bounce = 6;
			// Re-arms every 10 steps; bounce is reset to 6 and decays in step, giving a pulse.
			alarm[3] = 10;
			
		}
		
		else if (index == 4) {
			
			sprite = point;
			alarm[6] = 30;
			vspeed = -8;
			Sound.playPitched("idea");
			alarm[2] = 230;
			// A non-zero start lets step's fade run, adding 0.1 per step until it reaches 2.
			wormAlpha = 0.1f;
			
		}
		
		else if (index == 5) {
			throw new WinMinigameException();
		}
		
		else if (index == 6) sprite = excite;
		else if (index == 7) endDisplay = 1;
		
	}
	
	private void bounce() {
		
		Sound.playPitched("bounce");
		vspeed = -8;
		hspeed = 3;
		
	}
	
	@Override
	public void step() {
		
		alarmStep();
		
		x += hspeed;
		y += vspeed;
		
		// Gravity acts only above ystart; on landing, speeds are zeroed and y snaps back, which
		// ends the hop's sideways travel.
		if (y < ystart)
			vspeed += 0.6;
		else if (vspeed != 0) {
			hspeed = 0;
			y = ystart;
			vspeed = 0;
		}
		
		// Rising stretches wide and short, falling stretches tall, and resting eases back to 1.
		if (vspeed < 0) {
			xscale = (float) Calc.approachDiv(xscale, 1.125, 15);
			yscale = (float) Calc.approachDiv(yscale, 0.9, 15);
		} else if (vspeed > 0) {
			xscale = Calc.approachDiv(xscale, 1, 15);
			yscale = (float) Calc.approachDiv(yscale, 1.125, 15);
		} else {
			xscale = Calc.approachDiv(xscale, 1, 12);
			yscale = Calc.approachDiv(yscale, 1, 12);
		}
		
		// From 0 to 1 the first picture frame grows; from 1 to 2 the second frame fades in over
		// it.
		if (wormAlpha > 0 && wormAlpha < 2) wormAlpha += 0.1f;
		
		boxScale = box ? Math.min(1, boxScale + 0.08f) : Math.max(0, boxScale - 0.08f);
		time++;
		bounce = Calc.approachDiv(bounce, 0, 5);
		yMult = Calc.approachDiv(yMult, 1, 8);
		
		imageSingle = (imageSingle + imageSpeed) % 3;
	}
	
	@Override
	public void render() {
		
		// While speaking, the drawn position jitters by a small random amount.
		sprite.render(imageSingle,
				x + (speak ? Calc.rangedRandom(0.5) : 0),
				y + (speak ? Calc.rangedRandom(0.5) : 0),
				(xscale * 0.7f * yMult),
				(yscale * 0.7f * yMult),
				0, ColorF.WHITE);
		
		if (boxScale > 0) {
			
			BogusCore.egl.modelviewMatrix().push();
			
			BogusCore.egl.modelviewMatrix().translatef(600, 150, 0);
			BogusCore.egl.modelviewMatrix().rotatef(Calc.fastSin(time / 30.0f) * 0.01f, 0, 0, 1);
			BogusCore.egl.modelviewMatrix().scalef(boxScale, boxScale, 1);
			
			Worms.me.wormInfo.render(0.0,
						   			 0.0,
						   			 0.0,
						   			 5.5f,
						   			 4f,
						   			 0,
						   			 ColorF.WHITE);
			
			Worms.me.font.setColor(Worms.DKBLUE);
			// line is at least 0 here, because box only turns on after alarm 1 has advanced it.
			Worms.me.font.render(BogusCore.egl, end ? CYCLE[endDisplay] : LINES[line], 0f, 0f, Compass.CENTER);
			
			BogusCore.egl.modelviewMatrix().pop();
			
		}
		
		BogusCore.egl.modelviewMatrix().push();
		
		// The pulse shifts the picture only once it is nearly fully faded in.
		BogusCore.egl.modelviewMatrix().translatef(600, 320 - (wormAlpha > 1.9f ? bounce : 0), 0);
		BogusCore.egl.modelviewMatrix().scalef(0.6f, 0.6f, 1);
		
		meetWorms.render(0, 0, 0, Math.min(1, wormAlpha), Math.min(1, wormAlpha), 0, ColorF.WHITE);
		if (wormAlpha > 1)
			meetWorms.render(1, 0, 0, 1, 1, 0, new ColorF(ColorF.WHITE, wormAlpha - 1));
		
		BogusCore.egl.modelviewMatrix().pop();
		
	}
	
}
