/*
 * A fading additive ring particle. render runs the particle's own render and then YZRenderable's,
 * and the actual drawing is in render2.
 */
package mini.bossmulti;

import bogus.core.BogusCore;

import fenlanix.entity.FenlanixParticle;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Ripple extends FenlanixParticle<V2F> implements YZRenderable{
	public Ripple(InstanceList list, V2F pos, float deltaProgress) {
		super(list, 0, pos.add(0f,-4f), deltaProgress);
	}
	@Override public V2F getRenderPos() {return lerp.pos;}
	@Override public void render2() {
		BogusCore.egl.setBlendMode(BlendMode.ADD);
		BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(0.5f-lerp.progress*0.5f));
		BogusCore.egl.enableTexture2D(TextureLib.tex("enter ring"), 0);
		// The size grows as (2·progress)^1.25 on a 32 by 16 base, giving 1 at progress 0.5 and
		// about 2.38 at progress 1, while alpha falls from 0.5 to 0. Blend mode and colour are
		// reset at the end.
		float scale=(float) Math.pow(lerp.progress*2,1.25);
		BogusCore.egl.modelviewMatrix().scalef(32*scale,16*scale,1);
		BogusCore.egl.unitSquare.render();
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		BogusCore.egl.setColor(ColorF.WHITE);
	}
	@Override public float getInterp() {return Multiboss.interp;}
	@Override public void renderLerped(State<V2F> lerped) {}
	@Override public void render() {super.render();YZRenderable.super.render();}
}
