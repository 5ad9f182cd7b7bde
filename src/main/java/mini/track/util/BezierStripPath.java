/*
 * Produces the left and right edge points of a tapered strip that follows a quadratic Bezier, as a
 * lazy Iterable. Every next() returns the same VectorPair object with new contents, so callers
 * must copy its vectors to keep them. The forward direction and the previous point are held
 * outside the iterator, so every iterator from one call shares them.
 */
package mini.track.util;

import fenlanix.util.AsdEnvelope;

import java.util.Iterator;

import owg.util.euclidian.V2F;

public final class BezierStripPath {

	public static Iterable<VectorPair> getPathVectors(V2F p0, V2F p1, V2F p2, float maxWidth, AsdEnvelope.UnitFunction taperFunction, int complexity) {
		final V2F forwardVector = new V2F(0, -1);
		
		final V2F previousPathVector = p0.clone();
		final VectorPair vectorPair = new VectorPair(new V2F(), new V2F());
		
		// With complexity 5 the step is 0.25, giving samples at 0, 0.25, 0.5, 0.75 and 1.
		// hasNext's small tolerance keeps the final sample despite float rounding.
		final float unitPerPair = 1f / (complexity - 1);
		
		return () -> new Iterator<VectorPair>() {
			float unit = 0;
			boolean hasDefaultForwardVector = true;
			
			@Override
			public boolean hasNext() {
				return unit < 1.0001;
			}

			@Override
			public VectorPair next() {
				final V2F centerVector = BezierPath.getPathVector(p0, p1, p2, unit);
	
				// The direction is recomputed only after the centre has moved more than 4 units,
				// or once on the first sample past unit 0. Short steps therefore keep the last
				// direction.
				if (previousPathVector.sqDistance(centerVector) > 16 || (hasDefaultForwardVector && unit > 0))
				{
					forwardVector.set(centerVector).sub(previousPathVector).normalize();
					previousPathVector.set(centerVector);
					hasDefaultForwardVector = false;
				}
	
				final float width = taperFunction.apply(unit) * maxWidth;
	
				// (y, -x) and (-y, x) are the two perpendiculars of the forward vector, scaled by
				// the tapered half-width.
				vectorPair.left.set(centerVector).add(forwardVector.y() * width, -forwardVector.x() * width);
				vectorPair.right.set(centerVector).add(-forwardVector.y() * width, forwardVector.x() * width);
	
				unit += unitPerPair;
				
				return vectorPair;
			}
		};
	}
	
	public static class VectorPair {
		public final V2F left, right;

		public VectorPair(V2F left, V2F right) {
			this.left = left;
			this.right = right;
		}
	}
	
	private BezierStripPath() { }
	
}
