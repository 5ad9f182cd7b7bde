/*
 * Resolves collisions between an upright cylinder entity and mesh triangles by moving its position
 * and changing its speed. A collision call first tries the triangle's edges against a table of
 * edge tangents. It then treats the face either as a wall, flattened into the vertical plane
 * through the cylinder, or as a floor or ceiling under it. Helpers pass results through static
 * scratch state (UV, and Z with its length and min/max indices), so each result must be read
 * before the next helper call overwrites it.
 */
package mini.gallery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.data.UnorderedPair;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;

public abstract class Cylinder extends EntityBase implements AABB3D {
	public Cylinder(InstanceList list) {
		super(list);
	}
	
	/**
	 * Set by ground when the cylinder lands on a floor, a wall top or an edge top.
	 */
	boolean grounded = false;
	
	double height;
	double radius;
	
	/**
	 * Bottom centre of the cylinder: its box spans pos.z to pos.z+height, and ±radius in x and y.
	 */
	V3D pos = new V3D();
	V3D speed = new V3D();
	
	//Returns the normal of the triangle
	public V3F checkCollision (V3F A,V3F B,V3F C,HashMap<UnorderedPair<V3F>,List<V3F>> edgeTangents,byte pass) {
		V3F n = getTriangleNormal(A,B,C);
		checkCollision(A,B,C,n,edgeTangents,pass);
		return n;
	}
	
	
	//Barycentric coordinates written by testBarycentricCoord
	private final static float[] UV = new float[2];
	
	private static boolean testBarycentricCoord(float dot00, float dot01, float dot02, float dot11, float dot12) {
		// Dot-product barycentric solve with v0 = C-A, v1 = B-A and v2 = point-A; point
		// (0.25,0.25) in A(0,0), B(1,0), C(0,1) gives UV = (0.25,0.25), inside because 0.5 < 1.
		float invDenom = 1f / (dot00 * dot11 - dot01 * dot01);
		UV[0] = (dot11 * dot02 - dot01 * dot12) * invDenom;
		UV[1] = (dot00 * dot12 - dot01 * dot02) * invDenom;
		// Check if point is in triangle
		if ((UV[0] >= 0) && (UV[1] >= 0) && (UV[0] + UV[1] < 1)) {
			return true;
		} else {
			return false;
		}
	}
	
	private static V3F barycentricToVector(V3F A,V3F B,V3F C) {
		// Reuses the weights left in UV, so A, B and C must be in the order the weights were
		// computed for.
		return new V3F(B.x()*UV[1]+C.x()*UV[0]+A.x()*(1-UV[0]-UV[1]),
				B.y()*UV[1]+C.y()*UV[0]+A.y()*(1-UV[0]-UV[1]),
				B.z()*UV[1]+C.z()*UV[0]+A.z()*(1-UV[0]-UV[1]));
	}
	
	private static boolean basicallyZero (double s) {
		// Slopes under 0.00001 count as flat, so getF returns NaN instead of dividing by them.
		if (Math.abs(s)<0.00001) {
			return true;
		}
		return false;
	}
	
	private static double getF (double pos,double linePos,double slope) {
		if (basicallyZero(slope)) {
			return Double.NaN;
		}
		return (pos-linePos)/slope;
	}
	
	/**
	 * Height where the vertical line through pos meets segment a-b. It is found from one
	 * coordinate only, which suffices when the segment lies in a vertical plane through pos, as
	 * the flattened wall edges do.
	 */
	private static double getLineZIntersection (V3D pos,V3F a,V3F b) {
		double xslope = b.x()-a.x();
		double f = -1;
		
		double yslope = b.y()-a.y();
		// f starts at -1, so the x test runs unless the steeper y axis gives a fraction in [0,1].
		// For a=(0,0,0), b=(2,1,4) and pos x=1, x is used: f=0.5, z=2.
		if (Math.abs(yslope)>Math.abs(xslope)) {
			if (basicallyZero(yslope)) {
				return Double.NaN;
			}
			f = getF(pos.y(),a.y(),b.y()-a.y());
		}
		if (f<0 || f>1) {
			if (basicallyZero(xslope)) {
				return Double.NaN;
			}
			f = getF(pos.x(),a.x(),xslope);
		}
		if (f<0 || f>1) {
			return Double.NaN;
		}
		return a.z()+(b.z()-a.z())*f;
	}
	
