/*
 * Draws a triangle strip along the Bezier path from start via control to end, pairing left and
 * right edge points, each jittered by Boiler.boil.
 */
package mini.track.graphics;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import fenlanix.util.AsdEnvelope;

import mini.track.Track;
import mini.track.util.BezierStripPath;
import mini.track.util.Boiler;

import owg.util.Calc;
import owg.util.euclidian.V2F;
import owg.util.opengl.ImmediateModeWrapper;

public final class BoiledTail {

	public static void draw(final V2F start, final V2F control, final V2F end, final float maxWidth, final int complexity) {
		final ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
		im.glBegin(false, GL.GL_TRIANGLE_STRIP, 2, false, 0, 0);
		float i = 0;
		for (final BezierStripPath.VectorPair vectorPair : BezierStripPath.getPathVectors(start, control, end, maxWidth, AsdEnvelope.UnitFunction.LINEAR, complexity)) {
			Boiler.boil(vectorPair.left, (Track.track().sixtystage / 4 * 0.10f) + i, 1);
			// The right edge uses a slower time phase (sixtystage / 5) and subtracts i, so the two
			// edges wobble out of step with each other.
			Boiler.boil(vectorPair.right, (Track.track().sixtystage / 5 * 0.10f) - i, 1);
			im.glVertex2f(vectorPair.left.x(), vectorPair.left.y());
			im.glVertex2f(vectorPair.right.x(), vectorPair.right.y());
			// The phase step depends on the sine of i, so it is uneven along the strip; the first
			// step is 0.7, since i starts at 0.
			i += 0.7 + Calc.fastSin(i);
		}
		im.glEnd();
	}

	private BoiledTail() {
	}

}
