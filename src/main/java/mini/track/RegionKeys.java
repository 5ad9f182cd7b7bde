/*
 * Stores whether a region was visited as a flag in the track store, keyed by region name, so
 * regions sharing a name share one flag.
 */
package mini.track;

import world.World;

public final class RegionKeys {

	public static boolean markVisited(Region region) {
		return World.TRACK.store().addFlag(createVisitedKey(region));
	}

	public static boolean isVisited(Region region) {
		return World.TRACK.store().hasFlag(createVisitedKey(region));
	}

	private static String createVisitedKey(Region region) {
		return "region." + region.name + ".visited";
	}

	private RegionKeys() {
	}

}
