/*
 * Base for timed scenes. The constructor copies the shared camera, HUD, characters, road and
 * message clips from Drum.me. step passes the current timer to stepImpl before incrementing it, so
 * a subclass sees each timer value once and in order.
 */
package mini.drum.scene;

import audio.Clip;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;

import mini.breakout.Camera3D;
import mini.drum.Bobuck;
import mini.drum.Bogus;
import mini.drum.Drum;
import mini.drum.Drummer;
import mini.drum.HUD;
import mini.drum.Road;

import owg.util.editor2d.EntityBase;

/**
 * This abstract class implements a lot of the necessary functionality for a "scene" to
 * exist in this game.
 */
public abstract class Scene extends EntityBase {

	private int timer = 0;
	
	protected Camera3D cam;
	protected HUD hud;
	protected Bogus bogus;
	protected Drummer drummer;
	protected Bobuck bobuck;
	protected Road road;
	
	protected final Clip message, smallMessage;
	
	public Scene() {
		super(HMinigame.me.getList());
		cam = Drum.me.camera;
		hud = Drum.me.hud;
		bogus = Drum.me.bogus;
		drummer = Drum.me.drummer;
		bobuck = Drum.me.bobuck;
		road = Drum.me.road;
		
		message = Drum.me.message;
		smallMessage = Drum.me.smallMessage;
	}
	
	protected void play(Clip c) {
		Sound.playPitched(c, 0.005);
	}
	
	@Override
	public void step() {
		// The increment comes after stepImpl, so the first call sees the value given to setTimer,
		// or 0 if it was never set.
		stepImpl(timer);
		timer++;
	}
	
	/**
	 * Subclasses call this in their constructor with a negative value to get a delay before timer
	 * 0.
	 */
	protected void setTimer(int timer) {
		this.timer = timer;
	}
	
	protected abstract void stepImpl(int timer);
	
	@Override
	public void beginStep() {}
	
	@Override
	public void endStep() {}
	
	@Override
	public void render() {}

}
