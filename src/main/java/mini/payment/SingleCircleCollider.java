/*
 * Circle hitbox contract: implementers give a centre and a radius, and the defaults test for
 * overlap with another circle or defer to a MultiCircleCollider. Both sides' canCollide must
 * agree. XYRadius is a fixed circle, built in bulk by constructSingleCircleArray.
 */
package mini.payment;

import graphics.Shape;

import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;

public interface SingleCircleCollider {

	double getRadius();
	
	V2D getPosition();
	
	default boolean canCollide() {
		return true;
	}
	
	default boolean cCollidesWith(SingleCircleCollider c) {
		// The comparison is strict, so circles that exactly touch do not collide.
		if(canCollide() && c.canCollide() && getPosition().distance(c.getPosition()) < getRadius() + c.getRadius()) {
			return true;
		}
		return false;
	}
	
	default boolean cCollidesWith(MultiCircleCollider m) {
		if(canCollide() && m.cCollidesWith(this)) {
			return true;
		}
		return false;
	}
	
	default void render() {
		V2D pos = getPosition();
		Shape.drawCircle((float)pos.x(), (float)pos.y(), (float)getRadius());
	}
	
	public static class XYRadius implements SingleCircleCollider {
		private final V2D position;
		private final double radius;
		
		public XYRadius(V2D position, double radius) {
			this.position = position;
			this.radius = radius;
		}

		@Override
		public double getRadius() {
			return radius;
		}

		@Override
		public V2D getPosition() {
			return position;
		}
	}
	
	public static SingleCircleCollider[] constructSingleCircleArray(V2D origin, float scale, V3D... xyRadius) {
		final SingleCircleCollider[] output = new SingleCircleCollider[xyRadius.length];
		for(int i = 0; i < xyRadius.length; i++) {
			final V3D xyr = xyRadius[i];
			// Each V3D packs x, y and radius. The centre is shifted by origin and then scaled: for
			// example, (40, 20, 8) with origin (32, 16) and scale 2 gives centre (16, 8) and
			// radius 16.
			output[i] = new XYRadius(new V2D(xyr.x(), xyr.y()).sub(origin).multiply(scale), (xyr.z() * scale));
		}
		return output;
	}
}
