/*
 * Waters the plant on request. The water method starts a timed run, each step of the run adds
 * water, and alarm 0 ends it. If the plant was below .9 when the run began, water is capped at 1.
 * Otherwise it is left uncapped and the phone is told once per run.
 */
package mini.peach;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Bogus extends Entity implements Placeable2D, Scaleable2D,
	Rotateable2D {
	private boolean watering = false;
	private boolean assed = false;
	private double initialValue =0;

	public Bogus(V2D pos, float scale) {
		super(pos.x(), pos.y(), 1);
		sprite = new Sprite("bogus");
		mask = new Mask(sprite);
		xscale = scale;
		yscale = scale;
		Peach.me.bogus = this;
		setDepth(-2);
	}
	public void water(int length){
		// Recorded so that the overwater decision uses the level at the start of the run, not the
		// rising level.
		initialValue = Peach.me.plant.water;
		watering = true;
		Sound.playPitched("water", .005);
		// With the can's 120-step run, 120 × .0025 adds .3 water, so a plant at .8 reaches the cap
		// of 1 after 80 steps.
		alarm[0] = length;
		
	}
	public void alarmEvent(int i){
		if(i ==0){
			watering = false;
			assed = false;
		}
	}
	public void step() {
		if(watering){
			Peach.me.plant.water +=.0025;
			if(initialValue < .9 && Peach.me.plant.water > 1){
				Peach.me.plant.water = 1;
			}
			if(initialValue >= .9 && !assed){
				assed = true;
				Peach.me.phone.overwater();
			}
		}
		this.alarmStep();
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float newAngle, boolean tentative) {
		angle = newAngle;
	}

	public void setScale(float newXScale, float newYScale, boolean tentative) {
		xscale = newXScale;
		yscale = newYScale;
	}
	public void render(){
		sprite.render(0, x, y, xscale, xscale, angle, ColorF.WHITE);
		int img =1;
		if(watering){
			img=2;
		}
		sprite.render(img, x, y, xscale, xscale, angle, ColorF.WHITE);
	}

	public float getXScale() {
		return xscale;
	}

	public float getYScale() {
		return xscale;
	}

}
