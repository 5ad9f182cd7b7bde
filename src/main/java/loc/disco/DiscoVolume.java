/*
 * Rescales saved disco volume so the happy minimum maps to 0 and full volume to 1, giving 1 before
 * the disco world has loaded.
 */
package loc.disco;

import world.World;

public final class DiscoVolume
{
    public static double value()
    {
        if (!World.DISCO.hasBeenLoaded())
            return 1;

        return (DiscoSpawner.volume.value() - Disco.MINIMUM_HAPPY_VOLUME) / (1 - Disco.MINIMUM_HAPPY_VOLUME);
    }

    public static boolean isTooQuiet()
    {
        return value() < 0;
    }

    private DiscoVolume() {}
}
