/*
 * Octree whose nodes each hold an IntList of triangle base indices. add files an index into every
 * leaf its box touches. query gathers indices from every leaf a box touches and uses checklist to
 * list each triangle once, even when it sits in several leaves.
 */
package mini.gallery;

import java.util.List;

import owg.util.data.IntList;
import owg.util.euclidian.V3D;

public class IntListOctree extends Octree<IntList> {

  public IntListOctree(V3D origin, double radius, byte maxDepth) {
    super(origin, radius, maxDepth);
  }

  protected IntListOctree(V3D origin, double radius, byte maxDepth, byte depth) {
    super(origin, radius, maxDepth, depth);
  }

  /**
   * Each node owns its own list, starting with capacity 1.
   */
  private final IntList set = new IntList(1);

  @Override
  public IntList set() {
    return set;
  }

  public void add(AABB3D geom, int triangleBaseIndex) {
    consumeLeaves(geom, o -> {
      o.set().add(triangleBaseIndex);
    });
  }

  /**
   * checklist needs an entry for every index that can appear, all false for a new query. Entries
   * set to true here stay true, so callers must reset them before reuse.
   */
  public void query(AABB3D geom, IntList triangles, List<Boolean> checklist) {
    consumeLeaves(geom, o -> {
      for(int i = 0; i < o.set().length; i++) {
        int t = o.set().data[i];
        if(!checklist.get(t)) {
          triangles.add(t);
          checklist.set(t, true);
        }
      }
    });
  }

  @Override
  protected Octree<IntList> makeChild(V3D origin, double radius, byte maxDepth, byte depth) {
    return new IntListOctree(origin, radius, maxDepth, depth);
  }

}
