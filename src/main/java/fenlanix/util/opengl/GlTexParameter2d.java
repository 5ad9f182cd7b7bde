/*
 * Thin wrappers that set parameters on the texture currently bound to GL_TEXTURE_2D. None of them
 * binds a texture, so the caller must bind the intended texture first, or the setting lands on
 * whichever one is bound. Each filter and wrap method sends one enum value in one glTexParameteri
 * call.
 */
package fenlanix.util.opengl;

import com.jogamp.opengl.GL;

import owg.util.opengl.EGL;

public final class GlTexParameter2d
{
    public static void applyMinFilter(EGL<? extends GL> egl, GlTextureMinFilter glTextureMinFilter)
    {
        egl.getGL().glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, glTextureMinFilter.value);
    }

    public static void applyMagFilter(EGL<? extends GL> egl, GlTextureMagFilter glTextureMagFilter)
    {
        egl.getGL().glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, glTextureMagFilter.value);
    }

    public static void applyWrapS(EGL<? extends GL> egl, GlTextureWrap glTextureWrap)
    {
        egl.getGL().glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, glTextureWrap.value);
    }

    public static void applyWrapT(EGL<? extends GL> egl, GlTextureWrap textureWrap)
    {
        egl.getGL().glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, textureWrap.value);
    }

    /**
     * The array order is fixed as red, green, blue, alpha; for example RED, RED, RED, ONE copies
     * the red channel into all three colour channels and gives opaque alpha. The final 0 is the
     * offset at which GL starts reading the array.
     */
    public static void applySwizzleRgba(EGL<? extends GL> egl, GlComponentValue redComponentValue, GlComponentValue greenComponentValue, GlComponentValue blueComponentValue, GlComponentValue alphaComponentValue)
    {
        // 36422 is GL_TEXTURE_SWIZZLE_RGBA
        egl.getGL().glTexParameteriv(GL.GL_TEXTURE_2D, 36422, new int[]
                {
                        redComponentValue.value,
                        greenComponentValue.value,
                        blueComponentValue.value,
                        alphaComponentValue.value
                }, 0);
    }

    private GlTexParameter2d()
    {
    }
}
