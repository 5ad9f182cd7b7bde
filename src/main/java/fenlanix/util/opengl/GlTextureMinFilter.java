/*
 * Pairs each minification filter mode with a fixed integer code, which callers read through the
 * public value field.
 */
package fenlanix.util.opengl;

/**
 * Minification filters, including the mipmap modes.
 */
public enum GlTextureMinFilter
{
    NEAREST(9728),
    LINEAR(9729),
    NEAREST_MIPMAP_NEAREST(9984),
    LINEAR_MIPMAP_NEAREST(9985),
    NEAREST_MIPMAP_LINEAR(9986),
    LINEAR_MIPMAP_LINEAR(9987);

    /**
     * Fixed per constant.
     */
    public final int value;

    GlTextureMinFilter(int value)
    {
        this.value = value;
    }
}
