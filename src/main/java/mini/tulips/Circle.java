/*
 * Resolves overlap between two circles by handing the pushed circle a target point, exactly
 * touching the pusher, along the line between their centres.
 */
package mini.tulips;

import owg.util.euclidian.V2D;

public interface Circle {
	public V2D position();
	public double radius();
	public void pushed(V2D towards);
	public static void push(Circle pusher, Circle pushed) {
		var ourRadius = pushed.radius() + pusher.radius();
		var distance = pushed.position().distance(pusher.position());
		if (distance < ourRadius) {
            V2D diff = pushed.position().clone().sub(pusher.position());
            // Example: pusher at origin, radii 1 and 2, pushed at (1,0): unit direction (1,0),
            // target (3,0).
            diff.multiply(1.0 / distance);
			pushed.pushed(pusher.position().clone().add(diff.multiply(ourRadius)));
		}
		
		
	}
}
