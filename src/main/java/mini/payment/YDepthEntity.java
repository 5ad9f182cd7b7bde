/*
 * Base for entities whose depth follows their vertical position: depth is set to minus (y +
 * getZ()) at construction and before each step, and is left alone once the entity is destroyed.
 */
package mini.payment;

import fenlanix.deprecated.HMinigame;

import mini.owg.MinEntity;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;

public abstract class YDepthEntity extends MinEntity {

	public YDepthEntity(InstanceList list, V2D pos) {
		super(list, pos);
		updateDepth();
	}
	
	public YDepthEntity(V2D pos) {
		super(HMinigame.me.list, pos);
		updateDepth();
	}
	
	private void updateDepth() {
		if(!isDestroyed()) {
			this.setDepth(-(int)(pos.y() + getZ()));
		}
	}
	
	protected abstract double getZ();
	
	@Override
	public void step() {
		updateDepth();
		super.step();
	}
}
