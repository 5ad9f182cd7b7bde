/*
 * Four possible responses when something collides with the player.
 */
package mini.track;

public enum OnPlayerCollisionBehavior
{
  DO_NOTHING, STOP_PLAYER, KILL_DASSDOGG, HURT_PLAYER;
}
