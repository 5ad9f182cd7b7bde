/*
 * Unsized base internal formats passed to GL as integers. Through GlInternalFormat they can be
 * used wherever a sized format is also accepted.
 */
package fenlanix.util.opengl;

public enum GlBaseInternalFormat implements GlInternalFormat
{
    DEPTH_COMPONENT(6402),
    DEPTH_STENCIL(34041),
    RED(6403),
    RG(33319),
    RGB(6407),
    RGBA(6408);

    private final int value;

    GlBaseInternalFormat(int value)
    {
        this.value = value;
    }

    @Override
    public int value()
    {
        return value;
    }
}
