/*
 * Holds lists of normal and tangent vectors for an edge, plus a concavity flag.
 */
package mini.gallery;

import java.util.ArrayList;

import owg.util.euclidian.V3F;

public class EdgeData
{
	ArrayList<V3F> normals = new ArrayList<V3F>();
	ArrayList<V3F> tangents = new ArrayList<V3F>();
	boolean concave = false;
}
