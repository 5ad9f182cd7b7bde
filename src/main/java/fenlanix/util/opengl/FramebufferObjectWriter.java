/*
 * Reads back the colour contents of a framebuffer object through the global EGL context and saves
 * them as a PNG. It saves and resets attributes, turns off scissor, culling and depth test, binds
 * the framebuffer, and reads every pixel as unsigned bytes in the layout given by colorComponents.
 * It then copies the bytes straight into a BufferedImage raster, writes the file, unbinds the
 * framebuffer and restores the attributes. The shorter overload names the file after
 * fbo.toString() in the content directory.
 */
package fenlanix.util.opengl;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;

import fenlanix.util.ColorComponents;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import owg.util.opengl.FramebufferObject;

import world.Global;

public final class FramebufferObjectWriter
{
    public static void writePng(FramebufferObject fbo, ColorComponents colorComponents)
    {
        writePng(Global.contentRelative(fbo.toString() + ".png"), fbo, colorComponents);
    }

    public static void writePng(File file, FramebufferObject fbo, fenlanix.util.ColorComponents colorComponents)
    {
        final int width = fbo.getTextureWidth();
        final int height = fbo.getTextureHeight();

        BogusCore.egl.pushAttribs(-1);
        BogusCore.egl.resetAttribs(-1);

        // Set desired state
        BogusCore.egl.setViewport(0, 0, width, height);
        BogusCore.egl.setScissorEnabled(false);
        BogusCore.egl.setCullFaceEnabled(false);
        BogusCore.egl.setDepthTestEnabled(false);

        BogusCore.egl.enableFramebuffer(fbo);

        // The buffer holds width × height × bytesPerPixel bytes; for example 256×128 at 4 bytes
        // per pixel gives 131072 bytes.
        final ByteBuffer buffer = ByteBuffer.wrap(new byte[width * height * colorComponents.bytesPerPixel]);
        // The first row read is the framebuffer's bottom row, and setDataElements places it as the
        // image's top row.
        BogusCore.egl.getGL().glReadPixels(0, 0, width, height, colorComponents.glFormat.value, GL.GL_UNSIGNED_BYTE, buffer);

        final BufferedImage image = new BufferedImage(width, height, colorComponents.bufferedImageType);
        final WritableRaster raster = image.getRaster();
        // The byte layout must match what bufferedImageType's raster expects; colorComponents
        // keeps the GL format and the image type in step.
        raster.setDataElements(0, 0, width, height, buffer.array());

        try
        {
            ImageIO.write(image, "PNG", file);
        }
        catch (IOException e)
        {
            // A failed write is only printed, and the state below is still unbound and restored.
            e.printStackTrace();
        }

        BogusCore.egl.disableFramebuffer();
        BogusCore.egl.popAttribs();
    }

    private FramebufferObjectWriter()
    {
    }
}
