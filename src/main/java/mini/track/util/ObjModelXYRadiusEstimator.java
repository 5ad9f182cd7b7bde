package mini.track.util;

import java.util.HashMap;
import java.util.Map;

import owg.util.Calc;
import owg.util.euclidian.V2F;
import owg.util.opengl.ObjModel;

public final class ObjModelXYRadiusEstimator {

	/**
	 * Estimates the model's radius in the XY plane as the largest XY distance of its vertices
	 * from the origin. Results are cached per model until {@link #free()} is called.
	 */
	public static float estimateXYRadius(ObjModel objModel) {

		if (objModel == null) {
			return 0;
		}

		// The cache keys on the model object and holds every model until free() is called.
		Float previousEstimation = estimatedXYRadii.get(objModel);
		if (previousEstimation != null) {
			return previousEstimation;
		}

		float maximumDistance = 0;

		final float[] vertices = objModel.getVertices();

		// Starts at 3, so the first vertex is never measured. The max is taken on squared lengths
		// and a single square root is applied at the end.
		for (int i = 3; i < vertices.length; i += 3) {
			maximumDistance = Calc.max(
					maximumDistance,
					workingVector.set(vertices[i], vertices[i + 1]).sqLen());
		}

		maximumDistance = Calc.sqrt(maximumDistance);

		estimatedXYRadii.put(objModel, maximumDistance);

		return maximumDistance;
	}

	private static final V2F workingVector = new V2F();
	private static final Map<ObjModel, Float> estimatedXYRadii = new HashMap<>();

	public static void free() {
		estimatedXYRadii.clear();
	}

	private ObjModelXYRadiusEstimator() { }

}
