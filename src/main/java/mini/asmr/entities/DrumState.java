package mini.asmr.entities;

/** State used to decide how a Drummable animates based on user interaction */

enum DrumState {
	/**
	 * Set only on the step of the click; drives the strike restart and drum bump.
	 */
	STRIKE_FRESH,
	STRIKE,
	STROKE
}
