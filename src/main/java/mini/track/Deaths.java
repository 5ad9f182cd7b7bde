/*
 * Counts deaths as the number of single graves plus the summed getAmount of every mass grave, or 0
 * while no graveyard exists.
 */
package mini.track;

import world.graveyard.Graveyard;
import world.graveyard.MassGrave;

public final class Deaths {

	public static int getCount() {
		if (Graveyard.graveyard == null)
			return 0;

		int massGravesCount = 0;
		for (final MassGrave massGrave : Graveyard.graveyard.massGraves.values()) {
			final int amount = massGrave.getAmount();
			massGravesCount += amount;
		}

		return Graveyard.graveyard.graves.size() + massGravesCount;
	}

	private Deaths() {}
}
