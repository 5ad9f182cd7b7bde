/*
 * Revokes a medal by removing the flag stored under the medal's key from its store, both read
 * through StoreEntryDecoratorAccess.
 */
package mini.track.dev;

import world.Medal;

public final class MedalAccess
{
    public static void revokeMedal( Medal medal )
    {
        StoreEntryDecoratorAccess.getStore( medal ).removeFlag( StoreEntryDecoratorAccess.getKey( medal ) );
    }

    private MedalAccess()
    {
    }
}
