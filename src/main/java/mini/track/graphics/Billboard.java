/*
 * Keeps a rotation matrix that turns geometry toward the player's track camera and multiplies it
 * onto a caller's matrix stack, recomputing it at most once per track step.
 */
package mini.track.graphics;

import mini.track.Track;
import mini.track.Truck;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;

public final class Billboard {

	public static void apply(final MatrixStack matrixStack) {
		update();
		matrixStack.mult(matrix.getArray());
	}

	private static final MatrixStack matrix = new MatrixStack(1, "Billboard matrix");
	/**
	 * The value -1 matches no step, so the first call computes the matrix. When there is no player
	 * the step is not recorded, so the old matrix is kept and recomputation is tried again on the
	 * next call.
	 */
	private static long lastUpdatedStep = -1;

	private static void update() {
		if (Track.track().currentStep == lastUpdatedStep) {
			return; // Already computed.
		}

		final Truck player = Track.track().player;
		if (player == null) {
			return;
		}

		final V3D trackCameraPos = player.trackCamera.getV3DPos();
		final V3D trackCameraCenter = player.trackCamera.getV3DCenter();

		matrix.identity();
		matrix.rotated(1.5707963705062866 + Calc.dir(trackCameraCenter.x(), trackCameraCenter.y(), trackCameraPos.x(), trackCameraPos.y()), 0, 0, -1);
		matrix.rotated(1.5707963705062866 + Calc.dir(0, trackCameraCenter.z(), Calc.dist(trackCameraCenter.x(), trackCameraCenter.y(), trackCameraPos.x(), trackCameraPos.y()), trackCameraPos.z()), -1, 0, 0);

		lastUpdatedStep = Track.track().currentStep;
	}

	private Billboard() {
	}
}
