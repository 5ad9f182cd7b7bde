/*
 * Turns the object into a Positionable, looks up the terrain height at its XY and sets its z to
 * that height, keeping x and y.
 */
package mini.track.util;

import owg.util.euclidian.V3D;

public final class Grounder {
	
	/**
	 * Places the object on the terrain.
	 */
	public static void ground(Object object) {
		final Positionable positionable = PositionableConverter.convert(object);
		final V3D positionablePos = positionable.get();
		final float z = TrackDisplacementCalculator.getZ((float)positionablePos.x(), (float)positionablePos.y());
		positionable.set(positionablePos.x(), positionablePos.y(), z);
	}
	
	private Grounder() { }
	
}
