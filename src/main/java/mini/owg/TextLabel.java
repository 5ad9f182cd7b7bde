/*
 * Text entity drawn with a GLFont at its position, scale and rotation, with optional strikethrough
 * bars. It uses two alarm slots: slot 0 toggles visibility each time it expires, which makes the
 * label flash, and slot 1 destroys it. spin is added to the angle every step. render saves and
 * restores the font color producer and blend mode it changes.
 */
package mini.owg;

import bogus.core.BogusCore;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.GLFont;

public class TextLabel extends OwgEntity2D {

	public double spin;

	public TextLabel(V2D pos, int depth, GLFont font, Compass orientation, String text) {
		super(pos, depth, 2);
		// A null color leaves the font's current color alone when rendering.
		color = null;
		this.font = font;
		this.orientation = orientation;
		this.text = text;
	}

	short flashTime;

	@Override
	public void step() {
		super.step();
		// The angle stays wrapped to one full turn, 2π.
		angle = Calc.cyclic(angle + spin, 2 * Math.PI);
	}

	public void flash(int ttime) {
		// The period is kept so each expiry can re-arm slot 0. flash(10) toggles visibility every
		// 10 steps, while flash(0) never fires.
		flashTime = (short) ttime;
		alarm[0] = flashTime;
	}

	public void noFlash() {
		setVisible(true);
		// Forces the label visible, since flashing may have stopped it while hidden.
		alarm[0] = 0;
	}

	public void destroyIn(int steps) {
		// A count of 0 leaves slot 1 inactive, so the label is not destroyed.
		alarm[1] = (short) steps;
	}

	@Override
	protected void alarmTriggered(int index) {
		if (index == 0) {
			setVisible(!isVisible());
			alarm[0] = flashTime;
		}
		if (index == 1) {
			destroy();
		}
	}

	public GLFont font;
	public String text;
	public boolean strikethrough;

	@Override
	public void render() {
		GLFont.ColorProducer restoreCP=null;
		if (color != null) {
			restoreCP = font.getColorProducer();
			font.setColor(color);
		}
		BlendMode restoreBM=null;
		if(bm != null) {
			restoreBM = BogusCore.egl.getBlendMode();
			BogusCore.egl.setBlendMode(bm);
		}
		BogusCore.egl.disableTexture();
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix()
				.translatef((float) pos.x(), (float) pos.y(), 0.0f);
		// Scale is applied before rotation here, the reverse of drawTexture.
		BogusCore.egl.modelviewMatrix().scalef((xScale), (yScale), 1);
		BogusCore.egl.modelviewMatrix().rotated(angle, 0.0, 0.0, -1.0);
		font.render(BogusCore.egl, text, 0, 0, orientation);
		if (strikethrough) {
			// Strikethrough uses color when set, otherwise the current colour.
			if (color != null) {
				BogusCore.egl.setColor(color);
			}
			// The limit of -1 keeps trailing empty lines, so a text ending in a newline still gets
			// a bar for its last blank line.
			String[] lines = text.split("\n", -1);
			float h = font.getLineHeight();
			float sp = font.getLineSeparation();
			float hh = (lines.length * font.getLineHeight());
			for (int i = 0; i < lines.length; i++) {
				float w = font.getLineWidth(lines[i]);
				// Bars are offset by the orientation fractions, like the text, and stacked one
				// line apart. Each is at least 1 unit thick.
				BogusCore.egl.nwSquare.render(
						new V3D(-orientation.dx * w, -orientation.dy * hh + (i + 0.667 - 1 / 32.0) * (h / sp), 1),
						w, Math.max(1, (h / sp) / 16), 1.0);
			}
		}
		BogusCore.egl.modelviewMatrix().pop();
		if (restoreBM != null) {
			BogusCore.egl.setBlendMode(restoreBM);
		}
		if (restoreCP != null) {
			// The producer is restored only if the color was overridden above.
			font.setColorProducer(restoreCP);
		}
	}
}
