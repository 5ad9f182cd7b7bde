/*
 * Partitions a plane into a lazily built tree of quadrants, where each node holds a value of type
 * T returned by set(). A node is created only when child is called, and a consumeLeaves traversal
 * calls it, so a query builds every node on the path to each leaf it touches. Each child takes the
 * half of its parent's bounds on one side of the parent's origin. Subclasses supply the node type
 * through makeChild.
 */
package mini.bossmulti;

import java.util.function.Consumer;

import owg.util.euclidian.V2D;

/** Quadtree partitioning has these properties:
 * <ul>
 * <li>The root has depth of 1.
 * <li>The last layer is layer maxdepth, and subdividing it further is illegal.
 * <li>Leaves are all at the last layer.
 * </ul> */
public abstract class Quadtree<T> implements AABB2D {
	/**
	 * These are mask bits. NEG_X picks the half below the parent's origin on x and NEG_Y the half
	 * below on y, so masks 0 to 3 index the four children.
	 */
	protected static final byte NEG_X=1, NEG_Y=2;
	private final Quadtree<T>[] children=new Quadtree[4];
	protected final byte depth, maxDepth;
	final V2D origin;final double width, height;
	private final double minX, minY, maxX, maxY;
	/**
	 * The root has depth 1, and its bounds are the constants below rather than values derived from
	 * width and height.
	 */
	public Quadtree(V2D origin, double width, double height, byte maxDepth) {
		this.origin=origin;
		this.width=width;
		this.height=height;
		this.maxDepth=maxDepth;
		depth=1;
		minX=Double.MIN_VALUE;
		minY=Double.MIN_VALUE;
		maxX=Double.MAX_VALUE;
		maxY=Double.MAX_VALUE;
	}
	
	/**
	 * Divides the root width by two to the power of maxDepth, so a width of 64 with a maxDepth of
	 * 3 gives 8.
	 */
	public double getLeafWidth() {
		return width/Math.pow(2, maxDepth);
	}
	
	public double getLeafHeight() {
		return height/Math.pow(2, maxDepth);
	}
	
	/**
	 * Takes mama's minimum up to mama's origin when the mask bit is set, and mama's origin up to
	 * mama's maximum otherwise.
	 */
	protected Quadtree(V2D origin, double width, double height, byte maxDepth, //
			byte depth, Quadtree<T> mama, byte mask) {
		this.origin=origin;
		this.width=width;
		this.height=height;
		this.maxDepth=maxDepth;
		this.depth=depth;
		if((mask&NEG_X)!=0) {
			minX=mama.minX;
			maxX=mama.origin.x();
		}else {
			minX=mama.origin.x();
			maxX=mama.maxX;
		}
		if((mask&NEG_Y)!=0) {
			minY=mama.minY;
			maxY=mama.origin.y();
		}else {
			minY=mama.origin.y();
			maxY=mama.maxY;
		}
	}
	protected abstract Quadtree<T> makeChild(V2D origin, double width, double height, byte maxDepth, //
			byte depth, Quadtree<T> mama, byte mask);
	
	/**
	 * Creates and caches the child on first request. Its origin is this origin moved by width/2
	 * and height/2 toward the masked side, and its size is halved. For example, origin (0,0) with
	 * size 64 by 32 and mask 3 gives (-32,-16) with size 32 by 16.
	 */
	protected Quadtree<T> child(byte mask) {
		if(children[mask]==null) return children[mask]=makeChild(origin.clone()
				.add((mask&NEG_X)!=0?V2D.NEG_X:V2D.X, width/2)
				.add((mask&NEG_Y)!=0?V2D.NEG_Y:V2D.Y, height/2),
				width/2, height/2, maxDepth, (byte)(depth+1), this, mask);
		return children[mask];
	}
	
	public final void print() {
		System.out.println("--------------");
		System.out.println("Quadtree:");
		int leaves=print2(0);
		System.out.println("--------------");
		System.out.println("Leaves: "+leaves);
		System.out.println("--------------");
	}
	
	/**
	 * Prints the nodes in pre-order and returns the number of nodes visited below the root, since
	 * c grows by one for each child entered.
	 */
	private int print2(int c) {
		System.out.println(set());
		if(children[0]!=null) c=children[0].print2(c+1);
		if(children[1]!=null) c=children[1].print2(c+1);
		if(children[2]!=null) c=children[2].print2(c+1);
		if(children[3]!=null) c=children[3].print2(c+1);
		return c;
	}
	
	/** Visits each leaf that overlaps this geometry exactly once, guarenteed in a predictable order. */
	public final void consumeLeaves(AABB2D geom, Consumer<Quadtree<T>> task) {
		// A node at maxDepth is handed to the task. Otherwise the quadrants the geometry reaches
		// are visited in the order 3, 1, 2, 0. The inclusive comparisons send geometry lying on
		// the origin line into both neighbours.
		if(depth==maxDepth) {
			task.accept(this);
		}else{
			if(geom.getMinX()<=origin.x()&&geom.getMinY()<=origin.y()) child((byte)3).consumeLeaves(geom, task);
			if(geom.getMinX()<=origin.x()&&geom.getMaxY()>=origin.y()) child((byte)1).consumeLeaves(geom, task);
			if(geom.getMaxX()>=origin.x()&&geom.getMinY()<=origin.y()) child((byte)2).consumeLeaves(geom, task);
			if(geom.getMaxX()>=origin.x()&&geom.getMaxY()>=origin.y()) child((byte)0).consumeLeaves(geom, task);
		}
	}
	
	/** Visits each leaf that overlaps this geometry exactly once, guarenteed in a predictable order.
	 * @param abortPointer A boolean pointer of size 1 needed for no allocation traversal. Task sets element 0 to true to
	 *     abort. */
	public final boolean consumeLeaves(AABB2D geom, Consumer<Quadtree<T>> task, boolean[] abortPointer) {
		// Returns at once if a task has set the flag. Any child returning true unwinds the whole
		// recursion before later quadrants are visited.
		if(abortPointer[0]) return true;
		if(depth==maxDepth) {
			task.accept(this);
		}else{
			if(geom.getMinX()<=origin.x()&&geom.getMinY()<=origin.y()&&child((byte)3).consumeLeaves(geom, task, abortPointer))
				return true;
			if(geom.getMinX()<=origin.x()&&geom.getMaxY()>=origin.y()&&child((byte)1).consumeLeaves(geom, task, abortPointer))
				return true;
			if(geom.getMaxX()>=origin.x()&&geom.getMinY()<=origin.y()&&child((byte)2).consumeLeaves(geom, task, abortPointer))
				return true;
			if(geom.getMaxX()>=origin.x()&&geom.getMaxY()>=origin.y()&&child((byte)0).consumeLeaves(geom, task, abortPointer))
				return true;
		}
		return abortPointer[0];
	}
	
	public abstract T set();
	@Override public double getMinX(){return minX;}@Override public double getMaxX(){return maxX;}
	@Override public double getMinY(){return minY;}@Override public double getMaxY(){return maxY;}
}
