/*
 * Collision tests for shapes made of several circles. Each circle's getPosition is an offset from
 * this object's own position. A hit is any pair of circles whose centres are closer than the sum
 * of their radii, strictly, so radii 16 and 20 at a distance of exactly 36 do not collide.
 */
package mini.payment;

import owg.util.euclidian.V2D;

public interface MultiCircleCollider{

	SingleCircleCollider[] getColliders();

	V2D getPosition();

	default boolean canCollide(){
		return true;
	}

	default boolean cCollidesWith(SingleCircleCollider c){
		if(!canCollide()) return false;
		for(SingleCircleCollider collider : getColliders()){
			if(!collider.canCollide()) continue;
			final V2D offsetPosition = collider.getPosition().clone().add(getPosition());
			if(offsetPosition.distance(c.getPosition()) < collider.getRadius() + c.getRadius()) return true;
		}
		return false;
	}

	default boolean cCollidesWith(MultiCircleCollider m){
		if(!canCollide()) return false;
		for(SingleCircleCollider collider : getColliders()){
			// In this method only m's circles are filtered by canCollide.
			for(SingleCircleCollider c : m.getColliders()){
				if(!c.canCollide()) continue;
				final V2D offsetMyPosition = collider.getPosition().clone().add(getPosition());
				final V2D offsetOtherPosition = c.getPosition().clone().add(m.getPosition());
				if(offsetMyPosition.distance(offsetOtherPosition) < collider.getRadius() + c.getRadius()) return true;
			}
		}
		return false;
	}

	default void render(){
		for(SingleCircleCollider collider : getColliders()){
			collider.render();
		}
	}
}
