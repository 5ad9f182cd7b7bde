/*
 * Chooses the dimensions for a framebuffer object builder. It can first round the request up to
 * powers of two capped at 2048, and GlTextureUtils.maximizeTextureSize then settles the final size
 * for the given format, type and internal format.
 */
package fenlanix.util;

import com.jogamp.opengl.GL3;
import com.jogamp.opengl.util.GLBuffers;

import fenlanix.util.opengl.FramebufferObjectBuilder;
import fenlanix.util.opengl.GlFormat;
import fenlanix.util.opengl.GlInternalFormat;
import fenlanix.util.opengl.GlType;

import java.awt.Dimension;
import java.util.Optional;

import owg.util.opengl.EGL;

public final class MaximizedFramebufferObjectBuilder {

    public static Optional<FramebufferObjectBuilder> makeMaximizedFramebufferObjectBuilder(EGL<? extends GL3> egl, int requestedWidthPx, int requestedHeightPx, ResizeTexture resizeTexture, GlFormat format, GlType type, GlInternalFormat internalFormat) {
        if (resizeTexture == ResizeTexture.FORCE_POWER_OF_TWO_MAX_2048) {
            // For example, 1000 by 300 becomes 1024 by 512, and 3000 rounds to 4096, which the cap
            // clamps to 2048.
            requestedWidthPx = Math.min(GLBuffers.getNextPowerOf2(requestedWidthPx), 2048);
            requestedHeightPx = Math.min(GLBuffers.getNextPowerOf2(requestedHeightPx), 2048);
        }

        Dimension dimension = GlTextureUtils.maximizeTextureSize(egl, requestedWidthPx, requestedHeightPx, format, type, internalFormat);

        if (dimension == null) {
            return Optional.empty();
        }

        return Optional.of(new FramebufferObjectBuilder(dimension.width, dimension.height));
    }

    private MaximizedFramebufferObjectBuilder() {

    }

}