	private static void addZ (double d) {
		// The first value sets both indices, and later ones move an index only when they fall
		// outside the current range.
		if (Z_LEN==0) {
			Z_MIN = Z_LEN;
			Z_MAX = Z_LEN;
		}
		else if (d<Z[Z_MIN]) {
			Z_MIN = Z_LEN;
		}
		else if (d>Z[Z_MAX]) {
			Z_MAX = Z_LEN;
		}
		Z[Z_LEN++] = d;
	}
	
	private final static double[] Z = new double[3];
	
	private static byte Z_LEN = 0;
	
	private static byte Z_MIN = 0;
	private static byte Z_MAX = 0;
	
	public static final byte FIRST_PASS = 0;
	public static final byte SECOND_PASS = 1;
	/**
	 * Equals SECOND_PASS, so every pass != SECOND_PASS test treats the final pass like the second.
	 */
	public static final byte FINAL_PASS = 1;
	
	private static void getLineZIntersections (V3D pos,V3F A,V3F B,V3F C) {
		Z_LEN = 0;
		Z_MIN = 0;
		Z_MAX = 0;
		
		double d;
		if (!Double.isNaN(d = getLineZIntersection(pos,A,B))) {
			Z[Z_LEN++] = d;
		}
		if (!Double.isNaN(d = getLineZIntersection(pos,B,C))) {
			addZ(d);
		}
		if (!Double.isNaN(d = getLineZIntersection(pos,C,A))) {
			addZ(d);
		}
	}
	
	private void ground (double z) {
		speed.z(0);
		pos.z(z);
		grounded = true;
	}
	
	public boolean zWithinWall (double zMin,double zMax) {
		if (pos.z()<=zMax && pos.z()+height>=zMin) {
			return true;
		}
		return false;
	}
	
	private boolean zWallFloor (double zMax) {
		// True when the bottom is less than 1 below zMax, shifted by this step's z speed. With
		// zMax 10 and speed.z -2 the threshold is 7, so a bottom at 8 steps onto the top.
		if (pos.z()>zMax+speed.z()-1) {
			return true;
		}
		return false;
	}
	
	private boolean checkEdgeTangents (V3F A,V3F B,HashMap<UnorderedPair<V3F>,? extends List<V3F>> edgeTangents,byte pass) {
		List<V3F> tangents = edgeTangents.get(new UnorderedPair<>(A,B));
		if (tangents!=null) {
			float zMin = A.z();
			float zMax = B.z();
			if (zMin>zMax) {
				zMin = B.z();
				zMax = A.z();
			}
			if (zWithinWall(zMin,zMax)) {
				V3F offset = pos.asV3F().sub(A);
				V3F nab = B.clone().sub(A).normalize();
				// Perpendicular from the edge line to pos. A negative z means the cylinder is
				// below the edge and its top is used; otherwise its bottom is used.
				V3F normalthing = offset.sub(nab.multiply(offset.dot(nab)));
				double zOfInterest = getZOfInterest(normalthing);
				// Fraction along the edge at that height, clamped to the segment, which gives the
				// edge point to measure from in xy.
				double interp = Calc.limit((zOfInterest - A.z())/(B.z()-A.z()),0,1);
				V2F xyOfInterest = CellEntity.lerp(A.asV2F(),B.asV2F(),(float)interp);
				V2F offset1 = pos.asV2F().sub(xyOfInterest);
				if (offset1.len()<radius) {
					boolean wallFloor = zWallFloor(zMax);
					// Outside the second pass, step-up contacts are reported as no contact.
					if (wallFloor && pass!=SECOND_PASS) {
						return false;
					}
					for (V3F t : tangents) {
						// The cylinder must lie on the outer side of every tangent; any negative
						// dot leaves it to the faces.
						if (offset1.dot(t.asV2F())<0) {
							return false;
						}
					}
					if (wallFloor) {
						if (speed.z()<=0) {
							ground(zMax);
						}
						return true;
					}
					offset1.normalize().multiply((float)radius);
					pos.x(xyOfInterest.x()).y(xyOfInterest.y()).add(offset1.x(),offset1.y(),0);
					return true;
				}
			}
		}
		return false;
	}
	
	private double getZOfInterest (V3F normalthing) {
		return normalthing.z()<0 ? getMaxZ() : getMinZ();
	}
	
