/*
 * Editor rectangle that marks a group of placeables: it is drawn as a translucent green box and
 * hidden when started. Its position and size are set through the Placeable2D and Scaleable2D
 * methods, and iterating it yields the world objects whose position falls inside the box.
 */
package fenlanix.entity;

import bogus.core.BogusCore;

import java.util.Iterator;
import java.util.stream.Collectors;

import owg.util.Calc;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;

public class BoxGroup extends FenlanixEntity implements Placeable2D, Scaleable2D, Startable2D, Iterable<Placeable2D> {

	private final Editor2D editor;
	private final V2D pos;
	private final V2F scale;
	
	public BoxGroup(InstanceList list, Editor2D editor, V2D pos) {
		super(list);
		
		this.editor = editor;
		// The given V2D is stored, not copied, so setLocation also changes the caller's vector.
		this.pos = pos;
		this.scale = new V2F(16, 16);
	}
	
	@Override
	public void beginStep() {
		
	}
	
	@Override
	public void step() {
		
	}

	@Override
	public void setLocation(double x, double y, boolean tentative) {
		this.pos.set(x, y);
	}
	
	@Override
	public double getX() {
		return this.pos.x();
	}

	@Override
	public double getY() {
		return this.pos.y();
	}
	
	@Override
	public void render() {
		BogusCore.egl.pushAttribs(512L);
		BogusCore.egl.setDepthMask(false);
		BogusCore.egl.disableTexture();
		BogusCore.egl.setColor(ColorF.GREEN.deriveAlpha(0.2f));
		BogusCore.egl.nwSquare.render(pos, scale.x(), scale.y(), 1.0);
		BogusCore.egl.setColor(ColorF.WHITE);
		BogusCore.egl.popAttribs();
	}

	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative) {
		this.scale.set(newXScale, newYScale);
	}

	@Override
	public float getXScale() {
		return this.scale.x();
	}

	@Override
	public float getYScale() {
		return this.scale.y();
	}
	
	@Override
	public void start() {
		setVisible(false);
	}
	
	private boolean inBounds(Placeable2D placeable) {
		if (placeable == this)
			return false;
		
		return inBounds(placeable.getX(), placeable.getY());
	}
	
	/**
	 * The box spans pos to pos + scale on each axis, e.g. pos (10,20) with the default 16x16 scale
	 * covers x 10..26 and y 20..36.
	 */
	public boolean inBounds(double x, double y) {
		if (Calc.isContained(x, pos.x(), pos.x() + scale.x()))
			if (Calc.isContained(y, pos.y(), pos.y() + scale.y()))
				return true;
		
		return false;
	}
	
	private Iterable<Placeable2D> cachedIterable;
	
	@Override
	public Iterator<Placeable2D> iterator() {
		// The matching list is built on the first call and reused afterwards, so objects moved or
		// added later are not picked up; each world object is cast to Placeable2D.
		if (cachedIterable == null)
			cachedIterable = editor.worldObjectsImmutable.stream()
				.filter(p -> inBounds((Placeable2D) p.a))
				.map(p -> (Placeable2D) p.a)
				.collect(Collectors.toList());
		
		return cachedIterable.iterator();
	}
}
