/*
 * Implements a heavy item whose name is its editable text, so the nametag shows that text.
 * Presenting it, throwing it and picking it up do nothing, and it accepts only itself as a
 * replacement.
 */
package mini.sleuth.game.entities.placeable;

import mini.sleuth.game.ExplicitlyInteractive;
import mini.sleuth.game.entities.HoldableCellEntity;
import mini.sleuth.game.entities.Item;

import owg.util.data.property.Property;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Sign extends Item implements ExplicitlyInteractive {
	public final Property<String> textProperty;
	
	public Sign(V2D pos, boolean affectsGrid, String text) {
		super(pos, affectsGrid);
		this.textProperty = new Property<String>(text);
	}
	@Override public int weight() { return 10; }
	
	private final static ColorF COLOR = new ColorF("#CDAD85");
	@Override public ColorF nametagColor() { return COLOR; }
	
	/**
	 * Reads the property on each call, so an edit to the text shows at once.
	 */
	@Override public String name() { return this.textProperty.get(); }
	
	@Override
	public Borgus.CollisionState presentedCollisionEvent(Borgus.CollisionState state) {
		// nothing happens
		return state;
	}

	@Override
	public void renderAsHoldable(MatrixStack mv) {
		renderTexture(mv, TextureLib.tex("sign"), 0);
	}

	@Override
	public void pickedUpEvent() {
		// nothing happens
	}

	@Override
	public boolean acceptReplacement(HoldableCellEntity hce) {
		// Accepts only itself; every other holdable, and null, is refused.
		if (hce == this) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public Borgus.CollisionState throwCollisionEvent(Borgus.CollisionState state) {
		// nothing happens
		return state;
	}

	@Override
	public void throwBeginEvent(Borgus.CollisionState state) {
		// nothing happens
	}
}
