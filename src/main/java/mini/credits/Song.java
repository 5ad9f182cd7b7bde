/*
 * Music track that can be started, reports progress, and signals its end.
 */
package mini.credits;

public interface Song {
	void start();
	public float getProgress();
	public boolean hasEnded();
}
