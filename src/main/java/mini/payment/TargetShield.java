/*
 * A shield pinned to another entity: each step its position is recomputed as the target's position
 * plus a fixed offset, before the base Shield step runs.
 */
package mini.payment;

import mini.owg.MinEntity;

import owg.util.euclidian.V2D;

public class TargetShield extends Shield {
	
	private final MinEntity target;
	private V2D offset;
		
	public TargetShield(double radius, MinEntity target, V2D offset) {
		super(getPosition(target, offset), radius);
		this.target = target;
		this.offset = offset;
	}
	
	public static V2D getPosition(MinEntity target, V2D offset) {
		return target.pos.clone().add(offset);
	}
	
	@Override
	public void step() {
		pos = getPosition(target, offset);
		super.step();
	}
}
