/*
 * Per-model working data: an axis-aligned bounding box widened by minmax, one normal slot and one
 * flag per face, an octree, and tangent lists keyed by vertex pairs.
 */
package mini.gallery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import owg.util.data.UnorderedPair;
import owg.util.euclidian.V3F;

public class ProcessedModel {
	/**
	 * Bounds start inverted so the first vector sets both ends; if no vectors are given, each min
	 * stays above its max.
	 */
	public float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE, zMin = Float.MAX_VALUE, zMax = -Float.MAX_VALUE;
	
	public void minmax(final V3F... vectors) {
		for (final V3F v : vectors) {
			xMin = Math.min(v.x(), xMin);
			xMax = Math.max(v.x(), xMax);
			yMin = Math.min(v.y(), yMin);
			yMax = Math.max(v.y(), yMax);
			zMin = Math.min(v.z(), zMin);
			zMax = Math.max(v.z(), zMax);
		}
	}
	
	public IntListOctree octree;
	
	public final ArrayList<V3F> normals;
	public final ArrayList<Boolean> checklist;
	
	public final HashMap<UnorderedPair<V3F>, ArrayList<V3F>> edgeTangents = new HashMap<>();
	
	/**
	 * Both lists are padded to faces entries, normals with null and flags with false, so callers
	 * can set by face index without adding first.
	 */
	ProcessedModel(final int faces) {
		normals = new ArrayList<>();
		Collections.addAll(normals, new V3F[faces]);
		
		checklist = new ArrayList<>();
		final Boolean[] flags = new Boolean[faces];
		Arrays.fill(flags, Boolean.FALSE);
		Collections.addAll(checklist, flags);
	}
}
