/*
 * Draws a plank cut to a shape in two passes. The first pass writes 1 into the stencil wherever
 * the shape texture passes the 0.5 alpha test, with colour writes off. The second pass draws the
 * chosen plank subimage only where the stencil is 1, or 0 when invert is set. ty0 and ty1 choose
 * the vertical band of both textures that is drawn. The entity destroys itself once it is more
 * than 256 units off screen horizontally or 128 vertically.
 */
package mini.dicks;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Kapp extends OwgEntity2D {

	final int plank;
	final boolean invert;

	public Kapp(V2D pos, Tex t, int plank, boolean invert) {
		super(pos, 1, 8);
		texture = t;
		orientation = Compass.CENTER;
		this.plank = plank;
		this.invert = invert;
	}

	/**
	 * Fractions of the texture height; 0.25 and 0.75 draw a 128-high band starting 64 units above
	 * pos.
	 */
	float ty0 = 0;
	float ty1 = 1;

	public void step() {
		super.step();
		if (pos.p[0] < -256 || pos.p[1] < -128 || pos.p[0] >= Dicks.instance().width() + 256 || pos.p[1] >= Dicks.instance().height() + 128)
			destroy();
	}

	public void render() {
		BogusCore.egl.setColor(ColorF.WHITE);

		// Write the cut shape into the stencil buffer (519 = GL_ALWAYS, 7680 = GL_KEEP, 7681 = GL_REPLACE)
		BogusCore.egl.clearStencil(0);
		// Colour writes are off so the shape pass only changes the stencil.
		BogusCore.egl.setColorMask(false, false, false, false);
		BogusCore.egl.setStencilTestEnabled(true);
		BogusCore.egl.setStencilFunc(519, 1, 255);
		BogusCore.egl.setStencilOp(7680, 7680, 7681);

		BogusCore.egl.setAlphaTestEnabled(true);
		// Pixels below half alpha are discarded and never reach the stencil; the test stays on for
		// the plank pass too.
		BogusCore.egl.setAlphaTestThreshold(.5f);
		BogusCore.egl.enableTexture2D(texture, 0);
		BogusCore.egl.textureMatrix().push();
		// The texture matrix maps the quad's 0 to 1 range onto ty0 to ty1, matching the band
		// height passed to render.
		BogusCore.egl.textureMatrix().translatef(0, ty0, 0);
		BogusCore.egl.textureMatrix().scalef(1, ty1 - ty0, 1);

		BogusCore.egl.nwSquare.render(pos.clone().add(-256, (ty0 - .5) * 256), 512, ((ty1 - ty0) * 256), 1);

		// Draw the plank where the stencil matches (514 = GL_EQUAL)
		BogusCore.egl.setColorMask(true, true, true, true);
		BogusCore.egl.setStencilFunc(514, invert ? 0 : 1, 255);
		BogusCore.egl.setStencilOp(7680, 7680, 7680);
		Tex t = TextureLib.tex("plank");
		// plank selects the subimage of the shared plank texture.
		BogusCore.egl.enableTexture2D(t, plank);
		BogusCore.egl.nwSquare.render(pos.clone().add(-256, (ty0 - .5) * 256), 512, ((ty1 - ty0) * 256), 1);

		// Texture matrix, alpha test and stencil test are restored so later draws are not clipped
		// by this shape.
		BogusCore.egl.textureMatrix().pop();
		BogusCore.egl.setAlphaTestEnabled(false);
		BogusCore.egl.setStencilTestEnabled(false);
	}
}
