/*
 * Defines a sample entity for the 2D editor that draws as a square at pos, sized by xScale and
 * yScale. It lets the editor move it, rescale it and hit-test points against it, and it exposes
 * two callbacks as buttons. step adds speed to pos each frame. speed is only assigned in the
 * constructor, so within this class the entity stays where the editor puts it.
 */
package zulu.editorTest;

import bogus.core.BogusCore;

import owg.util.data.property.Property;
import owg.util.editor2d.AsButton;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Touchable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public class Dumdum extends EntityBase implements Placeable2D, Scaleable2D, Touchable2D {
	private String name;
	/**
	 * pos is the V2D passed to the constructor, not a copy, so setLocation and step change the
	 * caller's vector as well.
	 */
	private V2D pos, speed;
	private float xScale, yScale;
	
	// Values are truncated to at most 4 characters
	public final Property<String> bubbus = new Property<>((owner, oldValue, newValue) ->
		newValue.substring(0, Math.min(newValue.length(), 4)), "Bahb");
	
	public Dumdum(InstanceList list, EditorTest editorTest, V2D pos, float xScale, float yScale) {
		// Builds the entity exactly as the other constructor does, then prints the EditorTest it
		// was given.
		this(list, pos, xScale, yScale);
		System.out.println(editorTest);
	}
	
	public Dumdum(InstanceList list, V2D pos, float xScale, float yScale) {
		super(list, 0);
		this.pos = pos;
		speed = new V2D();
		this.xScale = xScale;
		this.yScale = yScale;
	}
	
	// Scaleable2D
	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative) {
		xScale = newXScale;
		yScale = newYScale;
	}
	
	@Override
	public float getXScale() {
		return xScale;
	}
	
	@Override
	public float getYScale() {
		return yScale;
	}
	
	// Placeable2D
	@Override
	public void setLocation(double x, double y, boolean tentative) {
		pos.set(x, y);
	}
	
	@Override
	public double getX() {
		return pos.x();
	}
	
	@Override
	public double getY() {
		return pos.y();
	}
	
	@Override
	public String getDefaultName() {
		return getClass().getSimpleName();
	}

	@Override
	public String toString() {
		return getName();
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void setName(String newName) {
		name = newName;
	}
	
	@Override
	public void beginStep() {}

	@Override
	public void step() {
		pos.add(speed);
	}

	@Override
	public void endStep() {}
	
	@Override
	public void render() {
		MatrixStack m = BogusCore.egl.modelviewMatrix();
		
		// The push here and the pop below restore the modelview matrix, so this entity's transform
		// does not leak into the next entity drawn.
		m.push();
		
		// Translate comes before scale so the scale multiplies only the square's own size and not
		// the offset to pos.
		m.translatef((float)pos.x(), (float)pos.y(), 0);
		m.scalef(xScale, yScale, 1);
		BogusCore.egl.nwSquare.render();
		
		m.pop();
	}
	
	// Touchable2D
	@Override
	public boolean touches(double x, double y) {
		// Hit-tests a half-open box from pos to pos plus the scales, so the scales act as width
		// and height in world units. With pos (10,20) and xScale 5, x=14.9 hits and x=15 misses. A
		// zero or negative scale makes every point miss.
		if(x >= pos.x() && y >= pos.y() && x < pos.x() + xScale && y < pos.y() + yScale) return true;
		return false;
	}
	
	// Callbacks
	@AsButton
	public void doThing() {
		System.out.println(getName() + ".doThing()");
	}
	
	@AsButton
	public void doOtherThing() {
		// Always throws, so pressing this button reports an UnsupportedOperationException to
		// whatever invoked the callback.
		throw new UnsupportedOperationException("Oops");
	}
}
