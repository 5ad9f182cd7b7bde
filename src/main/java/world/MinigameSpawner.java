package world;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.Details;
import bogus.minigame.detail.DetailsRequest;

/**
 * represents a minigame that can be instantiated
 *
 */
public interface MinigameSpawner
{
	/**
	 * instantiate a loaded instance of a minigame.
	 * content for the minigame has already been loaded.
	 * minigames should initialize the parts of themselves that affect startup time in {@link MinigameBase#init}
	 * @return the loaded minigame instance
	 */
	public MinigameBase makeMinigameInstance();
	
	/**
	 * Gets the details to display for this minigame.
	 * @param request the details request
	 * @return the details
	 */
	public default Details getDetails(DetailsRequest request)
	{
		// Null here means nothing to display, as for the cursors and credits defaults.
		return null;
	}
	
	public default byte[] getCursors()
	{
		return null;
	}
	
	public default String getCredits()
	{
		return null;
	}
}
