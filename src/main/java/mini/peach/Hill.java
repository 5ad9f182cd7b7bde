/*
 * Static scenery for the level editor: a chosen frame of the hill sprite, placed with a scale and
 * a depth. touches hit-tests a point against its mask, and it has no per-step behaviour.
 */
package mini.peach;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sprite;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Touchable2D;
import owg.util.euclidian.V2D;

public class Hill extends Entity implements Placeable2D, Scaleable2D,
Touchable2D {

	public Hill(V2D pos, int image, float xscale, float yscale, int depth){
		super(pos);
		// Scale is set before the sprite exists, which works because setScale only writes fields.
		setScale(xscale, yscale, false);
		sprite = new Sprite("hill");
		mask = new Mask(sprite);
		imageSingle = image;
		setDepth(depth);
	}

	public void step() {

	}

	public void setScale(float newXScale, float newYScale, boolean tentative) {
		xscale = newXScale;
		yscale = newYScale;
	}

	public float getXScale() {
		return xscale;
	}

	public float getYScale() {
		return yscale;
	}

	public boolean touches(double x, double y) {
		return mask.contains(this, x, y);
	}

}
