package owg.util.opengl;

/**
 * Identifies a linked program by the shader objects it was linked from. The geometry shader may be
 * null. Shaders compare by identity, so a reloaded shader gives a new key.
 */
public class ShaderProgramUID
{
	public final Shader g;
	public final Shader v;
	public final Shader f;

	public ShaderProgramUID(Shader g, Shader v, Shader f)
	{
		this.g = g;
		this.v = v;
		this.f = f;
	}

	@Override
	public int hashCode()
	{
		// Identity hashes to match the == in equals; System.identityHashCode(null) is 0, so a null
		// geometry shader hashes without error.
		return (System.identityHashCode(g) * 31 + System.identityHashCode(v)) * 31 + System.identityHashCode(f);
	}

	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof ShaderProgramUID))
			return false;
		ShaderProgramUID o = (ShaderProgramUID)obj;
		return g == o.g && v == o.v && f == o.f;
	}

	@Override
	public String toString()
	{
		// Only g may be null here; v and f are always dereferenced.
		return "(" + (g == null ? "" : g.uid + ", ") + v.uid + ", " + f.uid + ")";
	}
}
