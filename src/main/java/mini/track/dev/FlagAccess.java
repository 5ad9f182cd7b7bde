/*
 * Removes a Flag by resolving its own store and key.
 */
package mini.track.dev;

import world.Flag;

public final class FlagAccess
{
    public static void removeFlag(Flag flag) {
        StoreEntryDecoratorAccess.getStore(flag).removeFlag(StoreEntryDecoratorAccess.getKey(flag));
    }

    private FlagAccess() { }
}
