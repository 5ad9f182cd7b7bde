/*
 * Builds a quad one cell wide in the current skin's colour and effect blend mode, placed at cell
 * (cx, cy0) from basePos. The vertices at height cy1-cy0 carry the colour and the ones at 0 are
 * transparent, so the end at cy0 is invisible. Unless frozen, each step lowers alpha by 1/30 and
 * rewrites the coloured pair, so a fully opaque colour is gone after 30 steps.
 */
package mini.tetris;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

/**
 * A fading vertical streak in a block's color, spanning from cy0 to cy1.
 */
public class DropIndicator extends OwgEntity2D {
	ColorF.ColorFMutable acolor;
	HPRF model;
	boolean frozen = false;
	float scale;

	public DropIndicator(Tetris t, V2D basePos, float scale, int color, int cx, int cy0, int cy1) {
		// A cell is 32 units times scale, so cx = 2 at scale 0.5 shifts x by 32.
		super(basePos.clone().add(32*cx*scale, 32*cy0*scale), 1, 0);
		this.scale = scale;
		
		acolor = t.getCurrentSkin().colors[color].getMutableCopy();
		this.bm = t.getCurrentSkin().fxBlendMode;
		model = BogusCore.egl.genModel("DropBlockModel"+id, true, false, 5, 2, false, 4, 0, 0);
		// The first two vertices are the coloured pair, and step rewrites exactly these two
		// through the colour pointer and one stride.
		model.addVertex(new VertexF(new float[]{0, cy1-cy0}, null, acolor.c, null, null));
		model.addVertex(new VertexF(new float[]{1, cy1-cy0}, null, acolor.c, null, null));
		model.addVertex(new VertexF(new float[]{0, 0}, null, ColorF.ZERO.getFloat(), null, null));
		model.addVertex(new VertexF(new float[]{1, 0}, null, ColorF.ZERO.getFloat(), null, null));
		model.quad(false);
		model.end(BogusCore.egl);
	}
	
	@Override
	public void step() {
		super.step();
		if (!frozen) {
			acolor.c[3] -= 1./30;
			if (acolor.c[3] <= 0)
				destroy();
			else {
				float[] v = model.getVData();
				int cp = model.getColorPointer();
				v[cp]   = acolor.c[0]*acolor.c[3];
				v[cp+1] = acolor.c[1]*acolor.c[3];
				v[cp+2] = acolor.c[2]*acolor.c[3];
				v[cp+3] = acolor.c[3];
				cp += model.getVStride();
				v[cp]   = acolor.c[0]*acolor.c[3];
				v[cp+1] = acolor.c[1]*acolor.c[3];
				v[cp+2] = acolor.c[2]*acolor.c[3];
				v[cp+3] = acolor.c[3];
				model.requestVUpdate();
			}
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		model.dispose(BogusCore.egl);
	}
	
	@Override
	public void render() {
		BogusCore.egl.setBlendMode(bm);
		BogusCore.egl.disableTexture();
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y(), 0.);
		// Model coordinates are in cells, so scaling by 32*scale matches the units of the position
		// offset.
		BogusCore.egl.modelviewMatrix().scaled(32f*scale, 32f*scale, 1.);
		model.render();
		BogusCore.egl.modelviewMatrix().pop();
		// Resets blending to NORMAL_PRE so that later draws are not left in the skin's effect
		// mode.
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
	}
}
