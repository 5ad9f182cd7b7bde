/*
 * Wraps an existing texture handle and its size so EGL can bind and unbind it as a Texture; the
 * class itself never creates or deletes the handle.
 */
package fenlanix.util.tex;

import com.jogamp.opengl.GL;

import owg.util.opengl.EGL;

/**
 * A plain GL_TEXTURE_2D handle of a known size, bound with no texture matrix change.
 */
public final class HandleTexture implements Texture
{
    private final int handle;
    private final int width;
    private final int height;

    public HandleTexture(int handle, int width, int height)
    {
        this.handle = handle;
        this.width = width;
        this.height = height;
    }

    @Override
    public void bind2d(EGL<? extends GL> egl, int slot)
    {
        // Binds the handle as a 2D texture in the given slot, with the stored width and height.
        egl.enableTexture(GL.GL_TEXTURE_2D, slot, handle, width, height, 1);
    }

    @Override
    public void unbind2d(EGL<? extends GL> egl, int slot)
    {
        // Unbinding needs only the slot, not the handle or its size.
        egl.disableTexture(slot);
    }

    @Override
    public int getHandle()
    {
        return handle;
    }

    @Override
    public String toString()
    {
        return "HandleTexture{" +
                "handle=" + handle +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
