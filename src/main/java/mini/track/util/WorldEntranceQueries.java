/*
 * Finds the WorldEntrance on the track whose world was loaded most recently.
 * getLastVisitedWorldEntrance maps each WorldEntrance instance to its world. It then walks the
 * world list from getWorlds, newest first, and returns the first entrance it finds. If none match,
 * it prints the worlds it searched and returns null. getWorlds copies the load history, drops a
 * trailing TRACK load, and replaces each remaining TRACK entry with TrackSpawner's last touched
 * world.
 */
package mini.track.util;

import fenlanix.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.stream.Collectors;

import mini.track.Track;
import mini.track.TrackSpawner;
import mini.track.placeable.WorldEntrance;

import world.World;
import world.WorldLoad;

public final class WorldEntranceQueries
{
    public static WorldEntrance getLastVisitedWorldEntrance()
    {
        // Collectors.toMap throws IllegalStateException if two entrances report the same world.
        final Map<World, WorldEntrance> worldEntrances = Track
                .track()
                .list()
                .getInstances(WorldEntrance.class)
                .stream()
                .collect(Collectors.toMap(WorldEntrance::getWorld, w -> w));

        final List<World> worlds = getWorlds();

        // Walking backwards makes later loads win; e.g. loads [A, B, A] with entrances for A and B
        // return A's entrance.
        for (final ListIterator<World> worldIterator = worlds.listIterator(worlds.size()); worldIterator.hasPrevious(); )
        {
            final World world = worldIterator.previous();

            if (worldEntrances.containsKey(world))
            {
                return worldEntrances.get(world);
            }
        }

        System.err.println("Failed to find an acceptable last-loaded world in the worldLoads: "
                + JsonUtils.serialize(worlds) + "\nReturning null.");

        return null;
    }

    private static List<World> getWorlds()
    {
        // The new ArrayList is a copy, so the removal below never changes the list
        // World.getWorldLoads returned.
        final List<WorldLoad> worldLoads = new ArrayList<>(World.getWorldLoads());

        // Only the last entry is dropped; earlier TRACK loads stay and are mapped to the last
        // touched world below.
        if (!worldLoads.isEmpty() && worldLoads.get(worldLoads.size() - 1).world == World.TRACK)
            worldLoads.remove(worldLoads.size() - 1);

        return worldLoads
                .stream()
                .map(l -> l.world == World.TRACK ? TrackSpawner.getLastTouchedWorld() : l.world)
                .collect(Collectors.toList());
    }

    private WorldEntranceQueries() { }
}
