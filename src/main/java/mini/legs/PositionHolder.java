/*
 * An entity with a position and alarm slots but no behaviour of its own.
 */
package mini.legs;

import fenlanix.deprecated.Entity;

import owg.util.euclidian.V2D;

public class PositionHolder extends Entity {

	public PositionHolder(V2D pos, int alarms) {
		super(pos, alarms);
	}

}
