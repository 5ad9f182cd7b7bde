/*
 * Ties each of the three shader stages to its GL3 shader type constant, held in glType.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL3;

public enum ShaderType
{
	VERTEX(GL3.GL_VERTEX_SHADER),
	GEOMETRY(GL3.GL_GEOMETRY_SHADER),
	FRAGMENT(GL3.GL_FRAGMENT_SHADER);

	public final int glType;

	ShaderType(int glType)
	{
		this.glType = glType;
	}
}
