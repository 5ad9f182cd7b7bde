/*
 * Base for ephemeral holdable items: it always passes true for everAffectsGrid and draws in the
 * world exactly as it draws when held.
 */
package mini.sleuth.game.entities;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public abstract class Item extends HoldableCellEntity implements Ephemeral {
	public Item(V2D pos, boolean affectsGrid) {
		super(pos, affectsGrid, true);
	}

	@Override
	protected final void render2(MatrixStack mv) {
		renderAsHoldable(mv);
	}
}
