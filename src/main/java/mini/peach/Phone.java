/*
 * A phone that rings on a timer and, when clicked, plays the next voiced line and shows its text
 * until the clip ends. Alarms chain the cycle: alarm[0] starts a call, alarm[1] rings and re-arms
 * itself, alarm[2] ends each ring's wobble, and alarm[3], set by Line.invoke, clears the text and
 * schedules the next call. step runs the hop physics, click handling and alarm countdown. render
 * draws the conversation panel, the scaled text, and either the phone or the animated borgus
 * sprite.
 */
package mini.peach;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Phone extends Entity {
	/**
	 * Seven voiced lines, played in order, one per pick-up; lines numbers them from 1, so they
	 * load clips line1 to line7.
	 */
	private final Line[] line = lines(
			"HELLO BOGUS I NOTICED YOU WERE GROWING A PEACH TREE.", 
			"HELLO BOGUS CAN I PLEASE HAVE ONE OF YOUR PEACHES?", 
			"HELLO BOGUS I AM MISSING A CRUCIAL INGREDIENT\nFOR MY PEACH CASSEROLE. CAN YOU HELP ME OUT?", 
			"BOGUS WHERE IS THE PEACHES?", 
			"IF I DON'T GET ONE OF YOUR PEACHES, I WILL STARVE TO DEATH.", 
			"PEACHES... THE BOGUS PEACHES...", 
			"HELLO BOGUS MY PEACH LEVELS ARE DANGEROUSLY LOW...\nTHE SITUATION IS CRITICAL.");
	private final Line overwater = new Line("BOGUS DO NOT OVERWATER THE PEACH TREE!", "overwater");
	private final Shake ringShake = new Shake(1.5), callShake = new Shake(1.5), textShake = new Shake();
	/**
	 * Index of the next line to play; it wraps to 0 after the last.
	 */
	private int lineAt = 0;
	private boolean ringing = false, calling = false;
	private String text = "";
	/**
	 * Eases between 0 and 1 depending on whether text is showing, and drives both the panel slide
	 * and the text scale.
	 */
	private double approach = 0;
	private final Sprite converse = new Sprite("converse"), incoming = new Sprite("incoming"), borgus = new Sprite("borgus");
	private float borgusImage = 0;
	private boolean imDead = false;
	
	public Line[] lines(String... strings) {
		Line[] out = new Line[strings.length];
		for (int i = 0; i < strings.length; i++)
			out[i] = new Line(strings[i], i+1);
		return out;
	}
	
	public void initialize() {
		sprite = new Sprite("phone");
		sprite.setOrigin(Compass.SOUTH);
		borgus.setOrigin(Compass.SOUTH);
		incoming.setOrigin(Compass.SOUTH);
		imageSpeed = 0;
		xscale = 0.175f;
		yscale = xscale;
		mask = new Mask(sprite);
		setDepth(-200);
	}
	
	public Phone() {
		super(52, 480, 4);
		initialize();
		// The first call comes 900 steps after creation; alarm 3 schedules every later call.
		alarm[0] = 900;
		Peach.me.phone = this;
	}
	
	/**
	 * Dead variant: it is never scheduled to ring, ignores clicks and plays its own line at once,
	 * and when that line's alarm 3 fires the minigame is won.
	 */
	public Phone(boolean imDead) {
		super(52, 480, 4);
		this.imDead = true;
		initialize();
		Sound.playPitched("pickup", 0.01);
		text = new Line("HELLO BOGUS I AM DEAD.", "dead").invoke();
		Graveyard.incrementMassGrave(Killable.BORGUS);
	}
	
	@Override
	public void alarmEvent(int alarmIndex) {
		if (alarmIndex == 0) {
			calling = true;
			// A call sets calling and rings at once by reusing the alarm 1 branch.
			alarmEvent(1);
		} else if (alarmIndex == 1) {
			// Lifting y one pixel above ystart with an upward speed starts step's gravity loop,
			// which ends when the phone lands back on ystart.
			y -= 1;
			imageSpeed = 0.15f;
			vspeed = -4;
			Sound.playPitched("phone", 0.001);
			ringing = true;
			// Alarm 1 re-arms itself, so the phone rings every 120 steps until it is picked up;
			// alarm 2 stops the animation and shake 60 steps into each ring.
			alarm[1] = 120;
			alarm[2] = 60;
		} else if (alarmIndex == 2) {
			imageSingle = 0;
			imageSpeed = 0;
			ringing = false;
		} else if (alarmIndex == 3) {
			text = "";
			alarm[0] = 30*60;
			Sound.playPitched("cancel", 0.01);
			if (imDead)
				throw new WinMinigameException();
		}
	}
	
	@Override
	public void step() {
		if (y < ystart) {
			// Gravity is 0.8 per step; landing snaps y to ystart and zeroes the speed.
			vspeed += 0.8;
			y += vspeed;
			if (y >= ystart) {
				y = ystart;
				vspeed = 0;
			}
		}
		// The signum of the text length is 1 while any text shows and 0 when it is empty, so
		// approach eases toward 1 or 0.
		approach = Calc.approachDiv(approach, Math.signum(text.length()), 3);
		imageSingle = (imageSingle + imageSpeed) % 3;
		borgusImage = (borgusImage + 0.17f) % 6;
		// Clicks are ignored while a line is still playing, that is, while alarm[3] is above zero.
		if (!imDead && alarm[3] <= 0 && Peach.me.god.clicked(this, 1)) {
			// Picking up with no incoming call plays an extra sound first.
			if (!calling)
				Sound.play("callborgus");
			ringing = calling = false;
			// Cancelling the call alarms stops ringing and any pending call until the spoken line
			// ends and alarm 3 schedules a new one.
			alarm[0] = alarm[1] = alarm[2] = -1;
			Audio.getClip("phone").stop();
			Sound.playPitched("pickup", 0.01);
			borgusImage = 0;
			imageSingle = 0;
			imageSpeed = 0;
			text = line[lineAt].invoke();
			lineAt = (lineAt + 1) % line.length;
		}
		alarmStep();
	}
	
	/**
	 * Interrupts like a pick-up but speaks the overwater warning; it skips the alarm[3] gate and
	 * leaves lineAt unchanged, so the numbered sequence resumes where it was.
	 */
	public void overwater() {
		ringing = calling = false;
		alarm[0] = alarm[1] = alarm[2] = -1;
		Audio.getClip("phone").stop();
		Sound.playPitched("pickup", 0.01);
		borgusImage = 0;
		imageSingle = 0;
		imageSpeed = 0;
		text = overwater.invoke();
	}
	
	@Override
	public void render() {
		double xx = x, yy = y;
		if (ringing) {
			xx += ringShake.x;
			yy += ringShake.y;
		}
		// The conversation panel rises by up to 120 pixels as approach goes from 0 to 1.
		converse.render(0, 432 + callShake.x, 574 + callShake.y - 120*approach);
		if (calling)
			incoming.render(0, 500 + callShake.x, 505 + callShake.y, 0.8f, 0.8f, 0, ColorF.WHITE);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(480 + textShake.x, 454 + textShake.y, 0);
		// Squaring approach makes the text grow slowly at first; at approach 0.5 it is drawn at a
		// quarter of its size.
		float s = (float) (approach * approach);
		BogusCore.egl.modelviewMatrix().scalef(s, s, 1);
		Peach.me.font.render(BogusCore.egl, text, 0, 0, Compass.CENTER);
		BogusCore.egl.modelviewMatrix().pop();
		
		Sprite ss = sprite;
		float img = imageSingle;
		float scale = xscale;
		// While text shows, the phone is replaced by the borgus sprite, animated by borgusImage at
		// a fixed 0.27 scale.
		if (text.length() > 0) {
			ss = borgus;
			img = borgusImage;
			scale = 0.27f;
		}
		ss.render(img, xx, yy, scale, scale, angle, ColorF.WHITE);
	}
	
	/**
	 * One voiced line: its text and the audio clip loaded for it.
	 */
	private class Line {
		private String text;
		private Clip clip;
		
		public Line(String text, String name) {
			this.text = text;
			clip = Audio.getClip(name);
			clip.setPosition(null, 0.8);
		}
		
		public Line(String text, int index) {
			this(text, "line" + index);
		}
		
		public String invoke() {
			clip.play();
			// Blocks clicks and delays clearing the text for the clip length plus 30; multiplying
			// milliseconds by 0.06 gives sixtieths of a second, so a 2000 ms clip sets 120 + 30 =
			// 150.
			alarm[3] = (int) (clip.getMillisecondLength() * 0.06) + 30;
			return text;
		}
	}
}
