/*
 * Each spark starts with a random sideways speed and an upward one, gains 0.15 downward speed per
 * step, and loses its own fade from alpha each step until it reaches zero.
 */
package mini.tetris;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

/**
 * A small glint thrown off a falling gold block; it flies up, slows under gravity and fades out.
 */
public class Spark extends OwgEntity2D {
	private static final ColorF GOLD = new ColorF(0xFFF25B, false);
	private float alpha = 1;
	private final float fade;

	public Spark(V2D pos) {
		super(pos, -5, 0);
		speed.set((Math.random() - 0.5) * 2, -1 - Math.random() * 2);
		// A fade between 1/30 and 1/15 per step gives each spark a life of 15 to 30 steps.
		fade = (float) (1 / (15 + Math.random() * 15));
	}

	@Override
	public void step() {
		super.step();
		speed.add(0, 0.15);
		alpha -= fade;
		if (alpha <= 0)
			destroy();
	}

	@Override
	public void render() {
		BogusCore.egl.disableTexture();
		BogusCore.egl.setBlendMode(BlendMode.ADD);
		BogusCore.egl.setColor(GOLD.deriveAlpha(alpha));
		BogusCore.egl.nwSquare.render(pos.clone().add(-2, -2), 4, 4, 1);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
	}
}
