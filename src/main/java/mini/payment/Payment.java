/*
 * Minigame shell. initImpl loads the normal or hard sprites, publishes the instance as Payment.me,
 * sets up an 864 by 486 camera and creates the background, Bogus, Drummer and HUD. win and lose
 * tear down those entities and hand over to Win or Lose, and Lose later calls createGameEntities
 * again. frame lets each render at 60 fps shift moving sprites between the 30 steps per second.
 */
package mini.payment;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.settings.Settings;
import bogus.userInput.Input;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import owg.util.ComponentDimensionSupplier;
import owg.util.DimensionSupplier;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

import world.Global;

public class Payment extends HMinigame{

	public static Payment me;
	public Camera2D camera;

	public final Sprite
			money = new Sprite("money"),
			shadow = new Sprite("shadow"),
			hit = new Sprite("hit"),
			shield = new Sprite("shield"),
			warn = new Sprite("warn", Compass.CENTER),
			shieldBack = new Sprite("shieldBack"),
			payment = new Sprite("payment"),
			collapse = new Sprite("collapse", Compass.SOUTH);

	public Bogus bogus;
	public Drummer drummer;
	public HUD hud;

	public final boolean hard;

	Payment(boolean hard){
		this.hard = hard;
	}

	/**
	 * Also destroys every Shield and Money, so no projectile outlives the round.
	 */
	protected void destroyGameEntities(){
		bogus.destroy();
		drummer.destroy();
		hud.destroy();
		bogus = null;
		drummer = null;
		hud = null;

		for(EntityBase e : getList().toArray()){
			if(e instanceof Shield || e instanceof Money){
				e.destroy();
			}
		}
	}

	public void win(){
		destroyGameEntities();
		new Win();
	}

	public void lose(){
		destroyGameEntities();
		new Lose();
	}
	
	@Override
	public void dispose(boolean isGLThread){
		me = null;
		super.dispose(isGLThread);
	}

	@Override
	public void completed(){}

	public void createGameEntities(){
		bogus = new Bogus(new V2D(332, 243));
		drummer = new Drummer();
		hud = new HUD();
	}

	@Override
	public void initImpl(){
		Global.addContentSprites(TextureLib.loadDir(Global.contentRelative(hard ? "hardSprites" : "normalSprites"), Settings.settings.forcePOTS));
		// Set before Background and the game entities are created, because entity code reads
		// Payment.me.
		Payment.me = this;

		camera = new Camera2D(list, V2D.ZERO.clone(), new V2D(864, 486), getCameraDimensionSupplier(), true, -100, 100);

		new Background();
		createGameEntities();
	}

	protected DimensionSupplier getCameraDimensionSupplier(){
		return new ComponentDimensionSupplier(BogusCore.panel);
	}

	public double frame = 0;

	@Override
	public void step(){
		// Reset at each step. render adds 0.5 after each draw, so the second draw between steps
		// shifts a sprite by half its speed: spd (4, 0) moves it by 2.
		frame = 0;
		super.step();
	}

	public void interpolateSpeed(MatrixStack mv, V2D speed){
		if(frame > 0){
			mv.translated(speed.x() * frame, speed.y() * frame, 0);
		}
	}

	public void music(){
		Audio.playMusic(0, 0, 0.8, "little drumming man.ogg");
	}

	@Override
	public void render(){
		super.render();

		if(!isPaused()){
			frame += 0.5;
		}
	}

	/** @return The requested game fps */
	@Override
	public int getFps(){
		return 60;
	}

	/** @return The requested game sps */
	@Override
	public int getSps(){
		return 30;
	}

	public static V2D unitVectorFromKeyInput(int right, int up, int left, int down){
		final V2D out = V2D.ZERO.clone();
		if(Input.checkKey(right))
			out.add(1, 0);
		if(Input.checkKey(left))
			out.add(-1, 0);
		if(Input.checkKey(up))
			out.add(0, -1);
		if(Input.checkKey(down))
			out.add(0, 1);
		// Opposite keys cancel out, and right plus up gives about (0.707, -0.707). With no keys
		// pressed the zero vector is returned without normalize.
		return out.isZero() ? out : out.normalize();
	}
}
