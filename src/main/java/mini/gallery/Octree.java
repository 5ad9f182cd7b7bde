/*
 * A lazily built octree used to find the leaf cells that an axis-aligned box overlaps. Each node
 * covers a cube centred at origin with half-size radius. consumeLeaves starts at the root, which
 * has depth 1, and goes down into every octant the box reaches, creating child nodes through
 * makeChild on first use; it then hands each node at maxDepth to the task. Subclasses supply the
 * payload that set() returns and the factory for child nodes.
 */
package mini.gallery;

import java.util.function.Consumer;

import owg.util.euclidian.V3D;

public abstract class Octree<T> {
	/**
	 * A set bit in a child index means the negative half on that axis, so index 0 is the +x+y+z
	 * octant and index 7 is the all-negative one.
	 */
	private static final byte	NEG_X = 0x01;
	private static final byte	NEG_Y = 0x02;
	private static final byte	NEG_Z = 0x04;

	@SuppressWarnings("unchecked")
	private final Octree<T>[]	children = new Octree[8];
	private final byte			depth, maxDepth;
	private final V3D			origin;
	private final double		radius;

	public Octree(V3D origin, double radius, byte maxDepth) {
		this(origin, radius, maxDepth, (byte)1);
	}

	protected Octree(V3D origin, double radius, byte maxDepth, byte depth) {
		this.origin = origin;
		this.radius = radius;
		this.maxDepth = maxDepth;
		this.depth = depth;
	}

	protected abstract Octree<T>	makeChild(V3D origin, double radius, byte maxDepth, byte depth);

	/**
	 * Example: origin (0,0,0), radius 8 and mask NEG_X give a child centred at (-4,4,4) with
	 * radius 4.
	 */
	private Octree<T>	child(byte mask) {
		if (children[mask] == null)
			return children[mask] = makeChild(origin
					.clone()
					.add((mask & NEG_X) != 0 ? V3D.NEG_X : V3D.X, radius/2D)
					.add((mask & NEG_Y) != 0 ? V3D.NEG_Y : V3D.Y, radius/2D)
					.add((mask & NEG_Z) != 0 ? V3D.NEG_Z : V3D.Z, radius/2D),
				radius/2D,
				maxDepth,
				(byte)(depth+1));
		else
			return children[mask];
	}

	public final void	consumeLeaves(AABB3D box, Consumer<Octree<T>> task) {
		if (depth == maxDepth) {
			task.accept(this);
			return;
		}

		// The comparisons are inclusive, so a box that touches or crosses a splitting plane is
		// passed to both sides, and it can reach all eight children at one level.
		if (box.getMinX() <= origin.x() && box.getMinY() <= origin.y() && box.getMinZ() <= origin.z())
			child((byte)(NEG_X|NEG_Y|NEG_Z)).consumeLeaves(box, task);
		if (box.getMinX() <= origin.x() && box.getMinY() <= origin.y() && box.getMaxZ() >= origin.z())
			child((byte)(NEG_X|NEG_Y)).consumeLeaves(box, task);
		if (box.getMinX() <= origin.x() && box.getMaxY() >= origin.y() && box.getMinZ() <= origin.z())
			child((byte)(NEG_X|NEG_Z)).consumeLeaves(box, task);
		if (box.getMinX() <= origin.x() && box.getMaxY() >= origin.y() && box.getMaxZ() >= origin.z())
			child(NEG_X).consumeLeaves(box, task);

		if (box.getMaxX() >= origin.x() && box.getMinY() <= origin.y() && box.getMinZ() <= origin.z())
			child((byte)(NEG_Y|NEG_Z)).consumeLeaves(box, task);
		if (box.getMaxX() >= origin.x() && box.getMinY() <= origin.y() && box.getMaxZ() >= origin.z())
			child(NEG_Y).consumeLeaves(box, task);
		if (box.getMaxX() >= origin.x() && box.getMaxY() >= origin.y() && box.getMinZ() <= origin.z())
			child(NEG_Z).consumeLeaves(box, task);
		if (box.getMaxX() >= origin.x() && box.getMaxY() >= origin.y() && box.getMaxZ() >= origin.z())
			child((byte)0).consumeLeaves(box, task);
	}

	public abstract T set();
}
