/*
 * Sources a texture swizzle can route into a channel: one of the source channels, or a constant
 * zero or one.
 */
package fenlanix.util.opengl;

public enum GlComponentValue
{
    RED(6403),
    GREEN(6404),
    BLUE(6405),
    ALPHA(6406),
    ZERO(0),
    ONE(1);

    public final int value;

    GlComponentValue(int value)
    {
        this.value = value;
    }
}
