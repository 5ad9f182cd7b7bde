/*
 * Brackets rendering into a framebuffer object. begin saves and resets attributes, binds the
 * framebuffer, pushes the projection, modelview and texture matrices, sets all three to identity,
 * and sizes the viewport to the texture. end pops those stacks in reverse and restores the
 * attributes. Each begin must be matched by one end on the same egl.
 */
package fenlanix.util.opengl;

import com.jogamp.opengl.GL;

import owg.util.opengl.EGL;
import owg.util.opengl.FramebufferObject;

public final class FramebufferObjectContextSwitcher
{
    public static void begin(EGL<? extends GL> egl, FramebufferObject framebufferObject)
    {
        egl.pushAttribs(-1);
        egl.resetAttribs(-1);

        egl.enableFramebuffer(framebufferObject);

        egl.projectionMatrix().push();
        egl.modelviewMatrix().push();
        egl.textureMatrix().push();

        egl.projectionMatrix().identity();
        egl.modelviewMatrix().identity();
        egl.textureMatrix().identity();

        // The viewport covers the whole texture, so with identity matrices clip space maps onto
        // every texel.
        egl.setViewport(0, 0, framebufferObject.getTextureWidth(), framebufferObject.getTextureHeight());
    }

    public static void end(EGL<? extends GL> egl)
    {
        // Popped in the reverse of the push order in begin, so each stack returns to the top it
        // had before begin.
        egl.textureMatrix().pop();
        egl.modelviewMatrix().pop();
        egl.projectionMatrix().pop();

        egl.popAttribs();
    }

    public static void renderWithContext(EGL<? extends GL> egl, FramebufferObject framebufferObject, EglRenderable eglRenderable)
    {
        // end runs only when render returns normally.
        begin(egl, framebufferObject);
        eglRenderable.render(egl);
        end(egl);
    }

    private FramebufferObjectContextSwitcher()
    {
    }

    public interface EglRenderable
    {
        void render(EGL<? extends GL> egl);
    }
}
