/*
 * Strengthening item that lasts a set number of uses, showing the remaining count in its name and
 * as a row of tick squares.
 */
package mini.sleuth.game.entities;

import bogus.core.BogusCore;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public abstract class StrengtheningItemMultipleUses extends StrengtheningItem {
	private int uses;
	
	public StrengtheningItemMultipleUses(V2D pos, boolean affectsGrid, int uses) {
		super(pos, affectsGrid);
		this.uses = uses;
	}
	
	@Override
	protected final boolean consumedEvent() {
		consumedEvent2();
		// Predecrement: with 3 uses the first two calls return false (3→2, 2→1) and the third
		// returns true (1→0); a start value of 0 or less is consumed on the first use.
		if (--uses <= 0)
			return true;
		return false;
	}
	
	protected abstract void consumedEvent2();
	
	@Override
	public void renderSimplest(MatrixStack mv) {
		// Calls the base texture drawing directly, since renderAsHoldable here calls
		// renderSimplest and the inherited renderSimplest would call back into it.
		super.renderAsHoldable(mv);
	}
	
	protected abstract String name2();
	
	@Override
	public final String name() {
		return name2() + " (" + uses + ")";
	}
	
	@Override
	public void renderAsHoldable(MatrixStack mv) {
		// The push and pop keep the item's own drawing transform from carrying into the tick row.
		mv.push();
		renderSimplest(mv);
		mv.pop();
		
		BogusCore.egl.enableTexture2D(TextureLib.tex("usage tick"), 0);
		mv.scalef(8f, 8f, 1f);
		// Each tick is scaled by 8 and shifted one unit right, so two uses draw squares at x 0 and
		// 8.
		for (int i = 0; i < uses; ++i) {
			BogusCore.egl.nwSquare.render();
			mv.translatef(1, 0, 0);
		}
	}
}
