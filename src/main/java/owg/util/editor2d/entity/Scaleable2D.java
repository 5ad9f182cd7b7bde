package owg.util.editor2d.entity;

/**
 * A placeable object whose x and y scale the editor can change.
 */
public interface Scaleable2D extends Placeable2D {
	public float getXScale();
	
	public float getYScale();
	
	public void setScale(float newXScale, float newYScale, boolean tentative);
	
	public default void setScale(float newXScale, float newYScale) {
		setScale(newXScale, newYScale, false);
	}
}
