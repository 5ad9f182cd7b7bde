package owg.util.opengl;

/**
 * A compiled shader object. users counts the cached programs that hold it; ShaderLib deletes the
 * GL object when it drops to zero.
 */
public class Shader
{
	public final ShaderUID uid;
	public final int shader;
	/**
	 * Package-private, so only code in this package, such as ShaderLib, changes the count.
	 */
	int users;

	Shader(ShaderUID uid, int shader)
	{
		this.uid = uid;
		this.shader = shader;
	}

	@Override
	public String toString()
	{
		return "Shader(" + uid + ",shader=" + shader + ",users=" + users + ")";
	}
}
