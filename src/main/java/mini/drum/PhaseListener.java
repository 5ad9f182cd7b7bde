/*
 * Callback that receives the new Phase when the phase changes and returns a boolean to its caller.
 */
package mini.drum;

public interface PhaseListener {
	public boolean phaseChanged(Phase phase);
}
