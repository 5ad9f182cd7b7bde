/*
 * Draws the lava band along the bottom of the playfield. The entity is placed so its top lies one
 * lava-texture height above the bottom edge. render stretches a textured quad from that y to the
 * bottom across the full width. The horizontal texture coordinate runs to width/texture.width, for
 * example 12 for a 32-pixel-wide texture.
 */
package mini.joust;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.TextureLib;

public class Lava extends OwgEntity2D {
	public final Joust joust = Joust.instance(Joust.class);

	public Lava() {
		// Arguments to super are evaluated before the joust field is assigned, so the static
		// instance lookup is called directly here.
		super(new V2D(0, Joust.instance().height() - TextureLib.tex("lava").height), -10, 0);
		texture = TextureLib.tex("lava");
	}

	@Override
	public void render() {
		BogusCore.egl.enableTexture2D(texture, 0);
		BogusCore.egl.setColor(ColorF.WHITE);
		ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
		float tx = (float) joust.width() / texture.width;
		float ty = texture.yMult;
		im.glBegin(false, GL3.GL_TRIANGLE_STRIP, 2, false, 0, 2);
		im.glTexCoord2f(0, 0);
		im.glVertex2f(0, (float) pos.y());
		im.glTexCoord2f(0, ty);
		im.glVertex2f(0, joust.height());
		im.glTexCoord2f(tx, 0);
		im.glVertex2f(joust.width(), (float) pos.y());
		im.glTexCoord2f(tx, ty);
		im.glVertex2f(joust.width(), joust.height());
		im.glEnd();
		// Texturing is switched off again so that later untextured draws are not affected by the
		// lava texture.
		BogusCore.egl.disableTexture();
	}
}
