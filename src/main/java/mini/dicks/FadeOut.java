/*
 * Black overlay covering the camera's view. Its alpha rises from zero to the colour's own alpha
 * over length steps, then holds at that value.
 */
package mini.dicks;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.Camera2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class FadeOut extends OwgEntity2D {

	long time;
	final int length;
	final Camera2D cam;

	public FadeOut(Camera2D cam, int depth, int length) {
		super(new V2D(), depth);
		this.cam = cam;
		this.length = length;
		color = ColorF.BLACK;
	}

	public void step() {
		super.step();
		time++;
	}

	public void render() {
		BogusCore.egl.disableTexture();
		// The ratio is capped at 1; with length 60 and time 30 the overlay uses half the base
		// alpha.
		BogusCore.egl.setColor(color.deriveAlpha(color.getAlpha() * Math.min(1, (float) (time) / length)));
		BogusCore.egl.nwSquare.render(cam.pos, cam.size.x(), cam.size.y(), 1);
	}

}
