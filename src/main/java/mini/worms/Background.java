/*
 * Backdrop entity kept at depth 10000 with no per-step behaviour; drawing is handed to
 * Worms.me.background().
 */
package mini.worms;

import fenlanix.deprecated.Entity;

public class Background extends Entity {

	public Background() {
		super(0d, 0d);
		setDepth(10000);
	}
	
	@Override
	public void step() {
		
	}

	@Override
	public void render() {
		Worms.me.background();
	}

}
