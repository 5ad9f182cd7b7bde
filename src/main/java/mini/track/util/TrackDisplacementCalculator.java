/*
 * Computes the track surface height at a point from the current Track's placed heightmaps and
 * buttons, and builds vertices lifted to that height.
 */
package mini.track.util;

import mini.track.Track;
import mini.track.placeable.PlaceableButton;
import mini.track.placeable.PlaceableHeightmap;

import owg.util.Calc;
import owg.util.opengl.models.VertexF;

public final class TrackDisplacementCalculator {

	public static float getZ(final float x, final float y) {
		final Float heightmapDisplacement = getHeightmapDisplacement(x, y);
		// Outside every heightmap the height is 0, and buttons are ignored.
		if (heightmapDisplacement == null)
			return 0F;
		return heightmapDisplacement + getButtonDisplacement(x, y);
	}

	private static float getButtonDisplacement(float x, float y) {
		// The first button returned whose centre is strictly within its radius adds radius ×
		// 0.075, so radius 20 adds 1.5. Overlapping buttons do not add up.
		for (final PlaceableButton button : Track.track().list().getInstances(PlaceableButton.class))
			if (Calc.dist(x, y, button.pos.x(), button.pos.y()) < button.radius)
				return button.radius * .075f;

		return 0;
	}

	private static Float getHeightmapDisplacement(final float x, final float y) {
		Float maxDisplacement = null;
		for (final PlaceableHeightmap heightmap : Track.track().list().getInstances(PlaceableHeightmap.class)) {
			final Float displacement = DisplacementCalculator.getDisplacementAt(heightmap, x, y);
			if (displacement == null)
				continue;

			// Where several heightmaps cover the point, the highest displacement wins.
			maxDisplacement = maxDisplacement == null ? displacement :
					Math.max(maxDisplacement, displacement);
		}
		return maxDisplacement;
	}

	public static VertexF displacedVertex(float x, float y, float zBase, float uv0, float uv1) {
		// Adds a fixed 0.1 lift above the surface. Only position and texture coordinates are set.
		return new VertexF(
				new float[] { x, y, zBase + getZ(x, y) + .1f },
				null,
				null,
				new float[] { uv0, uv1 },
				null);
	}

	private TrackDisplacementCalculator() { }
}
