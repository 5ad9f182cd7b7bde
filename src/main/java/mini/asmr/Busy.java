/*
 * Contract for a timed activity that is stepped once per frame: step reports a handover by
 * throwing BusyChangedException with the next Busy, or reports completion by throwing
 * BusyEndedException.
 */
package mini.asmr;

public interface Busy {
	public class BusyChangedException extends Exception {
		private static final long serialVersionUID = -3096217123001230404L;
		public final Busy next;

		public BusyChangedException(Busy next) {
			this.next = next;
		}
	}

	public class BusyEndedException extends Exception {
		private static final long serialVersionUID = 5746795791905040653L;
	}

	public void step() throws BusyChangedException, BusyEndedException;

	public boolean hasKey(String key);

}
