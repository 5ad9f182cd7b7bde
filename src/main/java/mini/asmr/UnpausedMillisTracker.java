/*
 * Supplies the millisecond clock that Mouth measures its label times against.
 */
package mini.asmr;

public interface UnpausedMillisTracker {
	
	long getUnpausedMillis();
	
}
