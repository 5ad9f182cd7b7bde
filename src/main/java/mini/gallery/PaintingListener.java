/*
 * Callbacks for a painting added at a step time or removed.
 */
package mini.gallery;

public interface PaintingListener {
  public void paintingAddedAt(float stepTime, final Painting p);
  public boolean paintingRemoved(final Painting p, Object deathID);
}
