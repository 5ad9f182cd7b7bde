/*
 * Jitters a vector in place by adding Pseudo.random1 and random2 of the seed, scaled by magnitude.
 */
package mini.track.util;

import owg.util.euclidian.V2F;

public final class Boiler {

	public static V2F boil(V2F toBoil, float seed, float magnitude) {
		return toBoil.add(
				Pseudo.random1(seed) * magnitude,
				Pseudo.random2(seed) * magnitude);
	}
	
	private Boiler() { }
	
}
