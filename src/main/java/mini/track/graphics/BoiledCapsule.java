/*
 * Draws a filled capsule as a triangle fan from the origin through about 50 rim points. Each point
 * is jittered by Boiler.boil with a phase from the track's sixtystage counter plus the point's
 * position along the path, so the outline wobbles over time.
 */
package mini.track.graphics;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import mini.track.Track;
import mini.track.util.Boiler;
import mini.track.util.CapsulePath;

import owg.util.euclidian.V2F;
import owg.util.opengl.ImmediateModeWrapper;

public final class BoiledCapsule {

	public static void draw(final float width, final float height, final float buttWidth, float scale) {
		final ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
		im.glBegin(false, GL.GL_TRIANGLE_FAN, 2, false, 0, 0);

		im.glVertex2f(0, 0);

		final V2F first = new V2F();

		for (float i = 0; i < 1; i += 0.02f) {
			final V2F v = CapsulePath.getPathVector(width / 2 * scale, height / 2 * scale, buttWidth * scale, i);
			Boiler.boil(v, (Track.track().sixtystage / 4 * 0.10f) + i, 1);

			// The first nonzero rim point is kept and repeated after the loop to close the fan.
			if (first.isZero()) {
				first.set(v);
			}
			im.glVertex2f(v.x(), v.y());
		}

		im.glVertex2f(first.x(), first.y());
		im.glEnd();
	}

	private BoiledCapsule() {
	}

}
