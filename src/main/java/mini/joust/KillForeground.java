/*
 * Draws a red flash over the whole playfield that fades out. Each step multiplies the opacity by
 * 0.75, and the entity destroys itself once the opacity drops below 1/256. Starting from 1, that
 * happens on the 20th step, when 0.75^20 is about 0.0032.
 */
package mini.joust;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.ImmediateModeWrapper;

public class KillForeground extends OwgEntity2D implements Ephemeral {
	public final Joust joust = Joust.instance(Joust.class);
	private float alpha = 1;

	public KillForeground() {
		super(new V2D(), -20, 0);
	}

	@Override
	public void step() {
		super.step();
		alpha *= 0.75;
		if (alpha < 1f / 256)
			destroy();
	}

	@Override
	public void render() {
		BogusCore.egl.disableTexture();
		BogusCore.egl.setColor(ColorF.RED.deriveAlpha(alpha));
		ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
		// Four vertices in a triangle strip cover the full width by height rectangle.
		im.glBegin(false, GL3.GL_TRIANGLE_STRIP, 2, false, 0, 2);
		im.glVertex2f(0, 0);
		im.glVertex2f(0, joust.height());
		im.glVertex2f(joust.width(), 0);
		im.glVertex2f(joust.width(), joust.height());
		im.glEnd();
	}
}
