/*
 * Draws the background sprite with its top-left corner at the origin; step does nothing.
 */
package mini.breakout;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import owg.util.euclidian.Compass;

public class Background extends Entity {

	public Background() {
		super(0,0);
		setDepth(100);
		sprite = new Sprite("background");
		sprite.setOrigin(Compass.NORTHWEST);
	}

	@Override
	public void step() {
	
	}
	
	

}
