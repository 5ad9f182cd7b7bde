/*
 * Pairs each pixel layout with its matching BufferedImage type, its byte count per pixel and its
 * OpenGL sized internal and client formats, so image and texture code can choose all of them
 * together.
 */
package fenlanix.util;

import fenlanix.util.opengl.GlFormat;
import fenlanix.util.opengl.GlInternalFormat;
import fenlanix.util.opengl.GlSizedInternalFormat;

import java.awt.image.BufferedImage;

public enum ColorComponents {
    /**
     * The AWT types name their byte order ABGR and BGR, which differs from the RGBA and RGB order
     * of the GL formats.
     */
    RGBA(BufferedImage.TYPE_4BYTE_ABGR, 4, GlSizedInternalFormat.RGBA8, GlFormat.RGBA),
    RGB(BufferedImage.TYPE_3BYTE_BGR, 3, GlSizedInternalFormat.RGB8, GlFormat.RGB);

    public final int bufferedImageType;
    public final int bytesPerPixel;
    public final GlInternalFormat glInternalFormat;
    public final GlFormat glFormat;

    ColorComponents(int bufferedImageType, int bytesPerPixel, GlInternalFormat glInternalFormat, GlFormat glFormat)
    {
        this.bufferedImageType = bufferedImageType;
        this.bytesPerPixel = bytesPerPixel;
        this.glInternalFormat = glInternalFormat;
        this.glFormat = glFormat;
    }

}
