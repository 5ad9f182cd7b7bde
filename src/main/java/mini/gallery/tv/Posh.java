/*
 * Draws one frame per call: a scrolling money texture, then four gem models drawn twice. The first
 * pass has materials off, multiply blending, blue colour and a (0.1, 0.1) offset, giving a tinted
 * shadow. The second pass is normal, with materials on and depth writes on. Depth testing and face
 * culling are switched on for the gems and off again at the end. tink counts down once per call to
 * a randomly spaced sound.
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
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;

import world.Global;

/**
 * TV screen: scrolling money background with floating gems, drawn once as a tinted shadow and once normally.
 */
public class Posh implements Consumer<V3F> {

	/**
	 * Loaded once per instance when the object is built, and shared by both drawing passes.
	 */
	private final ObjModel gem= ObjModel.get(egl, Global.contentRelative("gem.obj"), null, null);

	/**
	 * With a starting value of 100, the first tinkle plays on the 101st call. Each reset to
	 * 30..149 then spaces the next one 31 to 150 calls later.
	 */
	int tink = 100;
	
	public Posh() {
		
	}
	
	@Override
	public void accept(V3F pos) {
		long time = Gallery.instance().currentStep;
		if (tink-- == 0) {
			Audio.play("tinkle", pos.toDouble(), 1, null, 1);
			tink = 30+Gallery.instance().getIndividual(Random.class).nextInt(120);
		}
		egl.setDepthTestEnabled(true);
		egl.swapCullFace();
		// GL_LEQUAL
		egl.setDepthFunc(515);
		egl.clearDepth(2f);
		// Depth writes stay off for the background and the shadow pass, so the shadow gems cannot
		// hide the normal gems drawn in the same place.
		egl.setDepthMask(false);
		egl.enableTexture2D(TextureLib.tex("tv money"), 0);
		egl.textureMatrix().push();
		// The texture shows a 0.3-wide window that moves one full texture width every 250 steps.
		egl.textureMatrix().translatef(((int)(time%250))/250f, 0f, 0f);
		egl.textureMatrix().scalef(0.3f, 1f, 1f);
		egl.unitSquare.render();
		egl.textureMatrix().pop();
		egl.setCullFaceEnabled(true);
	
		egl.setBlendMode(BlendMode.MULTIPLY);
		egl.setColor(ColorF.BOGUSBLUE);
		egl.disableTexture();
		gem.useMaterials = false;
		
		egl.modelviewMatrix().push();
		// The offset is pushed once outside the loop and popped after the first pass only, so the
		// second pass draws the gems at their true positions.
		egl.modelviewMatrix().translatef(0.1f, 0.1f, 0f);
		for (int i=0;i<2;i++) {
			
			egl.modelviewMatrix().push();
			egl.modelviewMatrix().translatef(-0.6f, -0.6f, 0f);
			egl.modelviewMatrix().scalef(0.3f, 0.3f, 0.3f);
			// The four gems animate with periods of 100, 120, 180 and 220 steps.
			gem(((int)time%100)/100f, 0.2f, -0.3f, 0.05f);
			egl.modelviewMatrix().pop();	
	
			egl.modelviewMatrix().push();
			egl.modelviewMatrix().translatef(0f, -0.3f, 0f);
			egl.modelviewMatrix().scalef(0.4f, 0.4f, 0.4f);
			gem(((int)time%120)/120f, -0.4f, 0.6f, -0.1f);
			egl.modelviewMatrix().pop();

			egl.modelviewMatrix().push();
			egl.modelviewMatrix().translatef(0.6f, 0.5f, 0f);
			egl.modelviewMatrix().scalef(0.65f, 0.65f, 0.65f);
			gem(((int)time%180)/180f, -0.1f, 0.1f, 2f);
			egl.modelviewMatrix().pop();

			egl.modelviewMatrix().push();
			egl.modelviewMatrix().translatef(-0.6f, 0.3f, 0f);
			egl.modelviewMatrix().scalef(0.5f, 0.5f, 0.5f);
			gem(((int)time%220)/220f, 0.2f, -0.2f, 0.2f);
			egl.modelviewMatrix().pop();
	
			if (i == 0) {
				egl.modelviewMatrix().pop();
				egl.setBlendMode(BlendMode.NORMAL);
				gem.useMaterials = true;
				egl.setDepthMask(true);
			}
			
		}
		
		// Turns off the depth and cull state this method enabled, so later drawing does not
		// inherit it.
		egl.setCullFaceEnabled(false);
		egl.setDepthTestEnabled(false);
		egl.setDepthMask(false);
			
	}
	
	/**
	 * Translates first so the bob happens along y before the tilt, then rotates about x by π/2
	 * plus a wobble, then about y and z. The bob amplitude is 0.3*(xM+yM+zM): for example 0.015
	 * for the first gem and 0.6 for the third, whose multipliers sum to 2.
	 */
	private void gem(float progUnit, float xM, float yM, float zM) {
		egl.modelviewMatrix().translatef(0f, (xM + yM + zM) * Calc.fastSin( (progUnit*(float)Math.PI*2f) + xM - yM - zM ) * 0.3f, 0f);
		egl.modelviewMatrix().rotatef((float)Math.PI*0.5f + (xM * Calc.fastSin(progUnit*(float)Math.PI*2f)), 1f, 0f , 0f);
		egl.modelviewMatrix().rotatef((yM) * Calc.fastCos(progUnit*(float)Math.PI*2f), 0f, 1f , 0f);
		egl.modelviewMatrix().rotatef((zM) * Calc.fastSin(0.3f+progUnit*(float)Math.PI*2f), 0f, 0f , 1f);
		gem.render();
	}
	
}
