/*
 * Base for round bodies that fall under gravity, slow by air drag and collide with terrain
 * segments between FixedPoints and with road BridgeEdges. Each endStep applies drag and gravity,
 * runs a collision pass that acts only on segment interiors, then a pass that also takes segment
 * ends and reaches ahead by the inward speed, lets the superclass step, and finally updates spin.
 * A contact pushes the body out to radius, removes inward speed, applies friction and bounce, and
 * keeps the strongest normal force with its normal and surface speed; edge contacts also push the
 * edge's movable vertices.
 */
package mini.bridge;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;

public abstract class PhysicsObject extends OwgEntity2D {
   double radius = 16;
   double weight = 1;
   double nForce = -Double.MAX_VALUE;//strongest normal force this step
   V2D refSpeed = V2D.ZERO.clone(); //speed of the surface we rest against
   V2D normal = V2D.NEG_Y.clone();
   double airResistance = 0.0001;
   double bounciness = 0;
   double friction = 0.15;
   double spinniness = 1;
   double despinniness = 0.0001;
   double spin = 0;
   boolean gnd = false;

   public PhysicsObject(InstanceList list, V2D pos, int depth, int nAlarms) {
      super(list, pos, depth, nAlarms);
   }

   @Override
   public void endStep() {
      // Drag grows with squared speed: at speed 10 the accelerate amount is -(100 * 0.0001) =
      // -0.01.
      speed.accelerate(-speed.sqLen()*airResistance);
      speed.p[1] += 0.0436;
      // Reset each step so only this step's strongest contact sets normal and refSpeed.
      nForce = -Double.MAX_VALUE;
      gnd = false;
      gnd |= testTerrainCollisions(false);
      gnd |= testEdgeCollisions(false);

      // The second pass takes segment ends and reaches further by the inward speed, catching
      // contacts the first pass misses.
      gnd |= testTerrainCollisions(true);
      gnd |= testEdgeCollisions(true);

      super.endStep();

      if (gnd) {
         V2D perp = normal.clone().perpendicular();
         // With spinniness 1 the spin becomes the rolling rate, tangential speed over radius; e.g.
         // tangential speed 8 and radius 16 give 0.5 per step.
         spin = spin*(1-spinniness) + spinniness * speed.dot(perp)/radius;
      } else if (spin>0) {
         // In the air spin decays toward zero by despinniness per step and never crosses it.
         spin = Math.max(spin-despinniness, 0);
      } else if (spin<0) {
         spin = Math.min(spin+despinniness, 0);
      }
      angle += spin;

   }

   protected boolean testEdgeCollisions(boolean verts) {
      boolean hit = false;

        for (BridgeEdge e : Bridge.instance().getAllIndividuals(BridgeEdge.class)) {
            // Bounding-box test of the edge widened by radius skips distant edges before any
            // projection.
            if (e.road && pos.p[0] >= Math.min(e.v1.pos.p[0], e.v2.pos.p[0]) - radius
                       && pos.p[0] <= Math.max(e.v1.pos.p[0], e.v2.pos.p[0]) + radius
                       && pos.p[1] >= Math.min(e.v1.pos.p[1], e.v2.pos.p[1]) - radius
                       && pos.p[1] <= Math.max(e.v1.pos.p[1], e.v2.pos.p[1]) + radius) {
                V2D offset = pos.clone().sub(e.v1.pos);
                byte[] b = new byte[1];
                double d = Calc.limit(offset.dot(e.dir), 0, e.actualLength, b, (byte) 0);
                // The first pass acts only when b[0] stays 0 after the projection is limited to
                // [0, actualLength]; the vertex pass acts regardless.
                if (b[0] == 0 || verts) {

                    double frac = d / e.actualLength;

                    V2D pt = e.v1.pos.clone().add(e.dir, d);
                    V2D normal = pos.clone().sub(pt);
                    d = normal.len();
                    if (d > 0) {
                        normal.multiply(1/d);
                        // A movable vertex takes weight/(weight+1) of the push, half for weight 1;
                        // iwt is what the body keeps, e.g. both ends movable gives 0.5 at any
                        // frac, both fixed gives 1.
                        double wt1 = e.v1.isMovable() ? weight / (weight + 1) : 0;
                        double wt2 = e.v2.isMovable() ? weight / (weight + 1) : 0;
                        double iwt = 1 - (wt1 * (1 - frac) + wt2 * frac);
                        V2D adjSpd = e.v1.speed.clone().makeAverage(e.v2.speed, frac);
                        // sdn is the body's speed along the normal relative to the edge speed
                        // interpolated at frac; negative means approaching.
                        double sdn = speed.clone().sub(adjSpd).dot(normal);
                        if (d<=(verts?-sdn:0) +radius) {
                            //only calculate forces if we are moving into the ground...
                            if (sdn < 0) {
                                speed.add(normal, -sdn * iwt);
                                speed.accelerate(sdn * friction * iwt);
                                speed.add(normal, -sdn * bounciness);
                            }
                            pos.set(pt).add(normal, radius);

                            // Vertices get the opposite share of sdn along the normal, split by
                            // frac and applied whatever its sign.
                            e.v1.speed.add(normal, sdn * wt1 * (1 - frac));
                            e.v2.speed.add(normal, sdn * wt2 * frac);

                            if (-sdn > nForce) {
                                refSpeed.set(adjSpd);
                                this.normal.set(normal);
                                nForce = -sdn;
                            }
                            hit = true;
                        }
                    }
                }
            }
        }

      return hit;
   }

   protected boolean testTerrainCollisions(boolean verts) {
      boolean hit = false;
      for (FixedPoint t1 : Bridge.instance().getAllIndividuals(FixedPoint.class)) {
         FixedPoint t2 = t1.getNext();
         if (t2!=null) {
            if (pos.p[0]>=Math.min(t1.pos.p[0],t2.pos.p[0])-radius &&
                  pos.p[0] <= Math.max(t1.pos.p[0], t2.pos.p[0]) + radius &&
                  pos.p[1] >= Math.min(t1.pos.p[1], t2.pos.p[1]) - radius &&
                  pos.p[1] <= Math.max(t1.pos.p[1], t2.pos.p[1]) + radius) {
               V2D offset = pos.clone().sub(t1.pos);
               byte[] b =  new byte[1];
               // Same projection scheme as testEdgeCollisions, using the segment from t1 toward
               // getNext.
               double d = Calc.limit(offset.dot(t1.getDir()), 0, t1.getLength(), b, (byte) 0);
               if (b[0] == 0 || verts) {
                  V2D pt = t1.pos.clone().add(t1.getDir(), d);
                  if (collisionPt(pt, verts)) {
                     hit = true;
                  }
               }
            }
         }
      }

      return hit;
   }

   /**
    * Terrain counterpart of the edge contact: the surface is static, so the body keeps the whole
    * push and refSpeed is zero.
    */
   private boolean collisionPt(V2D pt, boolean testWithSpeed) {
      V2D normal = pos.clone().sub(pt);
      double d = normal.len();
      if (d>0) {
         normal.multiply(1/d);
         double sdn = speed.dot(normal);
         if (d<=(testWithSpeed?-sdn:0)+radius) {
            //only calculate forces if we are moving into the ground...
            if (sdn<0) {
               speed.add(normal,-sdn);
               speed.accelerate(sdn*friction);
               speed.add(normal, -sdn*bounciness);
            }
            pos.set(pt).add(normal,radius);
            if (-sdn>nForce) {
               refSpeed.set(V2D.ZERO);
               this.normal.set(normal);
               nForce = -sdn;
            }

            return true;
         }
      }
      return false;
   }
}
