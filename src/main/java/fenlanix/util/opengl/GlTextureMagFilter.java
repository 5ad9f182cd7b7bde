/*
 * Magnification filters: nearest takes a single texel, and linear blends the nearest texels.
 */
package fenlanix.util.opengl;

public enum GlTextureMagFilter
{
    NEAREST(9728),
    LINEAR(9729);

    public final int value;

    GlTextureMagFilter(int value)
    {
        this.value = value;
    }
}
