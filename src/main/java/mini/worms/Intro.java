/*
 * Tutorial screen. Text lines appear one by one on a timer while an example couple with the wanted
 * genes is shown. From the fourth line on, hovering hotspots shows tips, and clicking the last
 * line starts LEVEL1. Alarm 0 shows the next line every 320 steps, and alarm 1 shows the team
 * banner. Step handles hovering and the click; render stacks the lines, draws the example couple,
 * the banner and the hovered tip at the mouse. The background worms belong to this screen and are
 * destroyed when it ends.
 */
package mini.worms;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Rectangle;
import java.util.ArrayList;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class Intro extends Entity {
	
	private final String[] lines = new String[] {
		"Borgus is matchmaking his worms but holds ulterior motives...",
		"He intends to breed powerful Uber Worms by manipulating the BeeGee-2 gene.",
		"Create couples that guarantee Uber offspring by checking that at least one parent has a capital B (dominant) and that at least one parent has a capital G (dominant).",
		"Follow Borgus' given criteria to match worms by their genetics, likes, and dislikes!",
		"Click here when you're ready to play!"
	};
	
	/**
	 * Rectangles in screen pixels; the last has no tip and is the hit area of the click-to-play
	 * line.
	 */
	private final Tooltip[] tips = new Tooltip[] {
			
			new Tooltip(604, 105, 54, 56, "Parent 1's Gene\nNotice the capital B!"),
			new Tooltip(747, 106, 60, 50, "Parent 2's Gene\nNotice the capital G!"),
			new Tooltip(663, 143, 43, 53, "This indicates that the genetic\nrequirement has been met!"),
			new Tooltip(25, 399, 408, 78, null)
			
	};
	
	private boolean displayRequirement = false;
	
	private final ArrayList<BgWorm> bg = new ArrayList<BgWorm>();
	
	private float time = 0;
	private float advanceScale = 1;
	private int bogusY = 0;
	
	/**
	 * at indexes the newest shown line, with -1 meaning none yet.
	 */
	private int at = -1, in;
	private final Couple good, bad;
	private String tip;
	
	public Intro() {
		
		super(0, 0, 2);
		
		for (int i = 0; i < 32; i++) {
			
			bg.add(new BgWorm(0.6f + (float) Calc.random(0.4)));
			
		}
		
		for (int i = 0; i < 128; i++) {
			
			bg.add(new BgWorm(0.25f + (float) Calc.random(0.4)));
			
		}
		
		sprite = new Sprite("borgusintro");
		
		Audio.playMusic(0, 0, 1.0, "borgus lectures on worm breeding.ogg");
		
		// The good couple pairs a Bg parent with a matching bG worm; the bad couple is built with
		// a bad mate and stays hidden.
		Worm parent = new Worm(Allele.Bg);
		
		good = new Couple(0, 0, false);
		good.setWorms(parent, generateWorm(parent));
		
		parent = new Worm(Allele.bg);
		
		bad = new Couple(140, 400, false);
		bad.setWorms(parent, parent.generateBadMate());
		
		good.setVisible(false);
		bad.setVisible(false);
		
		alarm[0] = 30;
		
	}
	
	private Worm generateWorm(Worm parent) {
		
		Worm b = null;
		
		// Draws new bG worms until one is both compatible with the parent and produces the desired
		// offspring.
		while (b == null || !parent.isCompatible(b) || !parent.producesDesiredOffspring(b)) {
			b = new Worm(Allele.bG);
		}
		
		return b;
		
	}
	
	@Override
	public void alarmEvent(int index) {
		
		if (index == 0) {
			
			Sound.playPitched("pbbaby");
			at++;
			in = 0;
			
			if (at == 2)
				good.renderMarks();
			
			if (at == 3)
				alarm[1] = 60;
			
			// No re-arm after the last line, so at stops at 4.
			if (at < lines.length - 1)
				alarm[0] = 320;
			
		}
		
		else if (index == 1) {
			
			Sound.playPitched("shout");
			displayRequirement = true;
			
		}
		
	}
	
	public void leave() {
		
		Audio.stopMusic(20);
		kill();
		destroy();
		
	}

	@Override
	public void step() {
		
		// During the first line, once 120 of its 320 steps have passed, bogusY decreases each step
		// and the sprite rises.
		if (at == 0 && alarm[0] < 200)
			bogusY--;
		
		time = (time + 1) % 188f;
		
		alarmStep();
		
		if (in < 0)
			in = (int) Math.min(0, (in + 5) * 1.01);
		
		if (at >= lines.length - 2) {
			
			tip = "";
			
			for (Tooltip t : tips) {
				String s = null;
				
				if ((s = t.getTip()) != null)
					tip = s;
				
			}
			
			Tooltip advanceButton = tips[tips.length - 1];
			
			float toScale = 1;
			
			if (advanceButton.moused()) {
				
				// A frame click of button 1 on the last line destroys the background worms and
				// this screen and switches to LEVEL1.
				if (Input.checkFrameButton(1)) {
					
					Sound.playPitched("place");
					
					for (BgWorm b : bg) b.destroy();
					
					Worms.me.setPhase(Phase.LEVEL1);
					
					destroy();
					
				}
				
				toScale = 1.1f;
				
			} else
				toScale = 1F + 0.02f * Calc.fastCos((time + 1) / 15f);
			
			// Each step closes half the gap to the target scale.
			advanceScale = Calc.approachDiv(advanceScale, toScale, 2);
			
		}
		
	}
	
	@Override
	public void render() {
		
		sprite.render(0.0,
				      700.0,
				      200.0f + (bogusY * 0.7f),
				      0.7f,
				      0.7f,
				      Calc.fastCos(time / 30f) * 0.1f,
				      ColorF.WHITE);
		
		int x = 20;
		int xAdd = 11;
		int y = 25;
				
		BogusCore.egl.modelviewMatrix().push();
		
		BogusCore.egl.modelviewMatrix().scalef(0.85f, 0.85f, 1);
		
		for (int i = 0; i <= at; i++) {
			
			String s = lines[i];
			
			BogusCore.egl.modelviewMatrix().push();
			
			// in only takes effect while it is negative; as set here it stays 0.
			BogusCore.egl.modelviewMatrix().translatef(x + (at == i ? in : 0),
					  y,
					  0);
			
			if (i == lines.length - 1)
				BogusCore.egl.modelviewMatrix().scalef(advanceScale * 1.3f, advanceScale * 1.8f, 1);
			
			// A tiny tilt derived from the position, within ±0.025.
			BogusCore.egl.modelviewMatrix().rotatef(((y * 1.85f + x * 3.99f) % 0.05f) - 0.025f, 0, 0, 1);
			
			// The next line starts lower by the value Worms.text returns plus 25.
			y += 25 + Worms.text(Worms.me.font, Worms.me.font.getConstrainedText(s, 520, null));
			
			if (i == 3)
				y += 80;
			
			// The indent alternates between 20 and 31 on successive lines.
			x += xAdd;
			xAdd *= -1;
			
			BogusCore.egl.modelviewMatrix().pop();
			
		}
		
		BogusCore.egl.modelviewMatrix().pop();
		
		if (at >= 1) {
			
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translatef(520, 90, 0);
			BogusCore.egl.modelviewMatrix().scalef(1.5f, 1.5f, 1);
			
			good.render();
			
			good.renderWorms();
			
			BogusCore.egl.modelviewMatrix().pop();
			
		}
		
		if (displayRequirement) {
			
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translatef(480, 440, 0);
			float n = 0.01f * Calc.fastSin((time + 3) / 15f);
			float s = 1 + n;
			BogusCore.egl.modelviewMatrix().scalef(s, s, 1);
			
			Worms.text(Worms.me.does, "\"Alright team! Let's matchmake some dang worms!\"");
			
			Worms.me.borgusSmall.render(0.0,
					(330),
					-38,
					0.4f,
					0.4f,
					-0.15f + n,
					ColorF.WHITE);
			
			BogusCore.egl.modelviewMatrix().pop();
			
		}
		
		// Tips are hidden while paused.
		if (!Worms.me.isPaused() && tip != null && tip.length() > 0) {
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translatef(Input.mouseX + 12, Input.mouseY, 0);
			Worms.tip(Worms.me.tooltip, tip);
			BogusCore.egl.modelviewMatrix().pop();
		}
		
	}
	
	private void kill() {
		
		for (BgWorm b : bg) b.destroy();
		
	}

	private class Tooltip {
		
		private final Rectangle mask;
		private final String tip;
		
		public Tooltip(int x, int y, int w, int h, String tip) {
			
			mask = new Rectangle(x, y, w, h);
			this.tip = tip;
			
		}
		
		public boolean moused() {
			
			return mask.contains(Input.mouseX, Input.mouseY);
			
		}
		
		/**
		 * Returns null unless hovered, so step's loop keeps any match found earlier.
		 */
		public String getTip() {
			if (moused())
				return tip;
			return null;
		}
		
	}
	
}
