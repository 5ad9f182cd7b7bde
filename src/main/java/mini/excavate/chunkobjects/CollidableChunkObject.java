/*
 * Collision queries that physics objects run against solid chunk objects.
 */
package mini.excavate.chunkobjects;

import mini.excavate.PhysicsObject;

public interface CollidableChunkObject {
	void testCollision(PhysicsObject subject, byte passIndex);

	boolean intersects(PhysicsObject subject);
	
	boolean isOnGround(PhysicsObject subject);
}
