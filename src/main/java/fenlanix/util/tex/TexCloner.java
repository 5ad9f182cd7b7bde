/*
 * Builds an independent Tex that copies every property of the source, with " Clone" added to the
 * name and with new pixel arrays and a new origin Point.
 */
package fenlanix.util.tex;

import java.awt.Point;

import owg.util.opengl.Tex;

public final class TexCloner
{
    public static Tex clone(Tex tex)
    {
        return new Tex("" + tex.name + " Clone",
                copy(tex.data),
                new Point(tex.origin.x, tex.origin.y),
                tex.width,
                tex.height,
                tex.xMult,
                tex.yMult,
                tex.internalFormat,
                tex.format,
                tex.dataType,
                tex.mipmap,
                tex.getBilinearMin(),
                tex.getBilinearMag(),
                tex.anisotropy);
    }

    private static byte[][] copy(byte[][] source)
    {
        // Deep copy: each subimage array is copied separately, e.g. two 1024-byte subimages yield
        // two new 1024-byte arrays, so writes to the clone's data leave the source untouched.
        byte[][] result = new byte[source.length][];

        for (int i = 0; i < source.length; i++)
        {
            byte[] currentSource = source[i];
            int length = currentSource.length;
            result[i] = new byte[length];
            System.arraycopy(currentSource, 0, result[i], 0, length);
        }

        return result;
    }

    private TexCloner()
    {

    }
}
