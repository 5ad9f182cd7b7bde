/*
 * Draws a fixed string as a scene prop, centered on the prop's position. It switches to the
 * default shader for the text and then restores the program that was active before. The prop
 * reports no size, no frames and no preview texture.
 */
package mini.pet;

import bogus.core.BogusCore;

import mini.pet.scene.Prop;
import mini.pet.scene.PropRenderable;

import owg.util.euclidian.Compass;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.Tex;

public class TextProp implements PropRenderable {
	private final String text;

	public TextProp(String text) {
		this.text = text;
	}

	@Override
	public void applyPaletteTo(Pet p) {
		//do nothing
	}

	@Override
	public void render(Prop p) {
		ShaderProgram s = BogusCore.egl.getCurrentProgram();
		BogusCore.egl.useDefaultProgram();
		Pet pet = Pet.instance(Pet.class);

		// Keeps the low eight bits, so a coordinate of -96 renders at 160.
		pet.font.render(BogusCore.egl, text, p.x & 0xFF, p.y & 0xFF, Compass.CENTER);

		BogusCore.egl.useProgram(s);
	}

	@Override
	public Tex previewTex() {
		return null;
	}

	@Override
	public int width() {
		return 0;
	}

	@Override
	public int height() {
		return 0;
	}

	@Override
	public int subimages() {
		return 0;
	}

	@Override
	public String name() {
		return "penugs...";
	}
}
