/*
 * Builds collision data by taking the XY of each vertex referenced by the model's edge indices,
 * transforming it and tracking the min/max bounds. Null input gives null.
 */
package mini.track.util;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ObjModel;

public final class EdgeCollisionDataGenerator {
	
	/**
	 * Returned on every call, so each call overwrites the previous result, except that edgePairs
	 * is a new array each time.
	 */
	private static final EdgeCollisionData temp = new EdgeCollisionData();
	
	public static EdgeCollisionData generateEdgeCollisionData(ObjModel model, MatrixStack transform) {
		
		if (model == null || transform == null) {
			return null;
		}
		
		// Bounds start inverted so that the first point sets both extremes. With no edges they
		// stay inverted.
		temp.minX = Double.MAX_VALUE;
		temp.maxX = -Double.MAX_VALUE;
		temp.minY = Double.MAX_VALUE;
		temp.maxY = -Double.MAX_VALUE;
		
		final float[] v = model.getVertices();
		final int[] e = model.getEdges();
		temp.edgePairs = new V2D[e.length];
		
		for (int i = 0; i < e.length; ++i) {
			
			// Vertices are packed as xyz triples, so index e[i]*3 picks x and the next value picks
			// y. z is dropped before the transform.
			float[] tmp = new float[] { v[e[i] * 3], v[e[i] * 3 + 1] };
			
			transform.transform(tmp);
			
			temp.edgePairs[i] = new V2D(tmp, 0);
			
			temp.minX = Math.min(temp.minX, temp.edgePairs[i].x());
			temp.maxX = Math.max(temp.maxX, temp.edgePairs[i].x());
			temp.minY = Math.min(temp.minY, temp.edgePairs[i].y());
			temp.maxY = Math.max(temp.maxY, temp.edgePairs[i].y());
		}
		
		return temp;
	}
	
	private EdgeCollisionDataGenerator() { }
}