	public boolean checkCollision (V3F A,V3F B,V3F C,V3F normal,HashMap<UnorderedPair<V3F>,? extends List<V3F>> edgeTangents,byte pass) {
		// Edges are tried A-B, B-C, C-A and stop at the first contact; the face test runs whatever
		// they return.
		if (!checkEdgeTangents(A,B,edgeTangents,pass)) {
			if (!checkEdgeTangents(B,C,edgeTangents,pass)) {
				checkEdgeTangents(C,A,edgeTangents,pass);
			}
		}
		double sign = Math.signum(normal.z());
		if (Gallery.isWallSurface(normal)) {
			// Horizontal wall normal; each vertex is shifted along it so the triangle lies in the
			// vertical plane through pos.
			V3F fn = normal.clone().z(0).normalize();
			V3D fnd = fn.asV3D();
			//Flatten
			getLineZIntersections(pos,
					A.clone().add(fn, pos.asV3F().sub(A).dot(fn)),
					B.clone().add(fn, pos.asV3F().sub(B).dot(fn)),
					C.clone().add(fn, pos.asV3F().sub(C).dot(fn)));
			if (Z_LEN>0) {
				V3F A2 = A.clone().add(fn, pos.asV3F().sub(A).dot(fn));
				V3F B2 = B.clone().add(fn, pos.asV3F().sub(B).dot(fn));
				V3F C2 = C.clone().add(fn, pos.asV3F().sub(C).dot(fn));
				V3F v0 = C2.clone().sub(A2);
				V3F v1 = B2.clone().sub(A2);
				// The test point is the cylinder's top or bottom, clamped into the crossed height
				// range. Its UV is mapped back onto the unflattened triangle.
				V3F v2 = new V3F((float)pos.x(),(float)pos.y(),(float)Calc.limit(getZOfInterest(normal), Z[Z_MIN], Z[Z_MAX])).sub(A2);
				testBarycentricCoord(v0.dot(v0), v0.dot(v1), v0.dot(v2), v1.dot(v1), v1.dot(v2));
				V3F relevant = barycentricToVector(A,B,C);
				double dist;
				if (Math.abs(dist = Calc.dist(pos.x(),pos.y(),relevant.x(),relevant.y()))<radius && zWithinWall(Z[Z_MIN],Z[Z_MAX])) {
					// The 0.1 margin leaves contacts within 0.1 of the radius unresolved.
					if (dist<radius-0.1 && dist>=-0.1) {
						if (zWallFloor(Z[Z_MAX])) {
							if (pass!=SECOND_PASS) {
								return false;
							}
							if (speed.z()<=0) {
								ground(Z[Z_MAX]);
							}
							return true;
						}
						// Places the cylinder radius away from the wall point along the normal.
						pos.x(relevant.x()).y(relevant.y()).add(fnd,radius);
						//TODO There needs to be a way to tell if something actually happened...
						//Maybe mark both the wall and the cylinder
						speed.add(fnd,-speed.dot(fnd));
						return true;
					}
				}
			}
		}
		else {
			// Floors and ceilings are tested in xy only: pos must lie over the triangle's
			// footprint.
			V2F v0 = C.asV2F().sub(A.asV2F());
			V2F v1 = B.asV2F().sub(A.asV2F());
			V2F v2 = pos.asV2F().sub(A.asV2F());
			if (testBarycentricCoord(v0.dot(v0),v0.dot(v1),v0.dot(v2),v1.dot(v1),v1.dot(v2))) {
				double z = B.z()*UV[1]+C.z()*UV[0]+A.z()*(1-UV[0]-UV[1]);
				// An upward normal marks a floor, and a cylinder that is not rising lands when its
				// span crosses z.
				if (sign>0) {
					if (speed.z()<=0 && pos.z()<=z && pos.z()+height>z) {
						ground(z);
					}
				}
				else {
					// Otherwise the face is a ceiling, and a cylinder reaching it is pushed down
					// until its top meets z.
					if (pos.z()<z && pos.z()+height>=z) {
						pos.z(z-height);
						speed.z(0);
					}
				}
				// True whenever pos is over the footprint, even if no height changed.
				return true;
			}
		}
		return false;
	}
	
	public static V3F getTriangleNormal (V3F v0,V3F v1,V3F v2) {
		// Normalized cross product of the edges from v0, so swapping two vertices flips it.
		return v1.clone().sub(v0).setCross(v2.clone().sub(v0)).normalize();
	}
	
	@Override
	public final double getMinX () {
		return pos.x()-radius;
	}
	
	@Override
	public final double getMaxX () {
		return pos.x()+radius;
	}
	
	@Override
	public final double getMinY () {
		return pos.y()-radius;
	}
	
	@Override
	public final double getMaxY () {
		return pos.y()+radius;
	}
	
	@Override
	public final double getMinZ () {
		return pos.z();
	}
	
	@Override
	public final double getMaxZ () {
		return pos.z()+height;
	}
}
