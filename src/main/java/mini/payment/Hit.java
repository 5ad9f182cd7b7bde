/*
 * Short tinted hit flash drawn at depth z. Each step advances the hit sprite by 0.35 frames, and
 * the entity destroys itself once it reaches frame 3, on the ninth step (8 × 0.35 = 2.8, 9 × 0.35
 * = 3.15).
 */
package mini.payment;

import bogus.core.BogusCore;

import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Hit extends YDepthEntity{

	private final ColorF color;
	private final double z;

	public Hit(V2D pos, double z, ColorF color) {
		super(pos);
		this.z = z;
		this.color = color;
	}

	@Override
	protected double getZ() {
		return z;
	}

	private float subimage = 0;

	@Override
	public void step(){
		subimage += 0.35f;
		if(subimage >= 3) destroy();
	}

	@Override
	public void render(){
		Payment.me.hit.render(subimage, pos.x(), pos.y(), 1, 1, 0, color);
		BogusCore.egl.setColor(ColorF.WHITE);

	}
}
