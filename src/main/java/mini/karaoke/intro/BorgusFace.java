/*
 * Draws the same parts as Face until thrown progress turns positive; from then on subimages 3 and
 * 6 are left out of the loop, and subimage 6 alone is drawn along a set path.
 */
package mini.karaoke.intro;

import fenlanix.deprecated.Sprite;

public class BorgusFace extends Face {

	public BorgusFace(Sprite sprite, Offset... offset) {
		super(sprite, offset);
	}

	private float thrownProgress = 0;

	public void setThrownProgress(float progress) {
		thrownProgress = progress;
	}

	public void render(boolean talking, int sixty) {
		sixty *= (talking) ? 2 : 1;

		for (int i = 0; i < offset.length; ++i)
			if (thrownProgress <= 0 || (i != 3 && i != 6))
				renderSubimage(i, talking, sixty);

		if (thrownProgress > 0) {
			// For progress p, x = 80p and y = -96p up to p = 0.25, where y reaches -24; after that
			// y rises 256 per unit, so at p = 0.5 it is 40.
			sprite.render(6, thrownProgress * 80, (thrownProgress < 0.25f) ? -96 * thrownProgress : -24 + (thrownProgress - .25f) * 256);
		}
	}

}
