/*
 * An Entity that meets the BackDropper contract while drawing nothing in its render, backdrop or
 * front passes.
 */
package mini.ads;

import fenlanix.deprecated.Entity;

import mini.breakout.Camera3D;

public class NullDropper extends Entity implements BackDropper {
	public NullDropper() {
		super(0, 0);
	}

	@Override
	public void render() {
		
	}

	@Override
	public void backDrop(Camera3D cam) {
		
	}

	@Override
	public void inFront() {
		
	}

}
