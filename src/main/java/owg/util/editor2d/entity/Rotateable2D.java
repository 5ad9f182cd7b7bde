package owg.util.editor2d.entity;

/**
 * A placeable object whose angle, in degrees, the editor can change.
 */
public interface Rotateable2D extends Placeable2D {
	public float getAngle();
	
	public void setAngle(float newAngle, boolean tentative);
	
	public default void setAngle(float newAngle) {
		setAngle(newAngle, false);
	}
}
