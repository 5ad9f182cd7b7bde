/*
 * Texture for one subimage of a Tex whose x or y multiplier differs from 1. Binding pushes the
 * texture matrix and scales it by xMult and yMult, and unbinding pops it again. For a Tex without
 * scaling, create returns a HandleTexture instead.
 */
package fenlanix.util.tex;

import com.jogamp.opengl.GL;

import owg.util.opengl.EGL;
import owg.util.opengl.Tex;

public final class TexTexture implements Texture
{
    static Texture create(EGL<? extends GL> egl, Tex tex, int subimage)
    {
        final int handle = tex.tex(egl, subimage);

        // Example: xMult 0.5 with yMult 1 keeps a TexTexture, which halves x texture coordinates
        // while bound.
        if (tex.xMult == 1 && tex.yMult == 1)
        {
            return new HandleTexture(handle, tex.width, tex.height);
        }
        else
        {
            return new TexTexture(tex, subimage, handle);
        }
    }

    @Override
    public void bind2d(EGL<? extends GL> egl, int slot)
    {
        egl.enableTexture2D(slot, tex, subimage);
        egl.textureMatrix().push();
        egl.textureMatrix().scalef(tex.xMult, tex.yMult, 1);
    }

    @Override
    public void unbind2d(EGL<? extends GL> egl, int slot)
    {
        // Reverses bind2d: the matrix is popped before the texture is disabled.
        egl.textureMatrix().pop();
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
        return "TexTexture{" +
                "tex=" + tex +
                ", subimage=" + subimage +
                ", handle=" + handle +
                '}';
    }

    private TexTexture(Tex tex, int subimage, int handle)
    {
        this.tex = tex;
        this.subimage = subimage;
        this.handle = handle;
    }

    public final Tex tex;
    public final int subimage;
    final int handle;
}
