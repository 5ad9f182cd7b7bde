/*
 * Base class for Bridge entities that the player can select. While alive, each instance is in the
 * Bridge's selectables collection: the constructor adds it, destroy removes it and revive adds it
 * back. Subclasses supply the movement, dropping, nearest-point, glow, simulation-start and marker
 * behaviour.
 */
package mini.bridge;

import java.util.EnumSet;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;

public abstract class Selectable extends OwgEntity2D {

  public final EnumSet<Marker> markers;
  public Selectable(InstanceList list, V2D pos, int depth) {
    // The caller's depth is passed through, and the final argument is fixed at 0 for every
    // selectable.
    super(list, pos, depth, 0);
    Bridge b = Bridge.instance(Bridge.class);
    b.selectables.add(this);
    // The marker set starts empty for each instance.
    markers = EnumSet.noneOf(Marker.class);
  }
  @Override
  public void destroy() {
    super.destroy();
    Bridge b = Bridge.instance(Bridge.class);
    b.selectables.remove(this);
  }
  @Override
  public void revive() {
    super.revive();
    Bridge b = Bridge.instance(Bridge.class);
    b.selectables.add(this);
  }
  public abstract boolean isDestructible();
  public abstract boolean isMovable();
  public abstract void move(V2D target);
  public abstract Object drop();
  public abstract V2D getNearestPoint(V2D point);
  public abstract void renderGlow(double size);
  public abstract void beginSimulation();
  public abstract void generateMarkers();
}
