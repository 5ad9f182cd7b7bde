/*
 * Entity whose render draws the game's backdrop each frame.
 */
package mini.ads;

import fenlanix.deprecated.Entity;

public class BackDrop extends Entity {

	public BackDrop() {
		super(0, 0);
		this.setDepth(10000);
	}
	
	@Override
	public void step() {		
		
	}
	
	@Override
	public void render() {
		Ads.me.backDrop();
	}
	
}
