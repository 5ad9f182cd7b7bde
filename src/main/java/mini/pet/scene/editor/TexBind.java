/*
 * Adapts a loaded Tex to Bindable: bind enables it on the shared GL context, and the size and both
 * multipliers are read straight from the texture's own fields.
 */
package mini.pet.scene.editor;

import bogus.core.BogusCore;

import owg.util.opengl.Tex;

/**
 * Binds the first subimage of a loaded texture.
 */
public class TexBind extends Bindable<Tex>
{
	public TexBind(Tex texture)
	{
		super(texture);
	}

	@Override
	public void bind()
	{
		BogusCore.egl.enableTexture2D(texture, 0);
	}

	@Override
	public int width()
	{
		return texture.width;
	}

	@Override
	public int height()
	{
		return texture.height;
	}

	@Override
	public float xMult()
	{
		return texture.xMult;
	}

	@Override
	public float yMult()
	{
		return texture.yMult;
	}
}
