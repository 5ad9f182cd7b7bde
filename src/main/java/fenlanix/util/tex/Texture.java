/*
 * Common interface for anything that can be bound to a 2D texture unit slot and can report its GL
 * handle, plus static factories that choose an implementation. Tex and name-based factories go
 * through TexTexture.create on BogusCore.egl, and materials go through MaterialTexture. Raw
 * handles, including framebuffer render and depth textures, become a HandleTexture with the
 * framebuffer's texture size. Callers should pair bind2d and unbind2d on the same slot, because
 * implementations restore state in unbind2d.
 */
package fenlanix.util.tex;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;

import owg.util.opengl.EGL;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.Material;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public interface Texture
{
    void bind2d(EGL<? extends GL> egl, int slot);

    void unbind2d(EGL<? extends GL> egl, int slot);

    int getHandle();

    static Texture create(Tex tex, int subimage)
    {
        return TexTexture.create(BogusCore.egl, tex, subimage);
    }

    static Texture create(Material material)
    {
        return MaterialTexture.create(BogusCore.egl, material);
    }

    static Texture create(int handle, int width, int height)
    {
        return new HandleTexture(handle, width, height);
    }

    static Texture create(String texName, int subimage)
    {
        return create(TextureLib.tex(texName), subimage);
    }

    static Texture create(VideoTex videoTex)
    {
        // Wraps the Tex the video returns at this moment, using subimage 0.
        return create(videoTex.tex(), 0);
    }

    static Texture create(FramebufferObject framebufferObject)
    {
        return create(framebufferObject.getRenderTexture(),
            framebufferObject.getTextureWidth(),
            framebufferObject.getTextureHeight());
    }

    static Texture createFromDepthTexture(FramebufferObject framebufferObject)
    {
        return create(framebufferObject.getDepthTexture(),
            framebufferObject.getTextureWidth(),
            framebufferObject.getTextureHeight());
    }

    static Texture create(FramebufferObject framebufferObject, int renderTextureIndex)
    {
        return create(framebufferObject.getRenderTexture(renderTextureIndex),
            framebufferObject.getTextureWidth(),
            framebufferObject.getTextureHeight());
    }
}
