package mini.track.util;

import java.util.ArrayList;
import java.util.List;

import mini.track.Track;
import mini.track.placeable.WorldEntrance;

import world.World;

public final class GramesCount {
	
	private static final List<WorldEntrance> allWorldEntrances = new ArrayList<>();
	
	/**
	 * Clears the list first so that repeated calls do not count the same entrance twice.
	 */
	public static void populate() {
		free();
		
		Track.track().editor.worldObjectsImmutable
			.stream()
			.filter(x -> x.a instanceof WorldEntrance)
			.map(x -> (WorldEntrance)x.a)
			.forEach(allWorldEntrances::add);
	}
	
	public static void free() {
		allWorldEntrances.clear();
	}
	
	/**
	 * Gets the number of unlocked grames (world entrances that have not been destroyed)
	 */
	public static int getUnlockedGramesCount() {
		return (int)allWorldEntrances.stream().filter(x -> !x.isDestroyed()).count();
	}
	
	/**
	 * Gets the number of grames linked to all worlds. Until the credits world has been loaded, this method returns a fall back total.
	 */
	public static int getTotalGramesCount() {
		if (World.CREDITS.hasBeenLoaded()) {
			return allWorldEntrances.size();
		}
		
		// Fallback total used until CREDITS has been loaded.
		return 336;
	}
	
	private GramesCount() { }
	
}
