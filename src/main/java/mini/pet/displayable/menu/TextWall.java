/*
 * Shows a full-screen Displayable that clears to white, scatters 1024 copies of a texture at
 * random offsets, then stacks the given lines of text in outlined boxes from the top, with an
 * optional medal sprite in the corner. Lines are wrapped to a 122-pixel width once, at
 * construction. Navigation input only sets a redraw flag, which updateDisplay reports once and
 * then clears; cancel returns to the Displayable on top of Menu.menuStack.
 */
package mini.pet.displayable.menu;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import mini.pet.Device;
import mini.pet.Pet;
import mini.pet.displayable.Displayable;
import mini.pet.displayable.DisplayableChangedException;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

/**
 * Displays lines of text over a background randomly sprinkled with a texture.
 */
public class TextWall implements Displayable {
	private final String[] texts;
	private final Tex tex;
	private final boolean medal;
	/**
	 * 
	 * @param tex Texture to sprinkle about the BG
	 * @param medal If a medal should be displayed in the corner of the window
	 * @param texts Lines of text to render from the top down
	 */
	public TextWall(String tex, boolean medal, String... texts) {
		this.tex = TextureLib.tex(tex);
		this.medal = medal;
		this.texts = texts;
		for (int i = 0; i< texts.length; i++) {
			// Overwrites the caller's array entries in place, because texts holds the same array
			// reference.
			texts[i] = Pet.instance(Pet.class).font.getConstrainedText(texts[i], 122, null);
		}
	}

	@Override
	public void display() {
		BogusCore.egl.clearColor(ColorF.WHITE);
		boolean scale = tex.xMult != 1 || tex.yMult != 1;
		// Offsets start at minus half the texture size, so copies scattered by Calc.random can
		// hang over the top and left edges.
		int x = tex.width / -2;
		int y = tex.height / -2;
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		BogusCore.egl.enableTexture2D(tex, 0);
		if (scale) {
			BogusCore.egl.textureMatrix().push();
			BogusCore.egl.textureMatrix().scalef(tex.xMult, tex.yMult, 1);
			BogusCore.egl.nwSquare.render();
		}
		for (int i = 0; i < 1024; i++) {
			mv.push();
			mv.translated(x + Calc.random(128.0), y + Calc.random(128.0), 0);
			mv.scalef(tex.width, tex.height, 0);
			BogusCore.egl.nwSquare.render();
			mv.pop();
		}
		BogusCore.egl.disableTexture();
		if (scale) {
			BogusCore.egl.textureMatrix().pop();
		}
		Pet p = Pet.instance(Pet.class);
		mv.push();
		for (int i = 0; i< texts.length; i++) {
			// The value returned for each box, plus 4 pixels of spacing, becomes the downward step
			// before the next line.
			mv.translated(0, Device.boxedInfo(p, mv, 4, 4, texts[i], ColorF.WHITE, p.getOutline().source)+4, 0);
		}
		mv.pop();
		if (medal) {
			new Sprite("medal", Compass.SOUTHEAST).render(0, 129, 128);
		}
	}



	@Override
	public void cancel() throws DisplayableChangedException {
		// Pops without checking, so menuStack must hold an entry whenever a TextWall receives
		// cancel.
		throw new DisplayableChangedException(Menu.menuStack.pop(), false);
	}

	private boolean update = false;
	@Override
	public boolean updateDisplay() {
		// A pending redraw is reported only once; later calls return false until forward, backward
		// or reset set the flag again.
		if (update) {
			update = false;
			return true;
		}
		return false;
	}

	@Override
	public void reset() {
		update = true;
		
	}

	@Override
	public void logic() throws DisplayableChangedException {
		
	}

	@Override
	public void attach() {
		
	}


	@Override
	public void forward() throws DisplayableChangedException {
		update=true;
		
	}

	@Override
	public void backward() throws DisplayableChangedException {
		update=true;
	}

	@Override
	public void confirm() throws DisplayableChangedException {
		// NONE
	}
}
