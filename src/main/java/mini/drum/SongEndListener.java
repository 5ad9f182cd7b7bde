/*
 * Callback that SongPlayer calls when its last repeat finishes.
 */
package mini.drum;

public interface SongEndListener {
	public void songEndEvent();
}
