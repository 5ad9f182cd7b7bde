/*
 * Draws one frame per call, layering a tiled flower background, a starburst turning backward and
 * multiplied over it, a cloud crossing the screen, a portrait that drops in and drifts, a tree,
 * and 16 grass tufts. Most of the motion follows a 600-step loop. The portrait's state in drummer,
 * d and dx persists between calls and flips every 300 steps, together with one of six random
 * sounds.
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
 * TV screen: flower background, starburst, drifting cloud, a drummer that drops in and out, tree and grass.
 */
public class Nature implements Consumer<V3F> {

	/**
	 * Period, in steps, of the background, starburst, cloud and grass motion.
	 */
	static final int LOOP_LEN = 600;
	
	/**
	 * drummer says whether the portrait is shown, d is its eased drop amount, and dx is its
	 * sideways drift.
	 */
	boolean drummer;
	float d;
	float dx;
	
	public Nature() {
		TextureLib.tex("tv grass").setRepeating(egl, false, false);
		TextureLib.tex("tv cloud").setRepeating(egl, false, false);
	
		drummer = false;
		d = 0;
		dx = 0;
	
	}
	
	@Override
	public void accept(V3F pos) {
		Random random = Gallery.instance().getIndividual(Random.class);

		long time = Gallery.instance().currentStep;
		if (time%300 == 0) {
			Audio.play("nature" + random.nextInt(6), pos.toDouble(), 1, null, 1);
			// The assignment inside the condition flips drummer. Only when the portrait turns on
			// is dx reset to 0, so its drift starts over.
			if (drummer = !drummer) {
				dx = 0f;
			}
		}

		if (drummer) {
			// A drift of 0.005 per step carries the portrait 1.5 to the right over its 300 shown
			// steps.
			dx += 0.005f;
		}
		// Calc.approachDiv with divisor 6 eases d toward 1 while the portrait is shown and toward
		// 0 while hidden; d*0.8 lowers the portrait into view.
		d = Calc.approachDiv(d, drummer?1:0, 6f);
		
		int cycle = (int)(time%LOOP_LEN);
		float tp = (cycle/(float)LOOP_LEN);
		float tr = tp*2f*(float)Math.PI;
		
		egl.clearColor(ColorF.BOGUSBLUE);
		
		egl.enableTexture2D(TextureLib.tex("tv flower"), 0);
		egl.textureMatrix().push();
		
		// The texture offset moves diagonally by one full unit over the loop, tiled 8 times at
		// this scale.
		egl.textureMatrix().translatef(1-tp, tp, 0);
		egl.textureMatrix().scalef(8, 8, 1);
		egl.unitSquare.render();

		egl.textureMatrix().pop();
		
		egl.enableTexture2D(TextureLib.tex("tv starburst"), 0);
		egl.modelviewMatrix().push();
		egl.setBlendMode(BlendMode.MULTIPLY);

		// The starburst turns backward once per loop; the blend mode is set back to NORMAL after
		// this single square.
		egl.modelviewMatrix().rotatef(-tr, 0, 0, 1);
		egl.modelviewMatrix().scalef(1.3f, 1.3f, 1);
		egl.unitSquare.render();

		egl.setBlendMode(BlendMode.NORMAL);
		egl.modelviewMatrix().pop();
		
		egl.enableTexture2D(TextureLib.tex("tv cloud"), 0);
		egl.modelviewMatrix().push();
		// The cloud crosses from x -1.5 to 1.5 and spins one full turn each loop.
		egl.modelviewMatrix().translatef(-1.5f + tp*3, -0.5f, 0);
		egl.modelviewMatrix().rotatef(tr, 0, 0, 1);
		egl.modelviewMatrix().scalef(0.4f, 0.2f, 1);
		egl.unitSquare.render();
		egl.modelviewMatrix().pop();
		
		egl.enableTexture2D(TextureLib.tex("drummer portrait"), 0);
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().translatef(-0.2f, 0.8f, 0);
		egl.modelviewMatrix().rotatef(-0.05f, 0, 0, -1);
		egl.modelviewMatrix().translatef(dx, -d*0.8f + Calc.fastSin(((time%60)/30f)*(float)Math.PI)*0.05f, 0);
		egl.modelviewMatrix().scalef(0.5f, 0.5f, 1);
		egl.unitSquare.render();
		egl.modelviewMatrix().pop();
	
		egl.enableTexture2D(TextureLib.tex("tv tree"), 0);
		egl.unitSquare.render();
		
		egl.enableTexture2D(TextureLib.tex("tv grass"), 0);

		for (int i=0;i<16;i++) {
			egl.modelviewMatrix().push();
			// The tufts are spaced 0.125 apart from x -1. Their heights come from sin(i), so they
			// stay fixed, while their sizes pulse with tr.
			egl.modelviewMatrix().translatef(-1+(i/8f), 0.7f + Calc.fastSin(i)*0.3f, 0);
			egl.modelviewMatrix().scalef(0.3f + Calc.fastCos(tr+i)*0.05f, 0.15f + Calc.fastSin(tr-i)*0.075f, 1);
			egl.unitSquare.render();
			egl.modelviewMatrix().pop();
		}
		
	}
	
}
