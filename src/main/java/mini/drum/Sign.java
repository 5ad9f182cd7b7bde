/*
 * Road sign entity using the shared sign mesh, mirrored in y with culling off. It destroys itself
 * past x 550 and has no collision mask.
 */
package mini.drum;

import java.awt.geom.Rectangle2D;

import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;

public class Sign extends CollidingEntity {

	public Sign(V3D pos) {
		super(Drum.me.sign, pos);
		this.setScale(new V3F(3, -3, 3));
		this.setCullBackface(false);
	}

	@Override
	public void step() {
		super.step();

		if (pos.x() > 550) {
			this.removeModel();
			this.destroy();
		}
	}

	@Override
	public Rectangle2D.Double getMask() {
		return null;
	}
}
