/*
 * Draws one frame per call on an orange clear colour: a tiled background scrolling diagonally,
 * then a swaying figure, then a ring of 16 sprites multiplied over the picture. The gallery's
 * per-individual Random picks one of four sounds every 300 steps and a new value for dg every 150
 * steps. Because dg is kept between calls, it chooses the background frame, the figure texture and
 * the figure's horizontal position until it is next rerolled.
 */
package mini.gallery.tv;

import audio.Audio;

import static bogus.core.BogusCore.egl;

import java.util.Random;
import java.util.function.Consumer;

import mini.gallery.Gallery;

import owg.util.Calc;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

/**
 * TV screen: scrolling drummer background with a swaying figure and a ring of rotating sprites.
 */
public class Genitals implements Consumer<V3F> {

	/**
	 * Ranges 0..2 and starts at 0. A value of 2 swaps the figure texture.
	 */
	private int dg = 0;

	@Override
	public void accept(V3F pos) {
		Random random = Gallery.instance().getIndividual(Random.class);

		long time = Gallery.instance().currentStep;
		egl.clearColor(ColorF.ORANGE);
		
		if (time%300 == 0) {
			Audio.play("genitals" + random.nextInt(4), pos.toDouble(), 1, null, 1);
		}
		if (time%150 == 0) {
			dg = random.nextInt(3);
		}
		
		// The background texture offset travels (1, -1) over 500 steps, and at a scale of 3 it
		// tiles three times across the square.
		float progress = (time%500)/500f;
		egl.enableTexture2D(TextureLib.tex("tv drummer gregg"), dg);

		egl.textureMatrix().push();

		egl.textureMatrix().translatef(progress, -progress, 0);
		egl.textureMatrix().scalef(3, 3, 1);

		egl.unitSquare.render();

		egl.textureMatrix().pop();

		// tr goes from 0 to almost 2π over 70 steps, so the figure sways through one period every
		// 70 steps, with an amplitude of 0.2.
		float tr = ((time%70)/35f)*(float)Math.PI;

		egl.enableTexture2D(TextureLib.tex(dg == 2 ? "tv vulva" : "tv penis"), 0);
		egl.modelviewMatrix().push();
		// dg 0, 1 and 2 place the figure at x -0.5, 0 and 0.5.
		egl.modelviewMatrix().translatef(-0.5f + (0.5f*dg), 0, 0);
		egl.modelviewMatrix().scalef(0.5f, 0.55f, 1);
		egl.modelviewMatrix().rotatef(Calc.fastSin(tr)*0.2f, 0, 0, 1);
		egl.unitSquare.render();
		egl.modelviewMatrix().pop();
		
		float offset = ((time%200)/100f)*(float)Math.PI;
		
		egl.setBlendMode(BlendMode.MULTIPLY);
		egl.enableTexture2D(TextureLib.tex("tv pubes"), 0);
		egl.modelviewMatrix().push();
	
		for (int k = 0; k < 16; k++) {
			// The 16 sprites sit π/8 apart on a circle of radius 1, and the whole circle turns
			// once every 200 steps through offset.
			float phase = offset + (k/8f)*(float)Math.PI;
			egl.modelviewMatrix().push();
			egl.modelviewMatrix().translatef(Calc.fastSin(phase), Calc.fastCos(phase), 0);
			egl.modelviewMatrix().scalef(0.25f, 0.25f, 1);
			egl.unitSquare.render();
			egl.modelviewMatrix().pop();
		}
		
		egl.modelviewMatrix().pop();
		
	}
	
}
