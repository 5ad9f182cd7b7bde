/*
 * A clickable watering can. Clicking it while it is shown hides it and starts a watering run on
 * the registered Bogus, and its own alarm shows it again after the same number of steps.
 */
package mini.peach;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sprite;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Can extends Entity implements Placeable2D, Scaleable2D, Rotateable2D {
	private boolean visible = true;
	
	public Can(V2D pos, float scale){
		super(pos.x(), pos.y(), 1);
		xscale = scale;
		yscale = scale;
		sprite = new Sprite("can");
		mask = new Mask(sprite);
		setDepth(0);
	}
	public void alarmEvent(int i){
		if(i ==0)
			visible =true;
	}
	
	public void step(){
		if(visible && Peach.me.god.clicked(this, 1)){
			visible = false;
			alarm[0] = 120;
			// Needs Peach.me.bogus to be set, which the Bogus constructor does. Passing the alarm
			// value keeps the hidden time equal to the watering length.
			Peach.me.bogus.water(alarm[0]);
		}
		alarmStep();
	}

	public float getAngle(){
		return angle;
	}
	
	public void setAngle(float newAngle, boolean tentative){
		angle  = newAngle;
	}
		
	public void setScale(float newXScale, float newYScale, boolean tentative){
		xscale = newXScale;
		yscale = newYScale;
	}
	
	public void render(){
		if(visible)
			sprite.render(imageSingle, x, y, xscale, xscale, angle, ColorF.WHITE);
	}

	public float getXScale(){
		return xscale;
	}
	
	public float getYScale(){
		return xscale;
	}
}
