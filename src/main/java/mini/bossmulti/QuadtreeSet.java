/*
 * Keeps items in insertion-ordered sets at the leaves of a Quadtree. add and remove pass the
 * item's box to consumeLeaves, so an item spanning several leaves sits in each of them.
 */
package mini.bossmulti;

import java.util.LinkedHashSet;
import java.util.Set;

import owg.util.euclidian.V2D;

public class QuadtreeSet<T> extends Quadtree<Set<T>>{
	public QuadtreeSet(V2D origin, double width, double height, byte maxDepth) {super(origin,width,height, maxDepth);}
	protected QuadtreeSet(V2D origin, double width, double height, byte maxDepth, //
			byte depth, Quadtree<Set<T>> mama, byte mask) {super(origin,width,height, maxDepth,depth,mama,mask);}
	private final Set<T> set=new LinkedHashSet<T>();
	@Override public Set<T> set(){return set;}
	/**
	 * Recurses into all four children, and child creates any missing ones, so clearing builds the
	 * full tree down to maxDepth.
	 */
	public void clear() {
		set().clear();
		if(depth==maxDepth) return;
		else{
			((QuadtreeSet)child((byte)3)).clear();
			((QuadtreeSet)child((byte)1)).clear();
			((QuadtreeSet)child((byte)2)).clear();
			((QuadtreeSet)child((byte)0)).clear();
		}
	}
	public void add(AABB2D geom, T t) {consumeLeaves(geom, q->q.set().add(t));}
	public void remove(AABB2D geom, T t){consumeLeaves(geom, q->q.set().remove(t));}
	@Override protected Quadtree<Set<T>> makeChild(V2D origin, double width, double height, byte maxDepth,
			byte depth, Quadtree<Set<T>> mama, byte mask) {
		return new QuadtreeSet<T>(origin, width, height, maxDepth, depth, mama, mask);
	}
}
