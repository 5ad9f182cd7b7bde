package mini.track.util;

import mini.track.Track;
import mini.track.TrackCamera;

import owg.util.euclidian.V3F;

public final class OnScreenTester {
	
	/**
	 * Tests if an axis-aligned box is on-screen by testing if each corner's screen-projection,
	 * even found in the NDC plane even if not within bounds, intersects the screen.
	 */
	public static boolean isOnScreen(double minX, double minY, double maxX, double maxY) {
		return isOnScreen((float)minX, (float)minY, (float)maxX, (float)maxY);
	}
	
	/**
	 * Tests if an axis-aligned box is on-screen by testing if each corner's screen-projection,
	 * even found in the NDC plane even if not within bounds, intersects the screen.
	 */
	public static boolean isOnScreen(float minX, float minY, float maxX, float maxY) {
		// With no player there is no camera, so everything counts as visible.
		if (Track.track().player == null) {
			return true;
		}
		
		byte behindCount = 0;
		
		TrackCamera trackCamera = Track.track().player.trackCamera;
		
		V3F temp = trackCamera.getProjectedNdcScreenVector(minX, minY, 0);
		float nxnyNdX = temp.x();
		// A corner counts as off-screen when its depth lies outside 0.75..1 or its x is far
		// outside NDC. The depth window keeps points behind the camera from appearing visible.
		if (temp.z() > 1 || temp.z() < 0.75f || Math.abs(temp.x()) > 16) {
			++behindCount;
		}
		
		temp = trackCamera.getProjectedNdcScreenVector(maxX, minY, 0);
		float pxnyNdX = temp.x();
		if (temp.z() > 1 || temp.z() < 0.75f || Math.abs(temp.x()) > 16) {
			++behindCount;
		}
		
		temp = trackCamera.getProjectedNdcScreenVector(maxX, maxY, 0);
		float pxpyNdX = temp.x();
		if (temp.z() > 1 || temp.z() < 0.75f || Math.abs(temp.x()) > 16) {
			++behindCount;
		}
		
		temp = trackCamera.getProjectedNdcScreenVector(minX, maxY, 0);
		float nxpyNdX = temp.x();
		if (temp.z() > 1 || temp.z() < 0.75f || Math.abs(temp.x()) > 16) {
			++behindCount;
		}
		
		// The box is culled only when all four corners fail.
		if (behindCount >= 4) {
			return false;
		}
		
		// Only x is checked, so a box above or below the screen is still reported as on-screen.
		if (	 intersectsWithNdcLine(nxnyNdX, pxnyNdX)
				|| intersectsWithNdcLine(pxnyNdX, pxpyNdX)
				|| intersectsWithNdcLine(pxpyNdX, nxpyNdX)
				|| intersectsWithNdcLine(nxpyNdX, nxnyNdX)
				) {
			return true;
		}
		else {
			return false;
		}
	}

	
	private static boolean intersectsWithNdcLine(float x0, float x1) {
		// Passes when the span from x0 to x1, taken in either order, overlaps the range -1..1.
		if (		(x0 <= 1 && x1 >= -1)
				|| 	(x1 <= 1 && x0 >= -1)
		)
		{
			return true;
		}
		
		return false;
	}
		
	private OnScreenTester() { }
}
