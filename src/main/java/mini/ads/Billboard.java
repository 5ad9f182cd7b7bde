/*
 * Draws the billboard model, then lays a sprite on its panel: it moves to the panel center,
 * rotates about X and scales so any texture covers 16 by 9 units.
 */
package mini.ads;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

public class Billboard {

	private static final float WIDTH = 16f, HEIGHT = 9f;
	private static final V3F CENTER = new V3F(0f, 0.75381f, 10.01603f);
	
	public static void render(final Sprite s) {
		
		Ads.me.BILLBOARD.render();
		
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(CENTER.x(), CENTER.y(), CENTER.z());
		BogusCore.egl.modelviewMatrix().rotatef(-(float)(Math.PI/2), 1, 0, 0);
		// Example: a 1600x900 texture is scaled by .01 on both axes.
		s.render(0, 0, 0, WIDTH / (float)s.texture.width, HEIGHT / (float)s.texture.height, 0, ColorF.WHITE);
		BogusCore.egl.modelviewMatrix().pop();
		
	}
	
}
