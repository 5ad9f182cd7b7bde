/*
 * Fence with its condition inverted, so it collapses while its worm is not satisfied and stands
 * while it is, with a "like" emblem.
 */
package mini.sleuth.game.entities.placeable;

import owg.util.euclidian.V2D;

public class AntiFence extends Fence {
	public AntiFence(V2D pos) {
		super(pos);
	}

	@Override
	protected boolean satisfied() {
		return !super.satisfied();
	}

	@Override
	protected String emblem() {
		return "like";
	}
	
	@Override
	public String name() {
		return ownedBy.getOppositeOwner().possessiveName() + " Anti-Fence";
	}
}
