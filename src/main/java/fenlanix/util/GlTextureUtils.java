/*
 * Finds the largest 2D texture size the OpenGL driver accepts for a given format, pixel type and
 * internal format. It starts at the preferred size and halves both sides until a proxy texture is
 * accepted. Proxy textures only ask the driver whether a size would fit, so no texture memory is
 * allocated.
 */
package fenlanix.util;

import com.jogamp.opengl.GL3;

import fenlanix.util.opengl.GlFormat;
import fenlanix.util.opengl.GlInternalFormat;
import fenlanix.util.opengl.GlType;

import java.awt.Dimension;

import owg.util.opengl.EGL;

public final class GlTextureUtils {

    public static Dimension maximizeTextureSize(final EGL<? extends GL3> egl, final int preferredWidth, final int preferredHeight,
                                                final GlFormat format, final GlType type, final GlInternalFormat internalFormat) {
        final GL3 gl = egl.getGL();

        int width = preferredWidth;
        int height = preferredHeight;
        // Both sides halve together: 4096x2048 is tried, then 2048x1024, and so on. Once either
        // side reaches 0 the method returns null, which is also the result for non-positive input.
        while (width > 0 && height > 0) {
            final int[] texture = new int[1];
            gl.glGenTextures(1, texture, 0);
            gl.glBindTexture(GL3.GL_TEXTURE_2D, texture[0]);
            // The texture object generated and bound here is deleted on every iteration; only the
            // proxy target is queried.
            gl.glTexImage2D(GL3.GL_PROXY_TEXTURE_2D, 0, internalFormat.value(), width, height, 0, format.value, type.value, null);

            final int[] result = new int[] {1};
            // The driver reports internal format 0 for a proxy it cannot hold. result starts at 1,
            // so if the query writes nothing, the size counts as accepted.
            gl.glGetTexLevelParameteriv(GL3.GL_PROXY_TEXTURE_2D, 0, GL3.GL_TEXTURE_INTERNAL_FORMAT, result, 0);
            gl.glDeleteTextures(1, texture, 0);
            if (result[0] != 0) {
                return new Dimension(width, height);
            }

            width /= 2;
            height /= 2;
        }

        return null;
    }

}
