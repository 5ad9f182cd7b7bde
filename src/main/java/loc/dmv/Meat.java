/*
 * Entity that draws the meatfiend guide and its speech bubbles, plus a camera flash over the
 * screen. meat() replaces the current PoseHolder and moves the old one to decay, where it slides
 * down and is dropped once off screen. flashEnding makes the flash fade into a black screen and
 * then ends the minigame by throwing WinMinigameException.
 */
package loc.dmv;

import static bogus.core.BogusCore.egl;

import audio.Audio;
import audio.Clip;

import bogus.core.flow.WinMinigameException;

import graphics.Shape;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.util.ArrayList;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;
import owg.util.opengl.HexColorProcessor;

public class Meat extends EntityBase {

	public enum Pose {
		NEUTRAL("meatfiendNeutral", 1.1f),
		POINT("meatfiendPoint", 1),
		CAMERA("meatfiendCamera", 1);
		
		final String spriteName;
		final float scale;
		Sprite sprite;
		
		Pose(String spriteName, float scale) {
			this.spriteName = spriteName;
			this.scale = scale;
		}
		
		public void render(float imageSingle, double x, double y, float angle) {
			sprite.render(imageSingle, x, y, scale, scale, angle);
		}
		
		/**
		 * Called from the Meat constructor, so Pose.render needs a Meat to have been created
		 * first.
		 */
		private static void getSprites() {
			for (Pose p : values()) {
				p.sprite = new Sprite(p.spriteName, Compass.SOUTH);
			}
		}
		
	}
	
	private final ColorF SHADOW = new ColorF(ColorF.BLACK, 0.3f);
	
	private Sprite message = new Sprite("speech", Compass.SOUTH);
	/**
	 * Animation frame shared by all holders; step adds 0.2 and wraps at 3.
	 */
	private float imageSingle = 0;
	
	private final Clip speak = Audio.getClip("meatfiend");
	
	private class PoseHolder {
		/**
		 * enter rises 24 per step from 806 to 490, taking 14 steps with the last clamped; leave
		 * drops 30 per step until y reaches 806.
		 */
		private static final int GOAL_Y = 490;
		private static final int START_Y = 806;
		private final Pose pose;
		private final float x;
		private float y = START_Y;
		private boolean displayMessage = true;
		private final String processedString;
		
		public PoseHolder(float x, Pose p, String messageString) {
			this.x = x;
			pose = p;
			
			// Each new message replaces the processor and the font's color producer, which are
			// shared through DMV.me.
			DMV.me.processor = new HexColorProcessor(ColorF.BLACK);
			DMV.me.meatFont.setColorProducer(DMV.me.processor);
			processedString = messageString != null ? DMV.me.meatFont.getConstrainedText(DMV.me.processor.processString(messageString), 110, DMV.me.processor) : null;
		}
		
		public void enter() {
			if (y > GOAL_Y) {
				y = Math.max(GOAL_Y, y - 24);
			}
		}
		
		public boolean leave() {			
			displayMessage = false;
			
			if (y < START_Y) {
				y += 30;
				return false;
			} else
				return true;
		}
		
		public void render() {
			egl.setColor(SHADOW);
			egl.modelviewMatrix().push();
			egl.modelviewMatrix().translated(10, 10, 0);
			// Two passes: first in the shadow color offset by (10, 10), then white at the true
			// place; the text is drawn only in the second pass.
			for (int i = 0; i < 2; i++) {
				if (processedString != null && displayMessage) {
					message.render(0, x + 8, y - 270, 1, 1, 0);
					if (i == 1) DMV.me.meatFont.render(egl, processedString, x + 8, y - 340, Compass.CENTER);
				}
				pose.render(imageSingle, x, y, 0);
				if (i == 0) {
					egl.setColor(ColorF.WHITE);
					egl.modelviewMatrix().pop();
				}
			}
		}
	}
	
	private PoseHolder fresh;
	private ArrayList<PoseHolder> decay = new ArrayList<PoseHolder>();
	
	public Meat(InstanceList list) {
		super(list);
		setDepth(-100);
		
		Pose.getSprites();
	}
	
	@Override
	public void beginStep() {}
	
	private float flash = 0;

	public void flash() {
		Sound.play("camera");
		flash = 1;
	}
	
	private boolean ending;
	
	public void flashEnding() {
		flash();
		ending = true;
	}
	
	@Override
	public void step() {
		imageSingle = (imageSingle + 0.2f) % 3;
		if (fresh != null) fresh.enter();
		
		final ArrayList<PoseHolder> temp = new ArrayList<PoseHolder>();
		// Finished holders are gathered first and removed afterwards, so decay isn't changed while
		// being iterated.
		for (PoseHolder p : decay) {
			if (p.leave()) temp.add(p);
		}
		for (PoseHolder p : temp) {
			decay.remove(p);
		}
		
		// The flash fades by 0.02 per step, about 50 steps from 1; with ending set, the win is
		// thrown once it has faded.
		if (flash > 0)
			flash -= 0.02f;
		else if (ending) {
			throw new WinMinigameException();
		}
	}
	
	public void noMeat() {
		decay.add(fresh);
		fresh = null;
	}
	
	public void meat(float x, Pose pose, String messageString) {
		// The speaking sound plays only when there is a message.
		if (messageString != null) Sound.playPitched(speak); 
		if (fresh != null) decay.add(fresh);
		fresh = new PoseHolder(x, pose, messageString);
	}

	@Override
	public void endStep() {}

	@Override
	public void render() {
		for (PoseHolder p : decay) p.render();
		if (fresh != null) fresh.render();
		
		if (ending) {
			// The ending fills the whole 864 by 486 screen with black, and the fading flash is
			// drawn over it.
			egl.setColor(ColorF.BLACK);
			Shape.drawRectangle(0, 0, 864, 486);
		}
		if (flash > 0) {
			egl.setColor(new ColorF(ColorF.WHITE, flash));
			Shape.drawRectangle(0, 0, 864, 486);
		}
	}

}
