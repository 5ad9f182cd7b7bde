/*
 * Builds a 3-by-3 textured mesh for drawing a padded box whose border keeps its size while the
 * middle stretches. The constructor splits each axis at the padding and feeds the nine cells to
 * quadRect, then ends the model. dispose frees the model once, on the GL thread.
 */
package mini.bossmulti;

import com.jogamp.opengl.GL;

import owg.util.editor2d.entity.Disposable;
import owg.util.opengl.EGL;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class NineSlice implements Disposable {
	
	private static final float ONE_THIRD = 1f / 3;

	public final HPRF model;
	
	public final float padding;
	public final float unpaddedWidth;
	public final float unpaddedHeight;
	public float[] getPaddedDimensions() { return new float[] {unpaddedWidth + padding * 2, unpaddedHeight + padding * 2}; }

	public <GLT extends GL> NineSlice(EGL<GLT> glUtil, float padding, float width, float height) {
		this.model = glUtil.genModel("Tex mesh", false, false, 4, 2, false, 0, 2, 0);
		this.padding = padding;
		this.unpaddedWidth = width;
		this.unpaddedHeight = height;
		// Cell edges: with padding 4 and width 10, x is {0, 4, 14, 18}, so the outer columns stay
		// 4 wide and the middle one is 10.
		float[] x = {0, padding, padding + width, padding * 2 + width};
		float[] y = {0, padding, padding + height, padding * 2 + height};
		
		// Texture coordinates step in thirds, so each cell takes the matching third of the
		// texture.
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				quadRect(model, x[i], y[j], x[i + 1], y[j + 1], i * ONE_THIRD, j * ONE_THIRD, (i + 1) * ONE_THIRD, (j + 1) * ONE_THIRD);
		
		model.end(glUtil);
	}
	
	public static void quadRect(HPRF o, float x0, float y0, float x1, float y1, float tx0, float ty0, float tx1, float ty1) {
		o.addVertex(new VertexF(
				new float[] {x0, y0}, null, null,
				new float[] {tx0, ty0},
				null));
		o.addVertex(new VertexF(
				new float[] {x1, y0}, null, null,
				new float[] {tx1, ty0},
				null));
		o.addVertex(new VertexF(
				new float[] {x0, y1}, null, null,
				new float[] {tx0, ty1},
				null));
		o.addVertex(new VertexF(
				new float[] {x1, y1}, null, null,
				new float[] {tx1, ty1},
				null));
		o.quad(false);
	}
	
	private boolean disposed = false;

	@Override
	public void dispose(boolean isGLThread) {
		// A call off the GL thread does nothing and leaves disposed false, so a later GL-thread
		// call still frees the model; calls after that are ignored.
		if (!disposed && isGLThread) {
			disposed = true;
			model.dispose(model.egl);
		}
	}

}
