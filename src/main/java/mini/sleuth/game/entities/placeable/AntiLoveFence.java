/*
 * LoveFence variant whose satisfied check is the negation of LoveFence's, drawn with its own
 * texture and given a fixed name and a fixed nametag color.
 */
package mini.sleuth.game.entities.placeable;

import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class AntiLoveFence extends LoveFence {
	public AntiLoveFence(V2D pos) {
		super(pos);
	}
	
	@Override
	protected boolean satisfied() {
		return !super.satisfied();
	}

	@Override
	protected String texName() {
		return "anti love fence";
	}
	
	private static final ColorF COLOR = new ColorF("#94CCFC");

	@Override
	public ColorF nametagColor() {
		return COLOR;
	}

	@Override
	public String name() {
		return "Lovers' Anti-Fence";
	}
}
