/*
 * Defines an editor entity that the editor can place, scale and rotate, with three link sets it
 * can connect to other instances of the same class. previous is marked as an input, next as an
 * output, and mate is unmarked; each has its own color. Rendering draws a textured unit square,
 * translated, rotated and scaled in that order. step adds speed to pos each frame, but speed is
 * only assigned in the constructor.
 */
package zulu.editorTest;

import bogus.core.BogusCore;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.linking.Colored;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class Mogen extends EntityBase implements Placeable2D, Scaleable2D, Rotateable2D {
	private String name;
	private V2D pos, speed;
	private float xScale, yScale;
	
	/**
	 * The annotations mark which link set is an input and which an output, and give each set its
	 * color as hex. mate carries only a color.
	 */
	@Input @Colored("00FF00")
	public final LinkSet<Mogen, Mogen> previous;
	@Output @Colored("0000FF")
	public final LinkSet<Mogen, Mogen> next;
	@Colored("FF0000")
	public final LinkSet<Mogen, Mogen> mate;
	
	public Mogen(InstanceList list, V2D pos, float xScale, float yScale) {
		super(list, 0);
		this.pos = pos;
		speed = new V2D();
		this.xScale = xScale;
		this.yScale = yScale;
		
		// Each set is created with this as its owner and Mogen.class as the linked type. previous
		// gets no constraint, next gets LinkConstraints.noCycles and mate gets LEqual(2).
		previous = new LinkSet<Mogen, Mogen>(this, Mogen.class);
		next = new LinkSet<Mogen, Mogen>(this, Mogen.class, LinkConstraints.noCycles);
		mate = new LinkSet<Mogen, Mogen>(this, Mogen.class, new LinkConstraints.LEqual(2));
	}
	
	// Rotateable2D
	private float angle;
	
	@Override
	public float getAngle() {
		return angle;
	}
	
	@Override
	public void setAngle(float newAngle, boolean tentative) {
		angle = newAngle;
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
		// Writes into the V2D passed to the constructor, because pos holds that same reference.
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
		
		m.push();
		// The texture is enabled after push and disabled before pop, so only this square is
		// textured and later draws are not.
		BogusCore.egl.enableTexture2D(TextureLib.tex("editorCursor"), 0);
		m.translatef((float)pos.x(), (float)pos.y(), 0);
		// Rotates about the negative z axis. Because this comes after translate and before scale,
		// the square turns about pos, and scaling happens in the rotated frame.
		m.rotatef(angle, 0, 0, -1);
		m.scalef(xScale, yScale, 1);
		BogusCore.egl.unitSquare.render();
		BogusCore.egl.disableTexture();
		m.pop();
	}
}
