/*
 * Callback interface whose single method, hit, receives a chord index.
 */
package mini.drum;

public interface DrumListener {

	public void hit(int chordIndex);
	
}
