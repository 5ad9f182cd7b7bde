/*
 * Wraps a linked GL program name and feeds it state that the EGL3 wrapper tracks: the projection,
 * modelview and texture matrices, fog, the alpha threshold, default vertex attribute values and
 * sampler units as uniforms, and vertex attribute pointers. Each method that issues GL calls first
 * checks that egl.program is this instance; otherwise it prints a warning stack trace and does
 * nothing, so the program must be made current on egl before use. Attribute arrays switched on by
 * the enable methods are remembered in a queue and turned off together by disableAttribs.
 * Instances made by ShaderLib release their GL objects through ShaderLib.remove when finalized,
 * while the private Kryo constructor makes clone instances that skip this.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLContext;

import java.util.LinkedList;
import java.util.Queue;

import owg.util.data.KryoInstance;
import owg.util.euclidian.MatrixStack;

public class ShaderProgram {

	//Constants
	public static final String PROJECTION = "projection_matrix";
	public static final String MODELVIEW = "modelview_matrix";
	public static final String TEXTURE = "texture_matrix";
	public static final String Z_NEAR = "zNear";
	public static final String Z_FAR = "zFar";

	/**
	 * Vertex input names looked up with glGetAttribLocation; ShaderLib.linkShader binds POSITION
	 * to location 0.
	 */
	public static final String POSITION = "vertex_position";
	public static final String NORMAL = "vertex_normal";
	public static final String TEX_COORD = "vertex_texcoord";
	public static final String COLOR = "vertex_color";
	
	public static final String FOG_COLOR = "fogColor";
	public static final String FOG_NEAR = "fogNear";
	public static final String FOG_FAR = "fogFar";
	
	public static final String ALPHA_THRESHOLD = "alphaTestThreshold";
	
	/**
	 * SAMPLER and SAMPLER_SIZE are prefixes: enableUniforms appends the unit index 0 to 3, giving
	 * for example sampler2 and samplerSize2.
	 */
	public static final String SAMPLER = "sampler";
	public static final String SAMPLER_SIZE = "samplerSize";	

	
	public final transient EGL3 egl;
	public final ShaderProgramUID uid;
	public final int program;
	/**
	 * Set only by the Kryo constructor; finalize skips ShaderLib.remove for such instances,
	 * because they own no cached GL program.
	 */
	public final transient boolean isClone;

	/**
	 * Every location enabled by the enable attribute methods is queued here until disableAttribs
	 * drains the queue.
	 */
	private final Queue<Integer> enabledAttribIndices = new LinkedList<Integer>();
	
	/**
	 * Takes the EGL from the GL context current on the calling thread; uid stays null and program
	 * stays 0.
	 */
	@KryoInstance.K private ShaderProgram() {
		this.egl = (EGL3) EGL.getEGL(GLContext.getCurrentGL());
		this.isClone = true;
		assert(this.egl != null);

		this.uid = null;
		this.program = 0;
		
	}
	
	ShaderProgram(EGL3 egl, ShaderProgramUID uid, int shaderProgram) {
		assert(egl != null);
		this.isClone = false;
		this.egl = egl;
		this.uid = uid;
		this.program = shaderProgram;
	}
	
	/**
	 * Uploads all uniforms, then enables each array whose component count is positive. Texture
	 * coordinate set i uses the name TEX_COORD + i, for example vertex_texcoord0.
	 */
	public void enableAllAttribs( 	int vertexStride, 
									int nVertexComps,
									int vertexPointer,
									int nNormalComps,
									int normalPointer,
									int[] nTexCoords,
									int[] texCoordPointers,
									int nColorComps, 
									int colorPointer) {
		
		if(egl.program != this) {
			new Throwable("Warning: Enabling all attribs on non-enabled program!").printStackTrace();
			return;
		}

		enableUniforms(nTexCoords.length);
		
		if(nVertexComps > 0)
			enableVertexAttrib(vertexStride, nVertexComps, vertexPointer);
		if(nNormalComps > 0)
			enableNormalAttrib(vertexStride, nNormalComps, normalPointer);
		if(nColorComps > 0)
			enableColorAttrib(vertexStride, nColorComps, colorPointer);
		
		assert(nTexCoords.length == texCoordPointers.length) : "nTexCoords.length was " + nTexCoords.length + " but texCoordPointers.length was " + texCoordPointers.length + "!";
		for(int i = 0; i < nTexCoords.length; i++)
			if(nTexCoords[i] > 0)
				enableTexcoordAttrib(i, vertexStride, nTexCoords[i], texCoordPointers[i]);
	}
	
	/**
	 * Wraps the single texture coordinate count and pointer in one-element arrays, so they bind to
	 * the attribute named vertex_texcoord0.
	 */
	public void enableAllAttribs( 	int vertexStride, 
									int nVertexComps,
									int vertexPointer,
									int nNormalComps,
									int normalPointer,
									int nTexCoords,
									int texCoordPointer,
									int nColorComps, 
									int colorPointer) {
		enableAllAttribs(vertexStride, nVertexComps, vertexPointer, nNormalComps, normalPointer, new int[] {nTexCoords}, new int[] {texCoordPointer}, nColorComps, colorPointer);
	}

	/**
	 * Returns -1 when this program is not current (the warning is suppressed in shadeless mode) or
	 * when GL does not find the uniform; the setters below skip the upload on -1.
	 */
	public int suLoc(String name) {
		if(egl.program != this) {
			if(!egl.shadeless)
				new Throwable("Warning: Operating non-enabled program!").printStackTrace();
			return -1;
		}
		return egl.gl.glGetUniformLocation(program, name);
	}

	public void enableUniform1f(String name, float value) {
		int loc = suLoc(name);
		if(loc != -1) 
			egl.gl.glUniform1f(loc, value);
	}
	public void enableUniform1i(String name, int value) {
		int loc = suLoc(name);
		if(loc != -1) 
			egl.gl.glUniform1i(loc, value);
	}
	/**
	 * The count passed to GL is values.length, whatever off is.
	 */
	public void enableUniform1fv(String name, float[] values, int off) {
		int loc = suLoc(name);
		if(loc != -1) 
			egl.gl.glUniform1fv(loc, values.length, values, off);
	}

	public void enableUniform2f(String name, float v1, float v2) {
		int loc = suLoc(name);
		if(loc != -1) 
			egl.gl.glUniform2f(loc, v1, v2);
	}
	public void enableUniform2fv(String name, float[] value, int off) {
		int loc = suLoc(name);
		if(loc != -1) 
			egl.gl.glUniform2fv(loc, 1, value, off);
	}
	
	public void enableUniform3fv(String name, float[] value, int off) {
		int loc = suLoc(name);
		if(loc != -1) 
			egl.gl.glUniform3fv(loc, 1, value, off);
	}

	/**
	 * Uploads values.length / 4 vec4 values, so 8 floats give 2 vectors and 6 floats give 1.
	 */
	public void enableUniform4fv(String name, float[] values, int off) {
		int loc = suLoc(name);
		if(loc != -1) 
			egl.gl.glUniform4fv(loc, values.length / 4, values, off);
	}
	
	/**
	 * Sets the constant generic attribute value that GL uses while the color array is not enabled,
	 * taken from the egl's active color.
	 */
	public void updateDefaultColor() {
		if(egl.program != this) {
			new Throwable("Warning: Updating color on non-enabled program!").printStackTrace();
			return;
		}
		GL3 gl = egl.gl;
		
		final int colorLoc = gl.glGetAttribLocation(program, COLOR);
		if(colorLoc != -1) {
			gl.glVertexAttrib4fv(colorLoc, egl.getActiveColor().c, 0);
		}
	}

	protected void updateDefaultNormal() {
		if(egl.program != this) {
			new Throwable("Warning: Updating normal on non-enabled program!").printStackTrace();
			return;
		}
		GL3 gl = egl.gl;

		final int normalLoc = gl.glGetAttribLocation(program, NORMAL);
		if(normalLoc != -1) 
			gl.glVertexAttrib3fv(normalLoc, egl.attribs.currentNormal.p, 0);
	}

	protected void updateDefaultTexCoord() {
		if(egl.program != this) {
			new Throwable("Warning: Updating texCoord on non-enabled program!").printStackTrace();
			return;
		}
		GL3 gl = egl.gl;

		final int texCoordLoc = gl.glGetAttribLocation(program, TEX_COORD);
		if(texCoordLoc != -1) 
			gl.glVertexAttrib4fv(texCoordLoc, egl.attribs.currentTexCoord, 0);
	}

	public void enableUniforms(int nTexCoordAttribs) {
		if(egl.program != this) {
			new Throwable("Warning: Enabling uniforms on non-enabled program!").printStackTrace();
			return;
		}
		final GL3 gl = egl.gl;
		
		
		updateDefaultColor();
		updateDefaultNormal();
		updateDefaultTexCoord();
		
		
		//Set the projection-modelview matrices
		final int  	
				projectionMatrixLocation = gl.glGetUniformLocation(program, PROJECTION),
				modelviewMatrixLocation = gl.glGetUniformLocation(program, MODELVIEW),
				textureMatrixLocation = gl.glGetUniformLocation(program, TEXTURE);
		
		// The arrays are cloned so that the in-place transposes below leave the arrays returned by
		// the matrix stacks untouched.
		float[] 	pm = (float[]) egl.projectionMatrix().getArray().clone(), 
					mm = (float[]) egl.modelviewMatrix().getArray().clone(), 
					tm = (float[]) egl.textureMatrix().getArray().clone();
	
		//Transpose matrices for GPU 
		MatrixStack.transpose4x4f(pm);
		MatrixStack.transpose4x4f(mm);
		MatrixStack.transpose4x4f(tm);
	
		// These locations are not checked against -1; GL silently ignores uniform uploads to
		// location -1.
		gl.glUniformMatrix4fv(projectionMatrixLocation, 1, false, pm, 0);
		gl.glUniformMatrix4fv(modelviewMatrixLocation, 1, false, mm, 0);
		gl.glUniformMatrix4fv(textureMatrixLocation, 1, false, tm, 0);

		//set some other random uniforms
		enableUniform1f(Z_NEAR, egl.projectionMatrix().getZNear());
		enableUniform1f(Z_FAR, egl.projectionMatrix().getZFar());
		
		//set the fog uniforms
		enableUniform1f(FOG_NEAR, egl.attribs.fogNear);
		enableUniform1f(FOG_FAR, egl.attribs.fogFar);
		enableUniform4fv(FOG_COLOR, egl.attribs.fogColor.c, 0);

		//Set alpha testing
		enableUniform1f(ALPHA_THRESHOLD, egl.attribs.alphaTestThreshold);
		
		//Set the texturing uniforms
		for(int i = 0; i < 4; i++) {
			enableUniform1i(SAMPLER + i, i);
			enableUniform2f(SAMPLER_SIZE + i, egl.getCurrentTextureWidth(i), egl.getCurrentTextureHeight(i));
		}
	}
	
	
	public void enableVertexAttrib(int vertexStride, int nVertexComps, int vertexPointer) {
		if(egl.program != this) {
			new Throwable("Warning: Enabling attributes on non-enabled program!").printStackTrace();
			return;
		}
		final GL3 gl = egl.gl;

		// The position location is added to the queue and enabled without a -1 check, unlike the
		// other attributes.
		final int vertexLoc = gl.glGetAttribLocation(program, POSITION);
		enabledAttribIndices.add(vertexLoc);
		gl.glEnableVertexAttribArray(vertexLoc);
		gl.glVertexAttribPointer(vertexLoc, nVertexComps, GL3.GL_FLOAT, false, vertexStride, vertexPointer);
	}
	
	public void enableNormalAttrib(int vertexStride, int nNormalComps, int normalPointer) {
		if(egl.program != this) {
			new Throwable("Warning: Enabling attributes on non-enabled program!").printStackTrace();
			return;
		}
		final GL3 gl = egl.gl;
		if(nNormalComps == 0)
			new Throwable("Warning: Attempting to enable attribute with 0 components").printStackTrace();
		
		final int normalLoc = gl.glGetAttribLocation(program, NORMAL);
		if(normalLoc != -1) {
			enabledAttribIndices.add(normalLoc);
			gl.glEnableVertexAttribArray(normalLoc);
			// The component count passed to GL is fixed at 3, whatever nNormalComps is.
			gl.glVertexAttribPointer(normalLoc, 3, GL3.GL_FLOAT, false, vertexStride, normalPointer);
		}
	}
	
	public void enableTexcoordAttrib(int texCoordAttribIndex, int vertexStride, int nTexCoords, int texCoordPointer) {
		if(egl.program != this) {
			new Throwable("Warning: Enabling attributes on non-enabled program!").printStackTrace();
			return;
		}
		final GL3 gl = egl.gl;

		if(nTexCoords == 0)
			new Throwable("Warning: Attempting to enable attribute with 0 components").printStackTrace();
		
		final int texCoordLoc = gl.glGetAttribLocation(program, TEX_COORD + texCoordAttribIndex);
		if(texCoordLoc != -1) {
			enabledAttribIndices.add(texCoordLoc);
			gl.glEnableVertexAttribArray(texCoordLoc);
			// Math.max keeps the size at least 1, so a zero count (warned about above) still
			// passes a valid size to GL.
			gl.glVertexAttribPointer(texCoordLoc, Math.max(1, nTexCoords), GL3.GL_FLOAT, false, vertexStride, texCoordPointer);
		}
	}
	
	public void enableColorAttrib(int vertexStride, int nColorComps, int colorPointer) {
		if(egl.program != this) {
			new Throwable("Warning: Enabling attributes on non-enabled program!").printStackTrace();
			return;
		}
		final GL3 gl = egl.gl;
		if(nColorComps == 0)
			new Throwable("Warning: Attempting to enable attribute with 0 components").printStackTrace();
		
		final int colorLoc = gl.glGetAttribLocation(program, COLOR);
		if(colorLoc != -1) {
			enabledAttribIndices.add(colorLoc);
			gl.glEnableVertexAttribArray(colorLoc);
			gl.glVertexAttribPointer(colorLoc, Math.max(1, nColorComps), GL3.GL_FLOAT, false, vertexStride, colorPointer);
		}
	}

	/**
	 * General form for custom inputs; the caller chooses the GL data type, normalization, stride
	 * and offset, and a name the shader lacks is skipped.
	 */
	public void enableAttrib(String inName, int numComponents, int dataType, boolean normalized, int stride, int offset) {
		if(egl.program != this) {
			if(!egl.shadeless)
				new Throwable("Warning: Enabling attributes on non-enabled program!").printStackTrace();
			return;
		}
		final GL3 gl = egl.gl;
		
		final int loc = gl.glGetAttribLocation(program, inName);
		if(loc != -1) {
			enabledAttribIndices.add(loc);
			gl.glEnableVertexAttribArray(loc);
			gl.glVertexAttribPointer(loc, numComponents, dataType, normalized, stride, offset);
		}
	}
	
	/**
	 * Drains the queue, disabling each recorded location once per time it was enabled, then leaves
	 * the queue empty for the next draw.
	 */
	public void disableAttribs() {
		if(egl.program != this) {
			new Throwable("Warning: Disabling attributes on non-enabled program!").printStackTrace();
			return;
		}
		if(enabledAttribIndices.isEmpty())
			System.err.println("Warning: Disabling attribs when none have been enabled...");
		if(enabledAttribIndices.size() > 16)
			System.err.println("Warning: " +enabledAttribIndices.size() +" shader attributes are enabled. This is likely a problem.");
		Integer i;
		while( (i = enabledAttribIndices.poll()) != null) 
			egl.gl.glDisableVertexAttribArray(i);
	}
	
	/**
	 * Only instances made by ShaderLib give their program back, through ShaderLib.remove.
	 */
	@Override
	protected void finalize() throws Throwable {
		if(!isClone)
			ShaderLib.remove(egl, this);
	}

	/**
	 * Identity rests on the GL program name alone, so two clone instances both hold program 0 and
	 * compare equal.
	 */
	@Override
	public int hashCode() {
		return program;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ShaderProgram) {
			if(((ShaderProgram)obj).program == this.program)
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName());
		sb.append("(uid=");
		sb.append(uid);
		sb.append(",program=");
		sb.append(program);
		sb.append(')');
		return sb.toString();
	}
}
