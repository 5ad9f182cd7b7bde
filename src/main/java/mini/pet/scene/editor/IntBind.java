package mini.pet.scene.editor;

import bogus.core.BogusCore;

/**
 * Binds a raw GL texture name, such as the render texture of a framebuffer, which is used whole.
 */
public class IntBind extends Bindable<Integer>
{
	/**
	 * A raw texture name carries no size, so the size is kept here and passed on every bind.
	 */
	private final int width, height;

	public IntBind(int texture, int width, int height)
	{
		super(texture);
		this.width = width;
		this.height = height;
	}

	@Override
	public void bind()
	{
		BogusCore.egl.enableTexture2D(texture, width, height);
	}

	@Override
	public int width()
	{
		return width;
	}

	@Override
	public int height()
	{
		return height;
	}

	@Override
	public float xMult()
	{
		// The texture is used whole, so both factors are 1.
		return 1;
	}

	@Override
	public float yMult()
	{
		return 1;
	}
}
