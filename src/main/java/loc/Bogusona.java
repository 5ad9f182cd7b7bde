/*
 * Loads the player's bogusona picture and signature from the save directory, falling back to the
 * default images. It draws them alone, with a jailed overlay, or composited onto a driver's
 * licence. Both textures are registered in TextureLib under fixed names, so loading again first
 * destroys the texture of that name, and dispose removes them by name. After destroy, render calls
 * print an error and draw nothing.
 */
package loc;

import bogus.core.BogusCore;
import bogus.settings.Settings;

import fenlanix.deprecated.Sprite;

import java.io.File;

import loc.jail.Jail;

import owg.util.editor2d.entity.Disposable;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureCompression;
import owg.util.opengl.TextureLib;

import world.Global;

public class Bogusona implements Disposable {
	
	public static final File DEFAULT_DIRECTORY = Global.fileRelative("res/default");
	
	private static final Sprite JAILED = new Sprite("jailedBogusona");
	
	public static final String BOGUSONA_SHORT_NAME = "bogusona";
	public static final String SIGNATURE_SHORT_NAME = "signature";
	
	public static final File BOGUSONA = new File(Global.SAVE_DIRECTORY, "bogusona.png");
	public static final File BOGUSONA_DEFAULT = new File(DEFAULT_DIRECTORY, "bogusonaDefault.png");
	
	public static final File SIGNATURE = new File(Global.SAVE_DIRECTORY, "signature.png");
	public static final File SIGNATURE_DEFAULT = new File(DEFAULT_DIRECTORY, "signatureDefault.png");
	
	private boolean isDestroyed = false;
	private Sprite bogusona;
	private Sprite signature;
	
	public Bogusona() {
		this.bogusona = new Sprite(loadBogusonaTex());
		this.signature = new Sprite(loadSignatureTex());
	}
	
	public void renderLicense() {
		BogusCore.egl.setColor(ColorF.WHITE);
		drawLicense(0);
		// The portrait is drawn between the licence's two subimages, at (72, 154) and 40% size, so
		// subimage 1 lies over it. The signature is then multiplied in, and the blend mode ends at
		// NORMAL_PRE.
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translatef(72, 154, 0);
		BogusCore.egl.modelviewMatrix().scalef(0.4f, 0.4f, 1);
		renderBogusona();
		BogusCore.egl.modelviewMatrix().pop();
		drawLicense(1);
		BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
		signature.render(0, 280, 190, 0.6f, 0.6f, 0);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
	}
	
	public static Tex loadBogusonaTex() {
		return loadTex("bogusona", BOGUSONA, BOGUSONA_DEFAULT);
	}
	
	public static Tex loadSignatureTex() {
		return loadTex("signature", SIGNATURE, SIGNATURE_DEFAULT);
	}
	
	private static Tex loadTex(String shortName, File file, File defaultFile) {
		if(TextureLib.texExists(shortName)) TextureLib.tex(shortName).destroy(BogusCore.egl);
		
		// A saved file takes precedence; otherwise the default from res/default is loaded.
		File f = (file.exists()) ? file : defaultFile;
		
		return TextureLib.loadTexture(f, 1, 1, true, true, Settings.settings.forcePOTS, true, true, false, TextureCompression.NONE, shortName);
	}
	
	private static void drawLicense(int subimage) {
		BogusCore.egl.enableTexture2D(TextureLib.tex("driverlicense"), subimage);
		BogusCore.egl.modelviewMatrix().push();
		// Stretches the shared unit square to the licence's 416×256 size.
		BogusCore.egl.modelviewMatrix().scalef(416, 256, 1);
		BogusCore.egl.nwSquare.render();
		BogusCore.egl.modelviewMatrix().pop();
	}
	
	private void destroyTexture() {
		if(TextureLib.texExists("bogusona")) TextureLib.tex("bogusona").destroy(BogusCore.egl);
		if(TextureLib.texExists("signature")) TextureLib.tex("signature").destroy(BogusCore.egl);
	}
	
	public void destroy() {
		// Frees the textures as if on the GL thread, then sets the flag that makes later render
		// calls refuse.
		dispose(true);
		isDestroyed = true;
	}
	
	private boolean render(Sprite s, ColorF c) {
		if(!isDestroyed) {
			BogusCore.egl.setColor(c);
			s.render(0, 0, 0);
			return true;
		}else System.err.println("Attempting to render destroyed Bogusona!");
		return false;
	}
	
	public void renderBogusona(ColorF c) {
		// The jail overlay is drawn only if the portrait itself was drawn and a sentence is
		// active. It is scaled by 100/128 and tinted with the same colour.
		if(render(bogusona, c) && Jail.getSentence() > 0) JAILED.render(0, 0, 0, 100f / 128f, 100f / 128f, 0, c);
	}
	public void renderBogusona() { renderBogusona(ColorF.WHITE); }
	
	public void renderSignature() { render(signature, ColorF.WHITE); }
	
	/**
	 * Textures are destroyed only when called on the GL thread; otherwise nothing is freed.
	 */
	@Override
	public void dispose(boolean isGLThread) { if(isGLThread) destroyTexture(); }
}
