/*
 * Pairs one vertex position with the indices of all vertices that share it.
 */
package mini.bossmulti;

import owg.util.euclidian.V3F;

public class IdenticalVertices {
	public final V3F vertex;
	public final int[] vertices;
	public IdenticalVertices(V3F vertex, int[] vertices) {
		this.vertex = vertex;
		this.vertices = vertices;
	}
}
