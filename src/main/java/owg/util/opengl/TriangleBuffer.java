/*
 * Collects triangle vertices in a growable interleaved float array and draws them with a model
 * made by EGL. putVertex appends twelve floats per vertex and marks the data outdated. render
 * builds the model on the first call, after growth or after dispose, and otherwise requests a
 * vertex update only when data changed.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL;

import java.util.Arrays;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.opengl.models.HPRF;

public class TriangleBuffer {
	final int vertexSize = 3 + 3 + 4 + 2; //position, normal, color, texcoord
	int numVertices = 0;
	float[] buffer;
	
	HPRF model = null;
	boolean outdated = true;
	
	public TriangleBuffer () {
		this(30);
	}
	
	public TriangleBuffer (int initialCapacityInTriangles) {
		buffer = new float[vertexSize * 3 * initialCapacityInTriangles];
	}
	
	public void putVertex (V3D pos, V3D normal, ColorF colorF, float[] texcoord) {
		// When full, the array doubles and the model is dropped, since it was sized to the old
		// array. With the default 30 triangles (1080 floats), the 91st vertex doubles it to 2160.
		if (numVertices * vertexSize >= buffer.length) {
			buffer = Arrays.copyOf(buffer, buffer.length * 2);
			if (model != null)
				model.dispose(model.egl);
			model = null;
		}
		pos.toFloat(buffer, numVertices * vertexSize);
		normal.toFloat(buffer, numVertices * vertexSize + 3);
		colorF.toFloat(buffer, numVertices * vertexSize + 6);
		System.arraycopy(texcoord, 0, buffer, numVertices * vertexSize + 10, 2);
		numVertices++;
		
		outdated = true;
	}
	
	public <X extends GL> void render (EGL<X> egl) {
		
		if (model == null) {
			HPRF m = egl.genModel("Triangle buffer", true, false, 4, 3, true, 4, 2, 0);
			m.setPrepackedVData(buffer);
			// Indices span the whole capacity, so appends within it need only a vertex update.
			int[] iBuffer = Calc.getCountingArray(0, buffer.length / vertexSize);
			m.setPrepackedIData(iBuffer);
			m.setRenderLimit(numVertices);
			m.end(egl);
			model = m;
			outdated = false;
			
		}else if (outdated) {
			model.requestVUpdate();
			model.setRenderLimit(numVertices);
			outdated = false;
		}
		
		model.render();
	}
	
	public <X extends GL> void dispose(EGL<X> egl) {
		if (model != null)
			model.dispose(egl);
		model = null;
		outdated = true;
	}
	
	public void clear () {
		numVertices = 0;
		outdated = true;
	}
	
	public boolean isEmpty () {
		if (numVertices == 0)
			return true;
		else
			return false;
	}
}
