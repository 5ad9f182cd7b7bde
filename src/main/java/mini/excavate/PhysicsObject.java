package mini.excavate;

import mini.excavate.cubes.CubeImpl;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.V3D;

public abstract class PhysicsObject extends EntityBase {
	public static final double GND_UPPER_THRESHOLD = 0.1;
	public static final double GND_LOWER_THRESHOLD = 0.33;
	
	//Config
	public final Excavate ex;
	public final V3D pos;
	public final V3D speed;
	public double radius;
	public double height;
	public boolean preventFall;
	
	//State
	public boolean gnd;
	public boolean testCollisions = true;
	
	//Functions
	public PhysicsObject(Excavate ex, int startDepth, V3D pos, double radius, double height) {
		super(ex.list, startDepth);
		this.ex = ex;
		this.pos = pos;
		this.radius = radius;
		this.height = height;
		speed = new V3D();
		preventFall = false;
		gnd = false;
	}
	
	@Override public void step() {
		// Each fallback is tried only if the one before fails: the full move, then nudges of 1/16
		// on one axis, then single axis moves; if none keeps the object on ground, horizontal
		// speed is zeroed.
		if (preventFall) {
			double sx = speed.x(), sy = speed.y();
			boolean good;
			final double MIN_MOVE = 0.0625;
			good = tryMove(sx, sy);
			if (!good) {
				if (!(good = tryMove(MIN_MOVE*Math.signum(sx), sy))) {
					if (!(good = tryMove(sx, MIN_MOVE*Math.signum(sy)))) {
						if (!(good = tryMove(0, sy))) {
							if (!(good = tryMove(sx, 0))) {
								if (!(good = tryMove(MIN_MOVE*Math.signum(sx), MIN_MOVE*Math.signum(sy)))) {
									speed.x(0);
									speed.y(0);
								}
							}
						}
					}
				}
			}
		}
		// Splits the move into substeps so that no substep moves more than half the radius, so the
		// object cannot skip a collision column. Example: radius 0.5 and speed 1 gives four
		// substeps of 0.25.
		for (double coverage = 0; coverage < 1;) {
			double step;
			double splen = speed.len();
			if (splen < radius/2) {
				step = Math.min(1-coverage, 1);
			} else {
				step = Math.min(1-coverage, radius/2 / splen); //ensure we don't cross more than half the radius
			}
			V3D ppos = pos.clone();
			pos.add(speed, step);
			gnd = false;
			if (testCollisions) {
				ex.grid.testCollisions(this, true);
			}
			// With preventFall, a substep that ends off the ground is undone and the object is
			// stopped and marked grounded.
			if (!gnd && preventFall) {
				pos.set(ppos);
				speed.set(0, 0, 0);
				gnd = true;
				break;
			}
			coverage += step;
		}
	}
	
	/**
	 * Overwrites the x and y speed as a side effect; pos is put back before returning.
	 */
	private boolean tryMove(double sx, double sy) {
		speed.p[0] = sx;
		speed.p[1] = sy;
			pos.add(speed.x(), speed.y(), 0);
			boolean good = ex.grid.isOnGround(this);
			pos.add(-speed.x(), -speed.y(), 0);
		return good;
	}
	
	/** {@code true} if the entity is resting on top of the ground at {@code basePoint}, otherwise false. */
	public boolean isOnGround(V3D basePoint, double gHeight) {
		if (Calc.dist(pos.x(), pos.y(), basePoint.x(), basePoint.y()) < radius &&
			pos.z() >  basePoint.z() + gHeight - GND_LOWER_THRESHOLD &&
			pos.z() <  basePoint.z() + gHeight + GND_UPPER_THRESHOLD) {
			return true;
		}
		return false;
	}
	
	/** {@code true} if the entity overlaps the column of height {@code gHeight} at {@code basePoint}, otherwise false. */
	public boolean intersects(V3D basePoint, double gHeight) {
		return intersects(Calc.dist(pos.x(), pos.y(), basePoint.x(), basePoint.y()), basePoint.z(), gHeight);
	}
	
	private boolean intersects(double hDist, double baseZ, double gHeight) {
		if (hDist < radius &&
			pos.z() < baseZ + gHeight &&
			pos.z() + height > baseZ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks if the physics object touches {@code closestPoint} of the cube {@code geometry}, and if so
	 * resolves the collision, correcting the physics object's position and speed. {@code gHeight} depends
	 * on the terrain that is included in the passed in geometry. Pass 0 is skipped for topology levels above 1.
	 */
	public void collisionPoint(CubeImpl geometry, V3D closestPoint, double gHeight, byte topologyLevel, byte passIndex) {
		// Edge points of cubes inside the terrain are not solid from the side, so pass 0 is
		// skipped for them.
		if (topologyLevel > 1 && passIndex == 0) { return; } //cannot collide with internal cubes' edges
		V3D hDiff = pos.clone().sub(closestPoint).z(0);
		double d = hDiff.len();
		// Leaves the normal unnormalized when the object is directly over the point, which avoids
		// dividing by zero.
		if (d > 1e-6) { hDiff.multiply(1./d); }
		if ( d <= radius &&
			 pos.z()          <= closestPoint.z() + gHeight &&
			 pos.z() + height >= closestPoint.z()) {
			collide(geometry, closestPoint, gHeight, hDiff, d, topologyLevel, passIndex);
		}
	}
	
	protected void collide(CubeImpl geometry, V3D closestPoint, double gHeight, V3D normal, double d, byte topologyLevel, byte passIndex) {
		// The 0.17 margins count a contact as a wall only when the column overlaps the body well
		// away from its feet and head; other contacts are floor or ceiling.
		if (pos.z() <= closestPoint.z() + gHeight - 0.17 &&
			pos.z() + height >= closestPoint.z() + 0.17 ) {
			double spd = speed.p[0] * normal.p[0] +
						 speed.p[1] * normal.p[1];
			// Only speed moving into the wall is removed; speed moving away from it is kept.
			if (spd <= 0) {
				wall(geometry, closestPoint, normal, spd, topologyLevel, passIndex);
			}
		} else {
			if (passIndex == 2 && d < this.radius) {
				if (pos.z() > closestPoint.z() + gHeight - GND_LOWER_THRESHOLD && speed.p[2] <= 0) {
					ground(geometry, closestPoint, gHeight, normal, d, topologyLevel, passIndex);
				} else if (pos.z() + this.height < closestPoint.z() + GND_LOWER_THRESHOLD
								&& speed.p[2] > 0) {
					// A ceiling hit while rising puts the head under the point and stops upward
					// speed.
					pos.p[2] = closestPoint.p[2] - this.height;
					speed.p[2] = 0;
				}
			}
		}
	}
	
	protected void wall(CubeImpl geometry, V3D closestPoint, V3D normal, double spdiff, byte topologyLevel, byte passIndex) {
		// Pushes the object 3% beyond the radius so the same point does not collide again on the
		// next test.
		pos.p[0] = closestPoint.p[0] + normal.p[0]*radius * 1.03;
		pos.p[1] = closestPoint.p[1] + normal.p[1]*radius * 1.03;
		speed.p[0] -= spdiff * normal.p[0];
		speed.p[1] -= spdiff * normal.p[1];
	}
	
	protected void ground(CubeImpl geometry, V3D closestPoint, double gHeight, V3D hDiff, double d, byte topologyLevel, byte passIndex) {
		gnd = true;
		pos.p[2] = closestPoint.p[2] + gHeight;
		speed.p[2] = 0;
	}
}
