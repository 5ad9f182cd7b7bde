/*
 * Maps the time since start to a mouth shape, using label times in milliseconds and byte shape
 * codes kept in parallel arrays.
 */
package mini.asmr;

import java.util.ArrayList;

import owg.util.Asserter;
import owg.util.data.Pair;

public class Mouth {
	
	/**
	 * All clips without labels share this instance; it keeps no start state and always answers 0,
	 * whereas the base getMouth needs start and at least one entry.
	 */
	public static final Mouth AGAPE = new Mouth() {
		@Override
		public void start(UnpausedMillisTracker umt) {
		}
		
		@Override
		public Integer getMouth(UnpausedMillisTracker umt) {
			return 0;
		}
	};
	
	private final long[] msDelay;
	private final byte[] mouth;
	
	Mouth(ArrayList<Pair<Long, Byte>> lp) {
		msDelay = new long[lp.size()];
		mouth = new byte[msDelay.length];
		for (int i = 0; i < msDelay.length; i++) {
			final Pair<Long, Byte> p = lp.get(i);
			msDelay[i] = p.a;
			mouth[i] = p.b;
		}
	}
	
	private Mouth() {
		msDelay = new long[0];
		mouth = new byte[0];
	}
	
	private Long startTime;
	private int indexAt;
	
	public void start(UnpausedMillisTracker umt) {
		startTime = umt.getUnpausedMillis();
		indexAt = 0;
	}
	
	/** Returns null if the mouth is not available at this present time (delayed) */
	public Integer getMouth(UnpausedMillisTracker umt) {
		Asserter.check(startTime != null, "Mouth not started!");
		final long currentTime = umt.getUnpausedMillis();
		if (startTime + msDelay[0] > currentTime)
			return null;
		// indexAt only moves forward: with times {0, 200, 500}, at 350 ms after start it stops at
		// 1.
		while (indexAt < msDelay.length - 1 && currentTime >= msDelay[indexAt + 1] + startTime)
			indexAt++;
		return mouth[indexAt] & 255;
	}
}
