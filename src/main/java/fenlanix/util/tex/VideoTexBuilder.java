/*
 * Collects options for a video texture and assembles the pieces in a fixed order. makeVideoTex
 * first creates the Tex, then a converter that takes its name and color space from that Tex, then
 * wraps both in a VideoSingleTex and applies the looping setting. Each setter returns the builder
 * for chaining, and the capacity and downscale setters reject invalid values immediately. The
 * default JCODEC converter opens the media file through a factory each time it starts, while the
 * SCRUM converter receives the file directly.
 */
package fenlanix.util.tex;

import bogus.settings.Settings;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.GLBuffers;

import fenlanix.util.JCodecSourceUtils;
import fenlanix.util.opengl.GlFormat;
import fenlanix.util.opengl.GlSizedInternalFormat;
import fenlanix.util.opengl.GlType;

import java.awt.Point;
import java.io.File;
import java.io.IOException;

import org.jcodec.api.NotSupportedException;
import org.jcodec.common.model.ColorSpace;

import owg.util.opengl.EGL;
import owg.util.opengl.Tex;

public class VideoTexBuilder
{
    private final EGL<?> egl;
    private final File mediaFile;
    private final int width;
    private final int height;

    /**
     * Defaults to the global settings value, read when the builder is created.
     */
    private boolean forcePots = Settings.settings.forcePOTS;
    private boolean minFilter = false;
    private boolean magFilter = false;
    /**
     * Default queue sizes: two decoded pictures between reader and converter, and six converted
     * frames waiting for the consumer.
     */
    private int picturesCapacity = 2;
    private int texDatasCapacity = 6;
    private JCodecSourceUtils.Downscale downscale = JCodecSourceUtils.Downscale.NONE;
    private boolean looping = false;

    private ConverterType converterType = ConverterType.JCODEC;

    public VideoTexBuilder(EGL<?> egl, File mediaFile, int width, int height)
    {
        this.egl = egl;
        this.mediaFile = mediaFile;
        this.width = width;
        this.height = height;
    }

    public VideoTexBuilder setForcePots(boolean forcePots)
    {
        this.forcePots = forcePots;

        return this;
    }

    public VideoTexBuilder setMagFilter(boolean magFilter)
    {
        this.magFilter = magFilter;

        return this;
    }

    public VideoTexBuilder setMinFilter(boolean minFilter)
    {
        this.minFilter = minFilter;

        return this;
    }

    public VideoTexBuilder setPicturesCapacity(int picturesCapacity)
    {
        if (picturesCapacity < 1)
            throw new IllegalArgumentException(
                    "Buffer capacity must be greater than or equal to 1! Got: " + picturesCapacity);

        this.picturesCapacity = picturesCapacity;

        return this;
    }

    public VideoTexBuilder setTexDatasCapacity(int texDatasCapacity)
    {
        if (texDatasCapacity < 1)
            throw new IllegalArgumentException(
                    "Buffer capacity must be greater than or equal to 1! Got: " + texDatasCapacity);

        this.texDatasCapacity = texDatasCapacity;

        return this;
    }

    public VideoTexBuilder setDownscale(JCodecSourceUtils.Downscale downscale)
    {
        if (downscale == null) throw new IllegalArgumentException("Downscale may not be null!");

        this.downscale = downscale;

        return this;
    }

    public VideoTexBuilder setLooping(boolean looping)
    {
        this.looping = looping;

        return this;
    }

    public VideoTexBuilder useScrum()
    {
        converterType = ConverterType.SCRUM;

        return this;
    }

    public VideoTex makeVideoTex() throws IOException
    {
        final Tex tex = makeTex();
        final VideoConverter videoConverter = makeVideoConverter(tex);
        final VideoTex videoTex = new VideoSingleTex(egl, videoConverter, tex);

        videoTex.setLooping(looping);

        return videoTex;
    }

    private VideoConverter makeVideoConverter(Tex tex)
    {
        switch (converterType)
        {
            case JCODEC:
            {
                // The factory defers opening the file until each VideoConverterImpl.start(), so
                // every restart gets a fresh Source.
                final JCodecSourceFactory jCodecSourceFactory = () -> JCodecSourceUtils.makeSource(mediaFile, downscale);

                // The target color space is derived from the texture's internal format, so
                // converted frames match the layout the Tex was created with.
                return new VideoConverterImpl(tex.name, jCodecSourceFactory, getColorSpaceByGLInternalFormat(tex.internalFormat),
                        picturesCapacity, texDatasCapacity);
            }
            case SCRUM:

                // The SCRUM converter uses only texDatasCapacity; picturesCapacity and downscale
                // are not passed to it.
                return new ScrumVideoConverter(mediaFile, texDatasCapacity);

            default:
                throw new IllegalStateException("Unexpected value: " + converterType);
        }
    }

    private Tex makeTex()
    {
        // Three bytes per pixel for RGB, so a 640x480 video gets one plane of 921,600 bytes; the
        // buffer keeps the video's own size even when forcePots is on.
        final byte[][] data = new byte[1][width*height*3];

        float xMult = 1f;
        float yMult = 1f;

        // With forcePots, the multipliers give the fraction of a power-of-two texture that the
        // video fills; for example, a width of 640 rounds up to 1024, so xMult = 0.625.
        if (forcePots)
        {
            final int texWidth = GLBuffers.getNextPowerOf2(width);
            final int texHeight = GLBuffers.getNextPowerOf2(height);

            xMult = (float) width / texWidth;
            yMult = (float) height / texHeight;
        }

        return new Tex(mediaFile.getAbsolutePath(), data, new Point(), width, height,
                xMult, yMult,
                GlSizedInternalFormat.RGB8.value(),
                GlFormat.RGB.value,
                GlType.UNSIGNED_BYTE.value,
                false, minFilter, magFilter, false);
    }

    /**
     * Maps only GL_RGB8 to ColorSpace.RGB; every other format is rejected with
     * NotSupportedException.
     */
    private static ColorSpace getColorSpaceByGLInternalFormat(int glInternalFormat)
    {
        if (glInternalFormat == GL.GL_RGB8)
            return ColorSpace.RGB;

        throw new NotSupportedException("The internal GL format " + glInternalFormat + " is not supported.");
    }

    private enum ConverterType
    {
        JCODEC,
        SCRUM
    }
}
