/*
 * Animates a texture by redrawing one of its frames through the framebuffer built on tex at 0
 * whenever the chosen frame changes. Each step advances a fractional index by the absolute speed
 * and maps it onto frames 1 to length-1, so 0 is never chosen.
 */
package mini.track;

import bogus.core.BogusCore;

import fenlanix.util.opengl.FramebufferObjectBuilder;
import fenlanix.util.opengl.FramebufferObjectContextSwitcher;

import java.util.Objects;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.opengl.BlendMode;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.Tex;

public class TexAnimator extends EntityBase implements Disposable {

	private final Tex tex;
	private final FramebufferObject framebufferObject;
	/**
	 * Null until the first step, so that step always redraws.
	 */
	private Integer lastAppliedIndex;
	public float index = 0;
	public float speed = 0;

	public TexAnimator(InstanceList list, Tex tex) {
		super(list);
		assert tex.length > 2;
		this.tex = tex;
		this.framebufferObject = new FramebufferObjectBuilder(tex.width, tex.height)
				.addRenderTexture(tex, 0)
				.build(BogusCore.egl);
	}

	@Override
	public void step() {
		index += Math.abs(speed);
		// The cast binds before %: with length 4 and index 5.3, 5 % 3 + 1 gives frame 3. Results
		// cycle through 1 to length-1.
		int indexToApply = (int) index % (tex.length - 1) + 1;
		if (!Objects.equals(lastAppliedIndex, indexToApply)) {
			applyIndex(indexToApply);
			lastAppliedIndex = indexToApply;
		}
	}

	private void applyIndex(int index) {
		FramebufferObjectContextSwitcher.begin(BogusCore.egl, framebufferObject);
		BogusCore.egl.projectionMatrix().ortho(0, 1, 0, 1, -1, 1);
		// REPLACE blending makes the drawn frame overwrite the previous content instead of mixing
		// with it.
		BogusCore.egl.setBlendMode(BlendMode.REPLACE);
		BogusCore.egl.enableTexture2D(tex, index);
		BogusCore.egl.nwSquare.render();
		FramebufferObjectContextSwitcher.end(BogusCore.egl);
	}

	@Override
	public void dispose(boolean isGLThread) {
		// The framebuffer is freed only when called on the GL thread.
		if (isGLThread) {
			framebufferObject.disposeFBO(BogusCore.egl);
		}
	}

	@Override
	public void beginStep() {
	}

	@Override
	public void endStep() {
	}

	@Override
	public void render() {
	}

}
