/*
 * A fixed bridge vertex whose position is rounded to whole units. It refuses editor movement,
 * deletion and dropping, and it generates no markers.
 */
package mini.bridge;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class AnchorVertex extends BridgeVertex implements Placeable2D {

	private static final ColorF COL = new ColorF(0x408040, false);

	public AnchorVertex(InstanceList list, V2D pos) {
		// Rounding here means that every anchor sits on integer coordinates.
		super(list, new V2D(Math.round(pos.x()), Math.round(pos.y())), COL);
	}

	@Override
	public boolean isMovable() {
		return false;
	}

	@Override
	public boolean isDestructible() {
		return false;
	}

	@Override
	public void move(V2D newPos) {
		// Callers must check isMovable first.
		throw new UnsupportedOperationException();
	}

	@Override
	public Object drop() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getDefaultName() {
		return "Anchor_0000";
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public void generateMarkers() {
		markers.clear();
	}

}
