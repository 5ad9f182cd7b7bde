/*
 * Sign drawn with the "boringText" texture as a 128 by 32 quad at its location. Its position
 * drifts randomly each step and its angle jitters each frame.
 */
package mini.boring;

import bogus.core.BogusCore;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.V2D;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class BoringSign extends EntityBase {
	V2D location;
	Tex texture;

	public BoringSign(V2D location) {
		super(Boring.me.list, 0);
		texture = TextureLib.tex("boringText");
		this.location = location;
	}

	@Override
	public void beginStep() {}

	@Override
	public void step() {
		// Cubing a value between -0.5 and 0.5 keeps most steps tiny: 0.3 becomes 0.027, times 4 is
		// 0.108, and no step goes beyond 0.5.
		location.p[0] += Math.pow(Math.random() - 0.5, 3) * 4;
		location.p[1] += Math.pow(Math.random() - 0.5, 3) * 4;
	}

	@Override
	public void endStep() {}

	@Override
	public void render() {
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.enableTexture2D(texture, 0);
		BogusCore.egl.modelviewMatrix().translated(location.x(), location.y(), 0);
		BogusCore.egl.modelviewMatrix().scalef(128, -32, 1);
		// The angle is π scaled by at most 0.125 × 0.04 = 0.5% either way; with the negative y
		// scale and the mirrored texture matrix, this sets how the text faces.
		BogusCore.egl.modelviewMatrix().rotatef(3.1415927f * (1 + (float) Math.pow(Calc.random() - .5f, 3) * .04f), 0, 0, -1);
		BogusCore.egl.textureMatrix().scalef(-1, 1, 1);
		BogusCore.egl.unitSquare.render();
		// The texture matrix is not pushed, so the second flip undoes the first and later draws
		// see it unchanged.
		BogusCore.egl.textureMatrix().scalef(-1, 1, 1);
		BogusCore.egl.modelviewMatrix().pop();
	}

}
