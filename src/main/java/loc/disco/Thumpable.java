/*
 * Receiver for beat events, given the beat's id and intensity.
 */
package loc.disco;

public interface Thumpable {
    void thump(int beatId, float intensity);
}
