/*
 * Octree whose nodes each hold an insertion-ordered set. add and remove put an item into, or take
 * it out of, the set of every leaf its box overlaps, so inner nodes' sets stay empty. An item is
 * only fully removed when remove gets the same box extents that were used for add.
 */
package mini.gallery;

import java.util.LinkedHashSet;
import java.util.Set;

import owg.util.euclidian.V3D;

public class OctreeSet<T> extends Octree<Set<T>> {
	public OctreeSet(V3D origin, double radius, byte maxDepth) {
		super(origin, radius, maxDepth);
	}
	protected OctreeSet(V3D origin, double radius, byte maxDepth,
			byte depth) {
		super(origin, radius, maxDepth, depth);
	}

	private final Set<T>	set = new LinkedHashSet<>();

	@Override
	public Set<T> set() {
		return set;
	}

	public void add(AABB3D geom, T t) {
		consumeLeaves(geom, o -> o.set().add(t));
	}

	public void remove(AABB3D geom, T t) {
		consumeLeaves(geom, o -> o.set().remove(t));
	}

	@Override
	protected Octree<Set<T>> makeChild(V3D origin, double radius,
			byte maxDepth, byte depth) {
		return new OctreeSet<>(origin, radius, maxDepth, depth);
	}
}
