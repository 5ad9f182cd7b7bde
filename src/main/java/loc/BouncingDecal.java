/*
 * A Decal that bobs vertically. Each step advances a Bounce, and render shifts the modelview by
 * its current y inside a push/pop, so the offset never reaches later drawing.
 */
package loc;

import bogus.core.BogusCore;

import mini.mail.Bounce;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public class BouncingDecal extends Decal {
	
	private final Bounce bounce = new Bounce(-12, 4, 60);
	
	public BouncingDecal(V2D pos, String sprite, int depth) {
		super(pos, sprite, depth);
	}
	
	public BouncingDecal(V2D pos, String sprite, String color, int depth) {
		super(pos, sprite, color, depth);
	}
	
	@Override
	public void step() {
		bounce.step();
	}
	
	@Override
	public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(0, bounce.y, 0);
		
		super.render();
		
		mv.pop();
	}
}
