/*
 * A test ball that rolls over terrain segments and bridge road edges. Each endStep applies
 * quadratic drag and gravity, resolves contacts in two passes, updates spin, and adds a push along
 * the surface when move is set and it touched something. It then checks the water line: if it has
 * fallen below the water and has not won, it spawns a Splash and a DeadWorm and destroys itself.
 * Contacts with road edges share the impulse with movable edge vertices. Across a step, normal,
 * refSpeed and nForce keep the strongest contact, and TesterGoal sets win.
 */
package mini.bridge;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class TestWorm extends OwgEntity2D implements Ephemeral {

  double radius;
  /**
   * In edge collisions a movable vertex takes weight/(weight+1) of the impulse, which is 1.7/2.7 ≈
   * 0.63 here.
   */
  double weight;
  double nForce;
  V2D refSpeed;
  V2D normal;
  double spangle;
  boolean move;
  boolean win;

  public TestWorm(InstanceList list, V2D pos) {
    super(list, pos, 0, 0);
    texture = TextureLib.tex("worm");
    radius = 16;
    weight = 1.7;
    // Scales the texture so its width spans the diameter; for example, a 64-wide texture gives
    // 32/64 = 0.5.
    xScale = (float) (radius * 2 / texture.width);
    yScale = xScale;
    angle = 0;
    spangle = 0;
    // Starting at the lowest double means the first contact of a step always becomes the recorded
    // one; endStep resets it every step.
    nForce = -Double.MAX_VALUE;
    refSpeed = V2D.ZERO.clone();
    normal = V2D.NEG_Y.clone();
    move = false;
    win = false;
  }

  @Override
  public void render() {
    BogusCore.egl.setColor(color);
    BogusCore.egl.modelviewMatrix().push();
    BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y(), 0);
    BogusCore.egl.modelviewMatrix().rotated(angle, 0, 0, -1);
    drawTexture(texture, imageIndex, V2D.ZERO, orientation, xScale, yScale, 0);
    BogusCore.egl.modelviewMatrix().pop();
  }

  @Override
  public void endStep() {
    // The drag term is proportional to squared speed; for example, a speed of 10 gives an argument
    // of -0.01.
    speed.accelerate(-speed.sqLen() * 0.0001);
    speed.p[1] += 0.0436;
    nForce = -Double.MAX_VALUE;
    boolean hit = false;
    hit |= testTerrainCollisions(false);
    hit |= testEdgeCollisions(false);
    // The first two calls handle only contacts inside segments. The vertex passes that follow also
    // take clamped endpoints and widen the band by the approach speed.
    hit |= testTerrainCollisions(true);
    hit |= testEdgeCollisions(true);
    V2D perp = normal.clone().perpendicular();
    if (hit) {
      // Spin is set to tangential speed over radius, as in rolling; for example, a tangential
      // speed of 4 gives 4/16 = 0.25. With no contact, the spin decays toward zero by 0.0001 per
      // step.
      spangle = speed.dot(perp) / radius;
    } else if (spangle > 0) {
      spangle = Math.max(spangle - 0.0001, 0);
    } else if (spangle < 0) {
      spangle = Math.min(spangle + 0.0001, 0);
    }
    if (nForce > 0 && move) {
      // neg turns the tangent so its x component is not negative. The push therefore points toward
      // +x, and esp is the current speed in that direction.
      byte neg = (byte) (perp.p[0] < 0 ? -1 : 1);
      double esp = neg * speed.dot(perp);
      // The push is 0.03 × clamp(1 - esp/4.5, 0, 1): 0.03 at rest, 0.015 at esp 2.25, and nothing
      // at 4.5 or more.
      speed.add(perp, neg * 0.03 * Calc.limit(1 - esp / 4.5, 0, 1));
    }
    angle += spangle;
    super.endStep();
    Bridge b = Bridge.instance(Bridge.class);
    double waterY = b.water.pos.y();
    // The water check runs after super.endStep. The Splash is placed at the water surface, and the
    // DeadWorm 16 units above the worm's position.
    if (pos.y() >= waterY && ! win) {
      new Splash(list, pos.clone().y(waterY));
      destroy();
      new DeadWorm(list, pos.clone().add(0, -16));
    }
  }
  private boolean testEdgeCollisions(boolean verts) {
    boolean hit = false;
    // Only edges with road set collide. The box test skips edges whose bounds, widened by the
    // radius, do not contain the worm's centre.
    for (BridgeEdge e : Bridge.instance().getAllIndividuals(BridgeEdge.class)) {
      if (!e.road) continue;
      if (pos.p[0] < Math.min(e.v1.pos.p[0], e.v2.pos.p[0]) - radius ||
              pos.p[0] > Math.max(e.v1.pos.p[0], e.v2.pos.p[0]) + radius ||
              pos.p[1] < Math.min(e.v1.pos.p[1], e.v2.pos.p[1]) - radius ||
              pos.p[1] > Math.max(e.v1.pos.p[1], e.v2.pos.p[1]) + radius)
        continue;
      V2D offset = pos.clone().sub(e.v1.pos);
      byte[] c = new byte[1];
      double d = Calc.limit(offset.dot(e.dir), 0, e.actualLength, c, (byte) 0);
      // The first pass handles only projections where Calc.limit left c[0] at 0; the vertex pass
      // takes every segment.
      if (c[0] == 0 || verts) {
        double frac = d / e.actualLength;
        V2D pt = e.v1.pos.clone().add(e.dir, d);
        V2D normal = pos.clone().sub(pt);
        d = normal.len();
        if (d <= 0) continue;
        normal.multiply(1 / d);
        double wt1 = e.v1.isMovable() ? (weight / (weight + 1)) : 0;
        double wt2 = e.v2.isMovable() ? (weight / (weight + 1)) : 0;
        // iwt is the worm's share of the response. For example, with both ends movable, wt1 and
        // wt2 are ≈ 0.63 and iwt ≈ 0.37; with both ends fixed, iwt is 1.
        double iwt = 1 - (wt1 * (1 - frac) + wt2 * frac);
        V2D adjSpd = e.v1.speed.clone().makeAverage(e.v2.speed, frac);
        // sdn is the normal component of the worm's speed relative to the edge's velocity at the
        // contact point, interpolated between v1 and v2. It is negative while the worm approaches
        // the edge.
        double sdn = speed.clone().sub(adjSpd).dot(normal);
        // Vertex pass widens the contact band by the approach speed so fast motion does not
        // tunnel through.
        if (d > (verts ? -sdn : 0) + radius) continue;
        // This removes the worm's share of the approaching normal speed and adds an extra change
        // of 0.15 × sdn × iwt. The worm is then snapped to exactly one radius from the edge.
        speed.add(normal, -sdn * (iwt));
        speed.accelerate(sdn * 0.15 * iwt);
        pos.set(pt).add(normal, radius);
        // The vertices receive the rest of the impulse, split by frac, so the end nearer the
        // contact moves more.
        e.v1.speed.add(normal, sdn * wt1 * (1 - frac));
        e.v2.speed.add(normal, sdn * wt2 * frac);
        if (-sdn > nForce) { // choose strongest reflection
          refSpeed.set(adjSpd);
          this.normal.set(normal);
          nForce = -sdn;
        }
        hit = true;
      }
    }
    return hit;
  }

  private boolean testTerrainCollisions(boolean verts) {
    boolean hit = false;
    // The points come from the FixedPoint registry. Each segment runs from a point to its getNext,
    // which must not be null, using the direction and length cached by start.
    for (FixedPoint t1 : Bridge.instance().getAllIndividuals(FixedPoint.class)) {
      FixedPoint t2 = t1.getNext();
      if (t2 == null) continue;
      if (pos.p[0] < Math.min(t1.pos.p[0], t2.pos.p[0]) - radius ||
              pos.p[0] > Math.max(t1.pos.p[0], t2.pos.p[0]) + radius ||
              pos.p[1] < Math.min(t1.pos.p[1], t2.pos.p[1]) - radius ||
              pos.p[1] > Math.max(t1.pos.p[1], t2.pos.p[1]) + radius)
        continue;
      V2D offset = pos.clone().sub(t1.pos);
      byte[] c = new byte[1];
      double d = Calc.limit(offset.dot(t1.getDir()), 0, t1.getLength(), c, (byte) 0);
      if (c[0] == 0 || verts) {
        V2D pt = t1.pos.clone().add(t1.getDir(), d);
        if (collisionPt(pt, verts)) hit = true;
      }
    }
    return hit;
  }
  /**
   * This is the same response as for edges, but the ground is static: the worm takes the whole
   * normal impulse, and refSpeed is zero.
   */
  private boolean collisionPt(V2D pt, boolean testWithSpeed) {
    V2D normal = pos.clone().sub(pt);
    double d = normal.len();
    if (d <= 0) return false;
    normal.multiply(1 / d);
    double sdn = speed.dot(normal);
    if (d > (testWithSpeed ? -sdn : 0) + radius) return false;
    speed.add(normal, -sdn);
    speed.accelerate(sdn * 0.15);
    pos.set(pt).add(normal, radius);
    if (-sdn > nForce) { // choose strongest reflection
      refSpeed.set(V2D.ZERO);
      this.normal.set(normal);
      nForce = -sdn;
    }
    return true;
  }
}
