/*
 * Drives the finale. At 200 steps the foreground hearts are released; 50 steps later the winner
 * music starts, the couples and borgus are torn down and the phase switches to ENDING. Named worms
 * then scurry across at random intervals, and at 440 steps the closing character scene is spawned.
 * Step advances the shared uber-worm armature, which every scurrying worm renders with the same
 * pose. nametag draws a label at a point.
 */
package mini.worms;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

public class Ending extends Entity {
	
	private final HeartGen hearts = new HeartGen();
	
	public Ending() {
		
		super(0, 0, 4);
		
		alarm[0] = 200;
		
		alarm[3] = 440;
		
	}
	
	private void advancePhase(Phase p) {
		
		// Only ENDING is handled; any other phase ends the minigame with a win. The null check
		// skips teardown when no couples exist.
		if (p == Phase.ENDING) {
			
			if (Worms.me.couples != null) {
				Worms.me.couples.destroy();
				Worms.me.borgus.destroy();
			}
			
			Worms.me.setPhase(p);
			return;
			
		}
		
		throw new WinMinigameException();
		
	}
	
	@Override
	public void alarmEvent(int index) {
		
		if (index == 0) {
			hearts.leave();
			alarm[1] = 50;
		} else if (index == 1) {
			
			Audio.playMusic(0, 0, 1, "worm winner.ogg");
			advancePhase(Phase.ENDING);
			alarm[2] = 20;
			
		} else if (index == 2) {
			
			new WormScurry(-150, 415 + Calc.rangedRandom(4));
			// Re-arms itself at 55 steps plus a random extra, so worms keep arriving while this
			// entity lives.
			alarm[2] = 55 + (int) Calc.random(10);
			
		} else if (index == 3) {
			new EndBorgus();
		}
		
	}
	
	@Override
	public void step() {
		
		alarmStep();
		
		// A 23-frame loop at 0.35 frames per step; the armature uses the integer part.
		imageSingle = (imageSingle + 0.35f) % 23f;
		
		Worms.me.UBERWORM_ARMATURE.computeFrame((int) imageSingle, 0.4f, false);
		Worms.me.UBERWORM.updateToArmature();
		
	}
	
	@Override
	public void render() {
		
	}
	
	public static void nametag(double x, double y, String name) {
		
		BogusCore.egl.modelviewMatrix().push();

		BogusCore.egl.modelviewMatrix().translated(x, y, 0);
		BogusCore.egl.modelviewMatrix().scalef(0.65f, 0.65f, 0);

		Worms.me.nametag.render(0, 0, 0, 1, 1, 0, ColorF.WHITE);

		// The nested push scales the name relative to the tag it sits on.
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translatef(0, -6, 0);
		BogusCore.egl.modelviewMatrix().scalef(0.8f, 0.8f, 0);

		Worms.me.name.render(BogusCore.egl, name, 0, 0, Compass.CENTER);

		BogusCore.egl.modelviewMatrix().pop();

		BogusCore.egl.modelviewMatrix().pop();
		
	}
	
	private class WormScurry extends Entity {
		
		private final String name = Worm.generateName();
		
		public WormScurry(double x, double y) {
			
			super(x, y, 1);
			
			// xscale serves as the render scale, so each worm gets a slightly different size.
			xscale = 30f + (float) Calc.random(5);
			
			scurry();
			
		}
		
		private void scurry() {
			
			if (Calc.random() > 0.95)
				Sound.playPitched(Calc.choose("bark1", "bark2"));
			
			// A hop starts only from the ground; calls made in mid-air just refresh the horizontal
			// speed.
			if (y == ystart) {
				vspeed = -1 - Calc.random(0.35);
			}
			
			hspeed = 4 + Calc.random(2);
			
			alarm[0] = 40 + (int) Calc.random(10);
			
		}
		
		@Override
		public void alarmEvent(int index) {
			
			if (index == 0)
				scurry();
			
		}
		
		@Override
		public void step() {
			
			alarmStep();
			
			x += hspeed;
			y += vspeed;
			
			vspeed += 0.1;
			// Friction: horizontal speed decays between the pushes from alarm 0.
			hspeed *= 0.95;
			
			if (y >= ystart) {
				vspeed = 0;
				y = ystart;
			}
			
			// The worm removes itself once past the right edge.
			if (x >= 1100) destroy();
		
		}
		
		@Override
		public void render() {
			
			BogusCore.egl.setAlphaTestEnabled(true);
			BogusCore.egl.setAlphaTestThreshold(1);
			
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(x, y, 0);
			// The negative x scale mirrors the model horizontally.
			BogusCore.egl.modelviewMatrix().scalef(-xscale, xscale, 1);
			BogusCore.egl.modelviewMatrix().rotatef(1.59f, 0, 0, 1);
			
			Worms.me.UBERWORM.render();
			
			BogusCore.egl.modelviewMatrix().pop();
			
			BogusCore.egl.setAlphaTestEnabled(false);
			
			// The tag is placed from ystart, so it stays level while the worm hops.
			Ending.nametag(x, ystart + 55, name);
			
		}
		
	}
	
}
