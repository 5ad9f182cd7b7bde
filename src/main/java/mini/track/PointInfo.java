/*
 * Describes one sample point of a track segment: a center and a left vector read from the
 * segment's float array, from which a unit tangent and a radius (the length of left) are derived
 * lazily. Offsets of a position along and across the track are measured against that tangent.
 * getClosestPoint walks neighbouring points in both directions through segment.getPointInfo to
 * find the best match. testCollisions uses the same neighbour walk to build wall lines on one side
 * of the track and test a Truck against them.
 */
package mini.track;

import mini.track.placeable.TrackSegment;

import owg.util.Calc;
import owg.util.euclidian.V2D;
import owg.util.euclidian.VXD;

public class PointInfo {

	public final TrackSegment segment;
	/**
	 * Unit vector perpendicular to left; null until genTangentAndRadius runs, which also sets
	 * radius, so radius must not be read before one of the offset methods has been called.
	 */
	private V2D tangent;
	public final V2D center;
	public final V2D left;
	/**
	 * Float index into the segment array; each point spans four floats (center x,y then left x,y),
	 * so index 8 is point 2.
	 */
	public final int indexOffset;
	
	/**
	 * -1 means not computed yet.
	 */
	private double radius = -1;
	private double angle = -1;
	
	public PointInfo(TrackSegment segment, int indexOffset) {
		this.segment = segment;
		this.indexOffset = indexOffset;
		float[] points = segment.getPoints();
		this.center = new V2D(points, indexOffset);
		this.left = new V2D(points, indexOffset + 2);
	}
	
	public double getAngle() {
		if (angle == -1) angle = Calc.dir(0, 0, -left.y(), left.x());
		return angle;
	}
	
	public double getPerpendicularOffset(VXD point) {
		genTangentAndRadius();
		// Turns the offset from center a quarter and projects it on tangent, giving the signed
		// distance across the track; the sign tells which side of center the position lies on.
		return new V2D(point.x(), point.y()).sub(center).perpendicular().dot(tangent);
	}
	
	public double getParallelOffset(VXD point) {
		genTangentAndRadius();
		return new V2D(point.x(), point.y()).sub(center).dot(tangent);
	}
	
	private void genTangentAndRadius() {
		if (tangent == null) {
			tangent = new V2D(-left.y(), left.x());
			radius = tangent.len();
			if (radius == 0) tangent.set(1,0);
			else tangent.multiply(1/radius);
		}
	}


	/**
	 * Steps offsetInVerts points along the segment; the result may be null, as testCollisions
	 * checks.
	 */
	public PointInfo getPointInfo(int offsetInVerts) {
		return segment.getPointInfo(getOffsetFromSegmentInVerts() + offsetInVerts);
	}
	
	public int getOffsetFromSegmentInVerts() {
		return indexOffset / 4;
	}


