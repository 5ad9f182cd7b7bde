package mini.sleuth.game;

import mini.sleuth.game.entities.placeable.Borgus;

/**
 * Entities the Borgus can collide with and interact with.
 */
public interface Interactive extends Named{
    /**
     * Called when the Borgus and this instance collide.
     */
    Borgus.CollisionState presentedCollisionEvent(Borgus.CollisionState state);
}
