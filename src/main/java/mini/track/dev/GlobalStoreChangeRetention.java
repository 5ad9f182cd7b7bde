/*
 * Two modes for keeping or discarding global store changes.
 */
package mini.track.dev;

public enum GlobalStoreChangeRetention
{
    RETAIN_CHANGES,
    DISCARD_CHANGES_ON_TRACK_END_OR_EDIT_MODE_BEGIN
}
