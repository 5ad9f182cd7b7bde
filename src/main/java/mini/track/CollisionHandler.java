package mini.track;

/**
 * Receives notifications when a collision with this handler begins and ends.
 */
public interface CollisionHandler {
	/** Called when a collision begins */
	public void onEnter();

	/** Called when a collision ends */
	public void onLeave();
}
