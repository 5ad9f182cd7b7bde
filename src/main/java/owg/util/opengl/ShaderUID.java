package owg.util.opengl;

import java.util.Arrays;

/**
 * Identifies a compiled shader by its source name and the defines it was compiled with.
 */
public class ShaderUID
{
	public final String name;
	public final String[] defines;

	public ShaderUID(String name, String[] defines)
	{
		this.name = name;
		this.defines = defines;
	}

	@Override
	public int hashCode()
	{
		// Arrays.hashCode and Arrays.equals compare defines by content and order and accept null,
		// but a null and an empty array give different keys even though toString prints them
		// alike. name must not be null.
		return name.hashCode() * 31 + Arrays.hashCode(defines);
	}

	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof ShaderUID))
			return false;
		ShaderUID o = (ShaderUID)obj;
		return name.equals(o.name) && Arrays.equals(defines, o.defines);
	}

	@Override
	public String toString()
	{
		return name + (defines == null || defines.length == 0 ? "" : Arrays.toString(defines));
	}
}
