/*
 * One-shot explosion effect: it plays a sound whose last argument is randomised between 0.95 and
 * 1.05. It shows the explosion animation at double scale and destroys itself when the animation
 * wraps, so only one cycle is shown.
 */
package mini.dicks;

import audio.Audio;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class Explosion extends OwgEntity2D {

	public Explosion(V2D pos) {
		super(pos, -2);
		Audio.play("explosion", null, 1.0, null, .95 + Math.random() * .1);
		texture = TextureLib.tex("explosion");
		orientation = Compass.NORTHWEST;
		xScale = 2;
		yScale = xScale;
		texture.origin.x = 64;
		texture.origin.y = 112;
		// Advances half a frame per step, so each frame stays for two steps.
		imageSpeed = 0.5f;
	}

	@Override
	protected void animationWrap() {
		destroy();
	}
}
