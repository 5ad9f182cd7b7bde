/*
 * Loads layered sprite sheets and their masks from one content directory, then draws a Tamagotchi
 * by stacking frames of each layer on a square. Masked layers go through a colour-mask shader
 * tinted with the creature's colours, while blush and eyes are drawn untinted with the default
 * program. A static field tracks the live manager: the constructor claims it, dispose releases it,
 * and render asserts require this instance to hold it.
 */
package fenlanix.tmgc;

import static bogus.core.BogusCore.egl;
import static fenlanix.Fenlanix.loadProgram;
import static owg.util.opengl.ColorF.WHITE;
import static owg.util.opengl.TextureLib.tex;
import static world.Global.fileRelative;

import bogus.core.BogusCore;
import bogus.settings.Settings;

import java.util.ArrayList;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class TamagotchiManager {

	private final ArrayList<Tex> loadedTextures;
	public final Tex torsoB, torsoBMask, body, bodyMask, mouth, mouthMask, headpiece, headpieceMask, torsoF,
			torsoFMask, blush, eyes;
	public static final int SPRITE_WIDTH = 44, SPRITE_HEIGHT = 55;
	private static TamagotchiManager currentManager = null;

	public TamagotchiManager() {

		// While assertions are enabled, only one manager may exist at a time, so dispose must run
		// before another is built.
		assert currentManager == null;
		currentManager = this;

		loadedTextures = TextureLib.loadDir(fileRelative("/res/content/TMGC"), Settings.settings.forcePOTS);
		torsoB = tex("torsoB");
		torsoBMask = tex("torsoBMask");
		body = tex("body");
		bodyMask = tex("bodyMask");
		mouth = tex("mouth");
		mouthMask = tex("mouthMask");
		headpiece = tex("headpiece");
		headpieceMask = tex("headpieceMask");
		torsoF = tex("torsoF");
		torsoFMask = tex("torsoFMask");
		blush = tex("blush");
		eyes = tex("eyes");

		// Every layer is scaled by torsoB's texture-coordinate multipliers, and the texture matrix
		// is only touched when they differ from 1.
		scale = torsoB.xMult != 1f || torsoB.yMult != 1f;

		// Each tinted layer's mask must hold as many frames as its sheet, since one style value
		// indexes both.
		assert torsoB.length == torsoBMask.length;
		assert body.length == bodyMask.length;
		assert mouth.length == mouthMask.length;
		assert headpiece.length == headpieceMask.length;
		assert torsoF.length == torsoFMask.length;

		reloadShader();

	}

	public void reloadShader() {
		BogusCore.egl.useDefaultProgram();
		colorMask = loadProgram(null, fileRelative("/res/shaders/colorMask.frag"));
	}

	private ShaderProgram colorMask;

	public TamagotchiManager dispose() {
		assert currentManager == this;
		for (final Tex tex : loadedTextures) {
			tex.destroy(egl);
		}
		currentManager = null;
		// Returns null so a caller can drop its reference in one statement, as in manager =
		// manager.dispose().
		return null;
	}

	private final boolean scale;

	public static final V2F TAMAGOTCHI_ORIGIN = new V2F(0.5F, 0.91F);

	private final void modifyStack(final V2F origin, MatrixStack mv, float xscale, float yscale, float angle) {
		// Together these shift vertices by the origin, stretch them to sprite pixels, then rotate
		// by the negated angle; e.g. origin (0.5, 0.91) pivots on the sprite point 22, 50.05
		// pixels in.
		mv.rotatef(-angle, 0, 0, 1);
		mv.scalef(xscale * SPRITE_WIDTH, yscale * SPRITE_HEIGHT, 1); // scale by dimensions of sprite
		mv.translatef(-origin.x(), -origin.y(), 0);
	}

	public void render(final Tamagotchi tama, final V2F origin, MatrixStack mv, float xscale, float yscale,
			float angle) {
		mv.push();
		modifyStack(origin, mv, xscale, yscale, angle);
		render(tama);
		mv.pop();
	}

	public void renderUgly(final Tamagotchi tama, final V2F origin, MatrixStack mv, float xscale, float yscale,
			float angle) {
		mv.push();
		modifyStack(origin, mv, xscale, yscale, angle);
		renderUgly(tama);
		mv.pop();
	}

	/**
	 * Draws with no masks or tint, and in another order than render: mouth and headpiece go under
	 * blush and eyes.
	 */
	public void renderUgly(final Tamagotchi tama) {

		assert currentManager == this;

		if (scale) {
			egl.textureMatrix().push();
			egl.textureMatrix().scalef(torsoB.xMult, torsoB.yMult, 1);
		}

		if (tama.torsoStyle > -1 && tama.torsoStyle < torsoB.length) {
			egl.enableTexture2D(0, torsoB, tama.torsoStyle);
			egl.nwSquare.render();
		}

		egl.enableTexture2D(0, body, tama.bodyStyle);
		egl.nwSquare.render();

		egl.enableTexture2D(0, mouth, tama.mouthStyle);
		egl.nwSquare.render();

		egl.enableTexture2D(0, headpiece, tama.headpieceStyle);
		egl.nwSquare.render();

		egl.enableTexture2D(0, blush, tama.blushStyle);
		egl.nwSquare.render();

		egl.enableTexture2D(0, eyes, tama.eyesStyle);
		egl.nwSquare.render();

		if (tama.torsoStyle >= torsoB.length) {
			egl.enableTexture2D(0, torsoF, tama.torsoStyle - torsoB.length);
			egl.nwSquare.render();
		}

		if (scale) {
			egl.textureMatrix().pop();
		}

	}

	public void render(final Tamagotchi tama) {

		assert currentManager == this;

		// The caller's colour is saved here and restored at the end, since every layer overwrites
		// it.
		ColorF color = egl.getColor();

		if (scale) {
			egl.textureMatrix().push();
			egl.textureMatrix().scalef(torsoB.xMult, torsoB.yMult, 1);
		}

		egl.useProgram(colorMask);
		// Torso values below torsoB.length pick a back frame drawn behind the body, and larger
		// values pick a front frame, offset by torsoB.length, drawn last.
		if (tama.torsoStyle > -1 && tama.torsoStyle < torsoB.length) {
			egl.setColor(tama.extraColor);
			egl.enableTexture2D(0, torsoB, tama.torsoStyle);
			egl.enableTexture2D(1, torsoBMask, tama.torsoStyle);
			egl.nwSquare.render();
		}

		egl.setColor(tama.bodyColor);
		egl.enableTexture2D(0, body, tama.bodyStyle);
		egl.enableTexture2D(1, bodyMask, tama.bodyStyle);
		egl.nwSquare.render();

		// Unit 1 is switched off before the default program so the untinted blush and eyes draw
		// from unit 0 alone.
		egl.disableTexture(1);
		egl.useDefaultProgram();

		egl.setColor(WHITE);
		egl.enableTexture2D(0, blush, tama.blushStyle);
		egl.nwSquare.render();

		egl.enableTexture2D(0, eyes, tama.eyesStyle);
		egl.nwSquare.render();

		// The mouth keeps bodyColor, while the headpiece and front torso take extraColor.
		egl.setColor(tama.bodyColor);
		egl.useProgram(colorMask);
		egl.enableTexture2D(0, mouth, tama.mouthStyle);
		egl.enableTexture2D(1, mouthMask, tama.mouthStyle);
		egl.nwSquare.render();

		egl.setColor(tama.extraColor);
		egl.enableTexture2D(0, headpiece, tama.headpieceStyle);
		egl.enableTexture2D(1, headpieceMask, tama.headpieceStyle);
		egl.nwSquare.render();

		if (tama.torsoStyle >= torsoB.length) {
			egl.setColor(tama.extraColor);
			int i = tama.torsoStyle - torsoB.length;
			egl.enableTexture2D(0, torsoF, i);
			egl.enableTexture2D(1, torsoFMask, i);
			egl.nwSquare.render();
		}

		if (scale) {
			egl.textureMatrix().pop();
		}

		egl.disableTexture(1);
		egl.useDefaultProgram();

		egl.setColor(color);

	}

}
