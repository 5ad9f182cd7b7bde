/*
 * Acts as the scene's shared controller: it scrolls the clouds, advances a day clock, spawns bees
 * on a random timer and draws the hand cursor. It also arbitrates clicks. beginStep resets a
 * per-frame flag, and clicked then gives hover to the first entity whose mask contains the mouse.
 * Only that entity can report a press of button 1.
 */
package mini.peach;

import audio.Audio;

import bogus.userInput.Input;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class God extends Entity implements Placeable2D{
	public static final float scale = .2f;
	public static final double add =200;
	private final Sprite arm = new Sprite("godarm");
	private final Sprite cloud = new Sprite("clouds");
	private final Sprite clock = new Sprite("clock");
	private V2D placed;
	public int day = 1;
	public double time=0;
	public int speed =1;
	private double a, b;
	private boolean notYetClicked = true;
	public God(V2D p){
		super(0, 0, 1);
		placed = p;
		cloud.setOrigin(Compass.NORTHWEST);
		sprite = new Sprite("godhand");
		sprite.setOrigin(Compass.SOUTHWEST);
		arm.setOrigin(Compass.SOUTHWEST);
		setDepth(-1000);
		day = 1;
		time =0;
		Peach.me.god = this;
		Audio.playMusic(0, 0, 1, new String[]{"botany.ogg"});
		new Sky();
		new Phone();
		// At 60 steps per second, a new bee wave arrives every 10 to 20 seconds.
		alarm[0] = 600+(int)Calc.random(600);
	}
	public void alarmEvent(int i){
		if(i ==0){
			new Bee();
			alarm[0] = 600+(int)Calc.random(600);
		}
	}
	public void beginStep(){
		imageSingle = 0;
		notYetClicked = true;
	}
	public void endStep(){
		a = Input.mouseX;
		b=Input.mouseY;
	}
	public boolean clicked(Entity e, int image){
		// Whichever entity calls first in a frame wins, so overlapping clickables react in call
		// order. The hand image is set on hover, before the button check.
		if(notYetClicked && e.mask.contains(e, Input.mouseX, Input.mouseY)){
			notYetClicked = false;
			imageSingle = image;
			if(Input.checkFrameButton(1)){
				return true;
			}
		};
		return false;
	}
	public void step(){
		x = (x+.5)%864;
		// At .005 per step, one clock day lasts 4800 steps, which is 80 seconds at 60 steps per
		// second.
		time+=.005;
		if(time >= 24){
			time-=24;
			day++;
		}
		alarmStep();
	}
	public void render(){
		if(!Peach.me.editor.isEditingEnabled()){
			double cloudRepeat = 864;
			cloud.render(0, x, 13);
			cloud.render(0, x-cloudRepeat, 13);
			double xx  = a-25;
			double yy = b+25;
			arm.render(0, xx+add, yy-add, scale, scale, 0, ColorF.WHITE);
			arm.render(0, xx, yy, scale, scale, 0, ColorF.WHITE);
			sprite.render(imageSingle, xx, yy, scale, scale, 0, ColorF.WHITE);
			cloud.render(0, -x, 0);
			cloud.render(0, cloudRepeat-x, 0);
			clock.render(0, 64, 64, scale, scale, 0, ColorF.WHITE);
			clock.render(1, 64, 64, scale, scale, (float)(time%1*Math.PI*-2), ColorF.WHITE);
			clock.render(2, 64, 64, scale, scale, (float)(time%12*Math.PI/-6), ColorF.WHITE);
		}else{
			sprite.render(imageSingle, placed.x(), placed.y(), scale, scale, 0, ColorF.WHITE);
		}
	}
}
