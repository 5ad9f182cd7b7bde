package owg.util.opengl;

import com.jogamp.opengl.GL;

import java.util.Arrays;

import owg.util.Calc;
import owg.util.euclidian.VXD;
import owg.util.opengl.models.HPRF;

/**
 * Collects colored 2D points and draws them as lines in one call: by default every two points make
 * a segment (GL_LINES), or with another mode such as GL_LINE_STRIP the points are joined in order.
 * Like TriangleBuffer, the model keeps the collecting array and is only told to update.
 */
public class LineBuffer {
	/** Floats per vertex: offsets 0 position, 2 color. */
	final int vertexSize = 2 + 4;
	final int mode;
	int numVertices = 0;
	float[] buffer;

	HPRF model = null;
	boolean outdated = true;
	boolean disposed = false;

	public LineBuffer() {
		this(GL.GL_LINES);
	}

	public LineBuffer(int mode) {
		this.mode = mode;
		// Room for 64 vertices at first.
		buffer = new float[vertexSize * 64];
	}

	public void put(VXD pos, float[] color) {
		// When the buffer is full it doubles, 64 vertices to 128. The model is freed because it
		// holds the old array and an index array sized to the old capacity.
		if (numVertices * vertexSize >= buffer.length) {
			buffer = Arrays.copyOf(buffer, buffer.length * 2);
			if (model != null)
				model.dispose(model.egl);
			model = null;
		}
		int off = numVertices * vertexSize;
		buffer[off] = (float) pos.x();
		buffer[off + 1] = (float) pos.y();
		System.arraycopy(color, 0, buffer, off + 2, 4);
		numVertices++;
		outdated = true;
	}

	public void render(EGL<?> egl) {
		if (model == null) {
			// Indices cover the whole capacity; the render limit draws only the first numVertices.
			HPRF m = egl.genModel("Line buffer", true, false, mode, 2, false, 4, 0, 0);
			m.setPrepackedVData(buffer);
			m.setPrepackedIData(Calc.getCountingArray(0, buffer.length / vertexSize));
			m.setRenderLimit(numVertices);
			m.end(egl);
			model = m;
			outdated = false;
		} else if (outdated) {
			// The model keeps the buffer array itself, so only a resend is needed.
			model.requestVUpdate();
			model.setRenderLimit(numVertices);
			outdated = false;
		}
		model.render();
	}

	/** Frees the model; the buffer can still be filled and rendered again afterwards. */
	public void dispose(EGL<?> egl) {
		if (model != null)
			model.dispose(egl);
		model = null;
		outdated = true;
		// Stays true even after a later render makes a new model.
		disposed = true;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public void clear() {
		// The array and model stay; the render limit hides the old points on the next render.
		numVertices = 0;
		outdated = true;
	}

	public boolean isEmpty() {
		return numVertices == 0;
	}
}
