/*
 * Owns a collection of Response entities that it can add to and destroy together. It accepts mouse
 * interaction only while that collection is empty, and dropping it destroys and clears every
 * response.
 */
package mini.gallery;

import java.util.Collection;
import java.util.Collections;

public interface Respondable extends Interactable, Speaker {
	
	Collection<Response> getResponseCollection();
	
	@SuppressWarnings("ALL")
	default void addResponses(final Response... responses) {
		Collections.addAll(getResponseCollection(), responses);
	}
	
	@Override
	default boolean isMouseable() {
		return getResponseCollection().isEmpty();
	}
	
	default void killResponses() {
		// Each response is destroyed before the collection is emptied.
		for (final Response r : getResponseCollection()) r.destroy();
		getResponseCollection().clear();
	}
	
	@Override
	default void dropped() {
		killResponses();
	}
}
