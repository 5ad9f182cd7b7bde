package owg.util.opengl.models;

/**
 * The attributes of one vertex as given to a model. Arrays a model does not use, and null arrays,
 * are skipped.
 */
public class VertexF
{
	public final float[] position;
	public final float[] normal;
	public final float[] color;
	public final float[] texCoord;
	public final float[] texCoord2;

	/**
	 * Keeps the given arrays by reference, so later writes to them show through this vertex.
	 */
	public VertexF(float[] position, float[] normal, float[] color, float[] texCoord, float[] texCoord2)
	{
		this.position = position;
		this.normal = normal;
		this.color = color;
		this.texCoord = texCoord;
		this.texCoord2 = texCoord2;
	}
}
