package owg.util.editor2d.entity;

import owg.util.data.property.Property;
import owg.util.data.property.PropertyUtil;

/**
 * An object that the editor can place, name, select and destroy. EntityBase supplies the
 * identity, rendering and destruction methods.
 */
public interface Placeable2D {
	/**
	 * @param tentative true while the user is still dragging, so an implementation may skip
	 * expensive updates until the final call.
	 */
	public void setLocation(double x, double y, boolean tentative);
	
	public default void setLocation(double x, double y) {
		setLocation(x, y, false);
	}
	
	public double getX();
	
	public double getY();
	
	public String getDefaultName();
	
	public String getName();
	
	public void setName(String newName);
	
	public long getID();
	
	public void render();
	
	public void destroy();
	
	public boolean isDestroyed();
	
	/** Undoes destroy(), as when a deletion is undone in the editor. */
	public void revive();
	
	/**
	 * The name followed by the values of the object's visible properties, used to search for
	 * objects by their settings.
	 */
	public default String getNameWithProperties() {
		StringBuilder sb = new StringBuilder();
		sb.append(getName());
		sb.append(" (").append(getClass().getSimpleName()).append(')');
		for (Property<?> p : PropertyUtil.getProperties(this, PropertyUtil.P_NOT_HIDDEN)) {
			sb.append(' ').append(PropertyUtil.nameOf(p, this)).append('=').append(p.get());
		}
		return sb.toString();
	}
}
