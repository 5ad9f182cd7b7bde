/*
 * Immutable record of one world load, giving which world and the System.currentTimeMillis value
 * taken when World.onContentLoad ran.
 */
package world;

public final class WorldLoad {
	public final World world;
	public final long timestampMillis;
	
	WorldLoad(final World world, final long timestampMillis) {
		this.world = world;
		this.timestampMillis = timestampMillis;
	}
	
}
