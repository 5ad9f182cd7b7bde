/*
 * Static helpers for event keys, kept as flags in the TRACK world's store. add returns the store's
 * own result, and the event overload looks up the key held by event.key.
 */
package mini.track;

import mini.track.placeable.PlaceableEnvironmentEvent;

import world.World;

public final class EventKeys {

    public static boolean add(final String eventKey) {
        return World.TRACK.store().addFlag(eventKey);
    }

    public static boolean has(final String eventKey) {
        return World.TRACK.store().hasFlag(eventKey);
    }

    public static boolean has(final PlaceableEnvironmentEvent event) {
        return has(event.key.get());
    }

    private EventKeys() {}
}
