/*
 * Emits immediate-mode vertices at zBase plus the track height from
 * TrackDisplacementCalculator.getZ, plus the same 0.1 lift used in
 * TrackDisplacementCalculator.displacedVertex.
 */
package mini.track.util;

import com.jogamp.opengl.GL3;

import owg.util.opengl.ImmediateModeWrapper;

public final class TrackImmediate {

	public static void displacedVertex(ImmediateModeWrapper<GL3> im, float x, float y) {
		displacedVertex(im, x, y, 0F);
	}

	public static void displacedVertex(ImmediateModeWrapper<GL3> im, float x, float y, float zBase) {
		final float displaceZ = TrackDisplacementCalculator.getZ(x, y);
		im.glVertex3f(x, y,zBase + displaceZ + .1f);
	}

	/**
	 * Double coordinates are narrowed to float and use a zBase of 0.
	 */
	public static void displacedVertex(ImmediateModeWrapper<GL3> im, double x, double y) {
		displacedVertex(im, (float) x, (float) y);
	}

	private TrackImmediate() { }
}
