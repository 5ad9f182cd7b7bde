/*
 * Permanent entity at depth 10000 with no step logic, whose render only calls Hug.me.back().
 */
package mini.hug;

import fenlanix.deprecated.Entity;

public class Background extends Entity {
	
	public Background() {
		super(0,0);
		setDepth(10000);
		permanent = true;
	}
	
	@Override
	public void step() {}
	
	@Override
	public void render() {
		Hug.me.back();
	}

}
