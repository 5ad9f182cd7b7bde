/*
 * One vertex of a terrain outline, chained to the next vertex by a single outgoing link and an
 * intangible incoming link. Creating, moving, destroying or reviving a point, and any link change,
 * marks the registered TerrainRenderer's models dirty so the polygons are rebuilt on the next
 * render. That means a TerrainRenderer must already be registered, because the result is used
 * without a null check. start caches the unit direction and distance to the next point, which
 * getDir and getLength return for segment collision tests. clusterID is written by TerrainRenderer
 * while it builds polygons.
 */
package mini.bridge;

import mini.owg.OwgMinigame;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.Intangible;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkOwner;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class TerrainPoint extends FixedPoint implements LinkOwner, Placeable2D, Startable2D {
  private static final ColorF COL = new ColorF(0x304030, false);
  @Output
  final SingleLink<TerrainPoint,TerrainPoint> next
      = new SingleLink<>(this, TerrainPoint.class, LinkConstraints.noOwnerReferences);
  @Input @Intangible
  final SingleLink<TerrainPoint,TerrainPoint> prev
      = new SingleLink<>(this, TerrainPoint.class, LinkConstraints.noOwnerReferences);

  /**
   * -1 means no polygon has claimed this point. TerrainRenderer resets it to -1 before each
   * rebuild and then sets it to the index of the model that includes the point.
   */
  int clusterID = -1;
  
  /**
   * dir stays null and length stays 0 until start runs.
   */
  V2D dir;
  double length;
  public TerrainPoint(InstanceList list, V2D pos) {
    super(list, pos);
    texture = TextureLib.tex("tpt");
    color = COL;
    dir = null;
    length = 0;
    OwgMinigame g = OwgMinigame.instance();
    g.registerIndividual(TerrainPoint.class, this);
    TerrainRenderer rend = g.getIndividual(TerrainRenderer.class);
    rend.dirtyModels();
  }
  @Override
  public void setLocation(double x, double y, boolean tentative) {
    super.setLocation(x, y, tentative);
    OwgMinigame g = OwgMinigame.instance();
    TerrainRenderer rend = g.getIndividual(TerrainRenderer.class);
    rend.dirtyModels();
  }
  @Override
  public void destroy() {
    super.destroy();
    OwgMinigame g = OwgMinigame.instance();
    g.unregisterIndividual(TerrainPoint.class, this);
    TerrainRenderer rend = g.getIndividual(TerrainRenderer.class);
    rend.dirtyModels();
  }
  @Override
  public void revive() {
    OwgMinigame g = OwgMinigame.instance();
    // Here the point is registered before super.revive, whereas destroy unregisters it after
    // super.destroy.
    g.registerIndividual(TerrainPoint.class, this);
    super.revive();
    TerrainRenderer rend = g.getIndividual(TerrainRenderer.class);
    rend.dirtyModels();
  }
  @Override
  public void linkChanged(Link<?,?> theLink, byte evt) {
    OwgMinigame g = OwgMinigame.instance();
    TerrainRenderer rend = g.getIndividual(TerrainRenderer.class);
    rend.dirtyModels();
  }

  @Override
  public void start() {
    // For example, a point at (4, 8) whose next point is at (10, 0) gets a difference of (6, -8),
    // a length of 10 and a direction of (0.6, -0.8). If there is no next point, or the two points
    // coincide, dir is left as a fresh V2D and length is 0.
    dir = new V2D();
    if (next.isEmpty()) {
      System.err.println("Warning: Terrain discontinuity at " + this);
      length = 0;
    } else {
      dir.set(next.getOppositeOwner().pos);
      dir.sub(pos);
      length = dir.len();
      // Skipping the division when the length is zero avoids dividing by zero for coincident
      // points.
      if (length > 0) dir.multiply(1 / length);
    }
  }
  
  @Override
  public TerrainPoint getNext() {
    return next.getOppositeOwner();
  }
  @Override
  public V2D getDir() {
    return dir;
  }
  @Override
  public double getLength() {
    return length;
  }
}
