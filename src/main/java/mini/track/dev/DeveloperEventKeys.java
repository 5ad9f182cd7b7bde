/*
 * Developer helpers that select PlaceableEnvironmentEvent instances in the current track's
 * instance list by a predicate and then act on each match. An event can be forced to run, or have
 * its key added to or removed from the TRACK world store as a flag. withName and withKey build the
 * usual predicates.
 */
package mini.track.dev;

import java.util.function.Consumer;
import java.util.function.Predicate;

import mini.track.Track;
import mini.track.placeable.PlaceableEnvironmentEvent;

import world.World;

public final class DeveloperEventKeys
{
    public static void forceShouldRunForEvent(Predicate<PlaceableEnvironmentEvent> placeableEnvironmentEventPredicate) {
        whereDo(placeableEnvironmentEventPredicate, e -> e.devForceShouldRun = true);
    }

    public static void addKeyForEvent(Predicate<PlaceableEnvironmentEvent> placeableEnvironmentEventPredicate) {
        // The event's key value is used directly as the flag name in the TRACK store.
        whereDo(placeableEnvironmentEventPredicate, e -> World.TRACK.store().addFlag(e.key.get()));
    }

    public static void removeKeyForEvent(Predicate<PlaceableEnvironmentEvent> placeableEnvironmentEventPredicate) {
        whereDo(placeableEnvironmentEventPredicate, e -> World.TRACK.store().removeFlag(e.key.get()));
    }

    public static Predicate<PlaceableEnvironmentEvent> withName(String name) {
        return placeableEnvironmentEvent -> placeableEnvironmentEvent.getName().equals(name);
    }

    public static Predicate<PlaceableEnvironmentEvent> withKey(String key) {
        // Compares the key value, not the event's name; each event has its key read on every test.
        return placeableEnvironmentEvent -> placeableEnvironmentEvent.key.get().equals(key);
    }

    /**
     * Acts only on events present in Track.track().list() right now; with no match, nothing
     * happens.
     */
    private static void whereDo(Predicate<PlaceableEnvironmentEvent> wherePredicate, Consumer<PlaceableEnvironmentEvent> doConsumer) {
        for (PlaceableEnvironmentEvent placeableEnvironmentEvent : Track.track().list().getInstances(PlaceableEnvironmentEvent.class))
            if (wherePredicate.test(placeableEnvironmentEvent))
                doConsumer.accept(placeableEnvironmentEvent);
    }

}