	public PointInfo getClosestPoint(VXD pos, double tolerance) {
		PointInfo currentNeg = this;
		PointInfo currentPos = this;
		// getPerpendicularOffset runs before this.radius is read, so radius is already set.
		// Dividing by radius plus tolerance makes values under 1 mean inside; with radius 10,
		// tolerance 2 and a perpendicular offset of 6, the estimate is 0.5.
		double initialXEstimate = Math.abs(getPerpendicularOffset(pos) / (this.radius + tolerance));
		double initialYEstimate = Math.abs(getParallelOffset(pos) / (this.radius + tolerance));
		PointInfo best;
		double bestYEstimate;
		boolean hasGoodEstimate;
		if (initialXEstimate < 1 && initialYEstimate < 1) {
			best = this;
			bestYEstimate = initialYEstimate;
			hasGoodEstimate = true;
		} else {
			best = null;
			bestYEstimate = 1;
			hasGoodEstimate = false;
		}
		do {
			if (currentNeg != null) {
				currentNeg = currentNeg.getPointInfo(-1);
				// Reaching this point again means the walk went round a closed loop, so that
				// direction stops.
				if (equals(currentNeg)) currentNeg = null;
			}
			double currentNegXEstimate = currentNeg == null ? Double.MAX_VALUE : Math.abs(currentNeg.getPerpendicularOffset(pos) / (currentNeg.radius + tolerance));
			double currentNegYEstimate = currentNeg == null ? Double.MAX_VALUE : Math.abs(currentNeg.getParallelOffset(pos) / (currentNeg.radius + tolerance));
			if (currentPos != null) {
				currentPos = currentPos.getPointInfo(1);
				if (equals(currentPos)) currentPos = null;
			}
			double currentPosXEstimate = currentPos == null ? Double.MAX_VALUE : Math.abs(currentPos.getPerpendicularOffset(pos) / (currentPos.radius + tolerance));
			double currentPosYEstimate = currentPos == null ? Double.MAX_VALUE : Math.abs(currentPos.getParallelOffset(pos) / (currentPos.radius + tolerance));
			// Once a match exists, a walker stops as soon as it leaves the width band or its
			// parallel distance grows beyond the best so far.
			if (hasGoodEstimate) {
				if (currentNegXEstimate >= 1) currentNeg = null;
				if (currentPosXEstimate >= 1) currentPos = null;
				if (currentNegYEstimate > bestYEstimate) currentNeg = null;
				if (currentPosYEstimate > bestYEstimate) currentPos = null;
			}
			if (currentNeg == null && currentPos == null) return best;
			if (currentNegXEstimate < 1) {
				if (currentNegYEstimate < bestYEstimate) {
					hasGoodEstimate = true;
					bestYEstimate = currentNegYEstimate;
					best = currentNeg;
				}
			}
			if (currentPosXEstimate < 1) {
				if (currentPosYEstimate < bestYEstimate) {
					hasGoodEstimate = true;
					bestYEstimate = currentPosYEstimate;
					best = currentPos;
				}
			}
			// The two walkers met, so every point between them has been visited.
			if (currentNeg != null && currentNeg.equals(currentPos)) return best;
		} while (true);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PointInfo) {
			PointInfo pi = (PointInfo) obj;
			if (pi.segment == segment && pi.indexOffset == indexOffset) return true;
			return false;
		}
		return false;
	}

	/**
	 * Returns 1 when this point is on a finish line segment and other's segment leads into it, -1
	 * for the reverse step, and 0 otherwise.
	 */
	public byte hasCrossedGoalFrom(PointInfo other) {
		if (this.segment.roadType.get() == TrackSegment.RoadType.FINISH_LINE && other.segment.next.get().getOwner() == this.segment) return 1;
		else if (other.segment.roadType.get() == TrackSegment.RoadType.FINISH_LINE && this.segment.next.get().getOwner() == other.segment) return -1;
		else return 0;
	}

	public void testCollisions(Truck subject, int N) {
		// Compound assignment truncates: N 2, speed length 15 and radius 10 give 2 + 1.5, stored
		// as 3.
		N += subject.speed.len() / subject.radius;
		PointInfo[] toTest = new PointInfo[2*N+1];
		// This point sits in the middle slot; lower slots hold points behind, higher slots points
		// ahead, and slots past the segment's end stay null.
		toTest[N] = this;
		for (byte d = (byte) -1; d <= 1; d+=2) {
			PointInfo c = this;
			for (int i = 0; i < N; i++) {
				c = c.getPointInfo(d);
				if (c == null) break;
				toTest[N + d*(i+1)] = c;
			}
		}
		boolean collided = false;
		V2D[] wallPoints = new V2D[toTest.length];
		// This call also generates tangent, which the speed test below needs. Only the wall on the
		// truck's side is tested.
		byte side = (byte) (getPerpendicularOffset(subject.pos) >= 0 ? 1 : -1); 
		byte d;
		int s, e;
		// Traversal starts from the end the truck is moving toward along tangent.
		if (subject.speed.dot(tangent) < 0) {
			d =  1;
			s = 0;
			e = toTest.length;
		} else {
			d = (byte) -1;
			s = toTest.length - 1;
			e = -1;
		}
		for (int j = s; j != e; j += d) {
			if (toTest[j] == null) continue;
			// Shifts center along left by -side to get the wall point on the truck's side.
			wallPoints[j] = toTest[j].center.clone().add(toTest[j].left, -side);
			if (j != s && toTest[j-d] != null) {
				// The wall type of the previous point in traversal order decides whether the line
				// from it is solid.
				if (toTest[j-d].segment.wallType.get() != null && toTest[j-d].segment.wallType.get().isSolid(side)) {
					collided |= subject.testLine(wallPoints[j-d], wallPoints[j], getWallFriction());
				}
			}
		}
		// Single wall points are tested only if no line was hit.
		if (collided) return;
		for (int j = 0; j < wallPoints.length; j++) {
			if (toTest[j] == null) continue;
			if (toTest[j].segment.wallType.get() != null && toTest[j].segment.wallType.get().isSolid(side)) collided |= subject.testPoint(wallPoints[j], getWallFriction());
		}
	}

	public double getWallFriction() {
		return 0.005;
	}


}
