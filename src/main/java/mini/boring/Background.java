/*
 * Entity in the running Boring instance's list whose rendering hands off to Boring.back(), which
 * sets up the 3D view and draws the ground. It needs Boring.me to be set before construction.
 */
package mini.boring;

import owg.util.editor2d.EntityBase;

public class Background extends EntityBase {

	public Background() {
		super(Boring.me.list, 1000);
	}

	@Override
	public void beginStep() {}

	@Override
	public void step() {}

	@Override
	public void endStep() {}

	@Override
	public void render() {
		Boring.me.back();
	}

}
