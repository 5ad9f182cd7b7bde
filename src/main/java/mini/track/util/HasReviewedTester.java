package mini.track.util;

import world.World;
import world.thumbs.Thumb;

public final class HasReviewedTester {
	
	/**
	 * Returns true if the player has left a review for at least one grame.
	 */
	public static boolean hasLeftReviewForAtLeastOneGrame() {
		for (World world : World.values) {
			// Any thumb other than NONE counts as a review.
			if (world.store().thumb != Thumb.NONE) {
				return true;
			}
		}
		
		return false;
	}
	
	private HasReviewedTester() { }
	
}
