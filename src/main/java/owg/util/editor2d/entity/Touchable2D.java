package owg.util.editor2d.entity;

/**
 * A placeable object with an area; the editor highlights it when the mouse is inside that area
 * instead of measuring the distance to its position.
 */
public interface Touchable2D extends Placeable2D {
	public boolean touches(double x, double y);
}
