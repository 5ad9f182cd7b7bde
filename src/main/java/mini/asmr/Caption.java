/*
 * Shows a clip's caption as a timed Busy. The constructor draws the wrapped text once into Asmr's
 * shared caption framebuffer, render draws that texture with a ring outline, and step counts life
 * down and, at zero, asks onEnd for a follow-up Busy. Because the framebuffer is shared,
 * constructing a new Caption overwrites the texture of any caption still showing.
 */
package mini.asmr;

import bogus.core.BogusCore;

import java.util.Set;
import java.util.function.Supplier;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.TTFFontRenderer;

public class Caption implements Busy {
	private int life;
	private final DrummerClip dClip;
	private final Supplier<Busy> onEnd;

	/**
	 * Needs the GL context current. It saves state, sets an ortho projection and viewport matching
	 * the framebuffer, clears it to transparent, and draws the text centred and wrapped to the
	 * texture width, with y mirrored.
	 */
	Caption(int life, DrummerClip dClip, Supplier<Busy> onEnd) {
		this.life = life;
		this.dClip = dClip;
		this.onEnd = onEnd;
		FramebufferObject fbo = Asmr.instance(Asmr.class).caption;
		MatrixStack modelview = BogusCore.egl.modelviewMatrix(), projection = BogusCore.egl.projectionMatrix();
		BogusCore.egl.pushAttribs(-6L);
		modelview.push();
		projection.push();
		BogusCore.egl.resetAttribs(-6L);

		modelview.identity();
		projection.identity();
		projection.ortho(0.0F, fbo.getTextureWidth(), fbo.getTextureHeight(), 0.0F, -1.0F, 1.0F);
		BogusCore.egl.setViewport(0, 0, fbo.getTextureWidth(), fbo.getTextureHeight());
		BogusCore.egl.enableFramebuffer(fbo);
		BogusCore.egl.clearColor(new ColorF(0, 0, 0, 0));

		TTFFontRenderer font = Asmr.instance(Asmr.class).font;
		modelview.translatef(fbo.getTextureWidth() / 2, fbo.getTextureHeight() / 2, 0);
		modelview.scalef(1, -1, 0);
		font.render(BogusCore.egl, font.getConstrainedText(dClip.caption, fbo.getTextureWidth(), null), 0, 0,
				Compass.CENTER);

		BogusCore.egl.disableFramebuffer();
		BogusCore.egl.popAttribs();
		modelview.pop();
		projection.pop();
	}

	public Mouth getMouth() {
		return dClip.mouth;
	}

	@Override
	public boolean hasKey(String key) {
		return dClip.hasKey(key);
	}

	/**
	 * Plays the same clip again with the same onEnd and returns the Caption that dClip.play
	 * produces.
	 */
	public Caption restartClip() {
		return dClip.play(onEnd);
	}

	/**
	 * stateRemove is applied before state, so a key found in both ends up in the set.
	 */
	public void applyStateKeysToSet(Set<Object> set) {
		for (int i = 0; i < dClip.stateRemove.length; i++)
			set.remove(dClip.stateRemove[i]);
		for (int i = 0; i < dClip.state.length; i++)
			set.add(dClip.state[i]);
	}

	@Override
	public void step() throws BusyChangedException, BusyEndedException {
		assert life > 0;
		// scale eases toward 1 while more than five steps remain and toward 0 for the last five,
		// so the outline shrinks before the caption ends. life must start above 0; a life of 1
		// ends on the first step.
		scale = Calc.approachDiv(scale, life > 5 ? 1 : 0, 1.5f);
		life--;
		// If onEnd is null or supplies null, the caption simply ends; otherwise control passes to
		// the supplied Busy.
		if (life == 0) {
			if (onEnd != null) {
				Busy b = onEnd.get();
				if (b != null)
					throw new BusyChangedException(b);
			}
			throw new BusyEndedException();
		}
	}

	private float scale = 0;
	private static final int SHADOW = 16, REPEAT = 3;

	/**
	 * The caption is centred at (432, 390), horizontally the middle of the 864-wide HUD, at 0.8 of
	 * the texture size, which is 819.2×204.8. Three rings of 16 orange copies sit at offsets of
	 * (pass+1)·0.0015·scale, with y multiplied by 4 to match the 4:1 texture. The yellow copy is
	 * drawn last, on top.
	 */
	public void render() {
		FramebufferObject fbo = Asmr.instance(Asmr.class).caption;
		MatrixStack modelview = BogusCore.egl.modelviewMatrix();
		BogusCore.egl.enableTexture2D(fbo.getRenderTexture(), fbo.getTextureWidth(), fbo.getTextureHeight());
		modelview.push();
		modelview.translatef(432, 390, 0);
		float size = 0.8f;
		modelview.scalef(size * fbo.getTextureWidth(), size * fbo.getTextureHeight(), 1);
		modelview.translatef(-.5f, -.5f, 0);

		BogusCore.egl.setColor(Asmr.PURPLE); // #FF7A2C = 255, 122, 44
		for (int pass = 0; pass < REPEAT; pass++) {
			float offset = (pass + 1) * .0015f * scale;
			for (int i = 0; i < SHADOW; i++) {
				modelview.push();
				float angle = (float) i / SHADOW * (float) Math.PI * 2f;
				modelview.translatef(Calc.fastDirX(offset, angle), Calc.fastDirY(offset * 4f, angle), 0);
				BogusCore.egl.nwSquare.render();
				modelview.pop();
			}
		}

		BogusCore.egl.setColor(Asmr.YELLOW); // #EFEF83 = 239, 239, 131
		BogusCore.egl.nwSquare.render();
		modelview.pop();
		BogusCore.egl.disableTexture();
		BogusCore.egl.setColor(ColorF.WHITE);
	}
}
