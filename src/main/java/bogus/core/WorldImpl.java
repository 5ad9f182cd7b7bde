/*
 * Describes a world: content-load hook, content target and minigame instance.
 */
package bogus.core;

import bogus.minigame.MinigameBase;

public interface  WorldImpl {

	void onContentLoad();

	String getContentTarget();

	MinigameBase getMinigameInstance();

}
