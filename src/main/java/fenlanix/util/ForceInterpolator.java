/*
 * Holds a list of decaying forces and, for a query point, blends the forces in range into one
 * result. The result's x and y are the influence-weighted average position of the contributing
 * forces, and z is the average of their influence-weighted values. step advances every force once
 * and drops each one that reports it has finished. All distance checks compare squared distances.
 */
package fenlanix.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import owg.util.Calc;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3F;

public class ForceInterpolator {

	private final List<Force> forces = new ArrayList<>();

	public void add(Force force) {
		forces.add(force);
	}

	public void step() {
		final Iterator<Force> it = forces.iterator();
		while (it.hasNext())
			if (it.next().step())
				it.remove();
	}

	public V3F force(V2F pos, float sqRadius, float time) {
		final V2F source = new V2F();
		float sourceInfluence = 0.0f;
		int forceProducers = 0;
		float cumulativeForce = 0.0f;

		for (Force force : forces) {
			// Squared distance minus the query's squared radius, floored at 0, so points within
			// that radius count as lying on the force.
			final float distance = Math.max(0.0f, pos.sqDistance(force.pos) - sqRadius);
			final float forceRadius = force.sqRadius(time);
			if (distance <= forceRadius) {
				final float value = force.value(time);
				// Weight falls linearly from 1 at the force to 0 at its squared radius; for
				// example, a distance of 25 with a radius of 100 gives 0.75.
				final float influence = 1.0f - distance / forceRadius;

				source.add(force.pos, influence);
				cumulativeForce += influence * value;
				sourceInfluence += influence;
				++forceProducers;
			}
		}

		if (sourceInfluence != 0.0f)
			source.multiply(1.0f / sourceInfluence);		
		// Averages over the number of forces in range rather than over total influence, so weak
		// forces at the edge pull the value toward 0; with no forces in range, z is 0.
		final float force = (forceProducers == 0) ? 0 : (cumulativeForce / forceProducers);

		return new V3F(source.x(), source.y(), force);
	}

	public static abstract class Force {

		public final V2F pos;

		protected Force(V2F pos) {
			this.pos = pos;
		}

		abstract boolean step();

		abstract float value(float time);

		abstract float sqRadius(float time);

		@Override
		public String toString() {
			return pos.toString();
		}
	}

	public static class LiquidForce extends Force {

		private float life = 1.0f;
		private final float m;
		private final float b;
		private final float cycle;
		private final float scale;
		private final float sqRadius; 

		public LiquidForce(V2F pos, float m, float b, float cycle, float scale, float sqRadius) {
			super(pos);

			this.m = m;
			this.b = b;
			this.cycle = cycle;
			this.scale = scale;
			this.sqRadius = sqRadius;
		}

		@Override
		boolean step() {
			// life follows the recurrence m*life + b starting from 1; with m 0.9 and b -0.01 it
			// becomes 0.89, then 0.791, and the force is removed once life reaches 0 or below.
			life = m * life + b;
			if (life <= 0.0f)
				return true;

			return false;
		}

		@Override
		float value(float time) {
			// Oscillates with time and shrinks as life decreases.
			return Calc.fastCos(time * cycle) * scale * life;
		}

		@Override
		float sqRadius(float time) {
			return sqRadius;
		}

	}

}
