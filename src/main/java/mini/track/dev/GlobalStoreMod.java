/*
 * Two options: leave the global store alone, or apply DeveloperGlobalStore.
 */
package mini.track.dev;

public enum GlobalStoreMod
{
    NONE,
    APPLY_DeveloperGlobalStore
}
