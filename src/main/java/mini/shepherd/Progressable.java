/*
 * Reports how much an object contributes to a given Progress goal.
 */
package mini.shepherd;

public interface Progressable {
	public int getProgress(Progress p);
}
