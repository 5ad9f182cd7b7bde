/*
 * Draws one frame of a TV picture per call, with the gallery's current step as the clock and the
 * given position used only to place the bark sound. A sky texture scrolls across a double-width
 * square. Within a 500-step cycle, three frames of one texture then slide into the same spot in
 * turn, so each later frame is drawn over the earlier ones. Last, a ticker strip scrolls along the
 * top.
 */
package mini.gallery.tv;

import audio.Audio;

import static bogus.core.BogusCore.egl;

import java.util.function.Consumer;

import mini.gallery.Gallery;

import owg.util.Calc;
import owg.util.euclidian.V3F;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

/**
 * TV screen: scrolling sky, three dog frames sliding in one after another, and a news ticker.
 */
public class Dassdogg implements Consumer<V3F> {

	public Dassdogg() {
		TextureLib.tex("tv dassdogg").setRepeating(egl, false, false);
	}
	
	@Override
	public void accept(V3F pos) {
		long time = Gallery.instance().currentStep;
		egl.enableTexture2D(TextureLib.tex("sky"), 0);
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().scalef(2, 1, 1);
		egl.textureMatrix().push();
		// The offset runs from 0 to 0.995 over 200 steps, so the sky moves one texture width every
		// 200 steps and then wraps.
		egl.textureMatrix().translatef(time%200/200f, 0, 0);
		egl.textureMatrix().rotatef(0.5f, 0, 0, 1);
		egl.unitSquare.render();
		egl.textureMatrix().pop();
		egl.modelviewMatrix().pop();
		
		int tp = (int) (time%500);
		// Step 250 is the moment the third frame finishes sliding in, so the bark comes once all
		// three are in place.
		if (tp == 250) {
			Audio.play("bark", pos.toDouble(), 1, null, 1);
		}
		Tex dogTex = TextureLib.tex("tv dassdogg");
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().translatef(0, -0.1f, 0);
		egl.modelviewMatrix().scalef(0.6f, 0.75f, 1);
		egl.modelviewMatrix().push();
		egl.enableTexture2D(dogTex, 0);
		// The ratio, limited to 0..1, moves the first frame from x -3 to 0 between cycle steps 50
		// and 100; at step 75 it is at -1.5.
		egl.modelviewMatrix().translatef(-3+(3*Calc.limit((tp-50)/50f, 0, 1)), 0, 0);
		egl.unitSquare.render();
		egl.modelviewMatrix().pop();
		egl.modelviewMatrix().push();
		egl.enableTexture2D(dogTex, 1);
		// The second frame rises from y -3 to 0 between steps 110 and 170. The third comes in from
		// the left between steps 180 and 250.
		egl.modelviewMatrix().translatef(0, -3+(3*Calc.limit((tp-110)/60f, 0, 1)), 0);
		egl.unitSquare.render();
		egl.modelviewMatrix().pop();
		egl.modelviewMatrix().push();
		egl.enableTexture2D(dogTex, 2);
		egl.modelviewMatrix().translatef(-3+(3*Calc.limit((tp-180)/70f, 0, 1)), 0, 0);
		egl.unitSquare.render();
		egl.modelviewMatrix().pop();
		egl.modelviewMatrix().pop();
		
		egl.enableTexture2D(TextureLib.tex("tv ticker"), 0);
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().translatef(-1, 0.8f, 0);
		egl.modelviewMatrix().scalef(2, 0.2f, 1);
		egl.textureMatrix().push();
		egl.textureMatrix().translatef(time%200/200f, 0, 0);
		// At a scale of 0.25 the strip shows a quarter of the ticker texture, and that window
		// moves one full texture width every 200 steps.
		egl.textureMatrix().scalef(0.25f, 1, 1);
		egl.nwSquare.render();
		egl.textureMatrix().pop();
		egl.modelviewMatrix().pop();
	}
}
