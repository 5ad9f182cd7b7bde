/*
 * Plays the collapse sprite one frame per step from frame 0 and destroys itself on reaching frame
 * 43, drawn 1.4 times wider than the given scale over a flat shadow.
 */
package mini.payment;

import owg.util.euclidian.V2D;

public class Collapse extends YDepthEntity implements Shadowed {

	public Collapse(V2D pos, float scale) {
		super(pos);
		this.scale = scale;
	}

	private int subimage = 0;
	private final float scale;

	@Override
	public void step() {
		++subimage;
		if (subimage >= 43)
			destroy();
	}

	@Override
	public void render() {
		Payment.me.collapse.render(subimage, pos.x(), pos.y(), scale * 1.4f, scale, 0);
	}

	@Override
	public void shadow() {
		Payment.me.shadow.render(0, pos.x(), pos.y(), scale * 2, scale * 0.5f, 0);
	}

	@Override
	protected double getZ() {
		return 0;
	}

}
