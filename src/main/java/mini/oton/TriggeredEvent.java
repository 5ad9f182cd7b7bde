package mini.oton;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;

/**
 * A placeable that does its thing when a linked Hotspot is clicked.
 */
public abstract class TriggeredEvent extends EntityBase implements Placeable2D {
	protected double x, y;
	/**
	 * Null until setName is called. getDefaultName gives the simple class name.
	 */
	private String name;

	public TriggeredEvent(InstanceList list, V2D pos) {
		super(list);
		setLocation(pos.x(), pos.y(), false);
	}

	/**
	 * Called when it's time for this object to "do its thing".
	 */
	public abstract void run();

	/**
	 * The entity does nothing per step or frame; it acts only through run().
	 */
	@Override
	public void beginStep() {
	}

	@Override
	public void step() {
	}

	@Override
	public void endStep() {
	}

	@Override
	public void render() {
	}

	@Override
	public void setLocation(double x, double y, boolean tentative) {
		// The tentative flag is ignored, so every call moves the event.
		this.x = x;
		this.y = y;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public String getDefaultName() {
		return getClass().getSimpleName();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		this.name = newName;
	}
}
