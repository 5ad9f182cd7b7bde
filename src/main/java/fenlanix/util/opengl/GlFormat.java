/*
 * Pixel data layouts passed to GL as integers through the public value field. Unlike the
 * internal-format enums, this one does not implement GlInternalFormat, so a data layout cannot
 * stand where a storage format is expected.
 */
package fenlanix.util.opengl;

public enum GlFormat
{
    STENCIL_INDEX(6401),
    DEPTH_COMPONENT(6402),
    DEPTH_STENCIL(34041),
    RED(6403),
    GREEN(6404),
    BLUE(6405),
    RG(33319),
    RGB(6407),
    RGBA(6408),
    BGR(32992),
    BGRA(32993),
    RED_INTEGER(36244),
    GREEN_INTEGER(36245),
    BLUE_INTEGER(36246),
    RG_INTEGER(33320),
    RGB_INTEGER(36248),
    RGBA_INTEGER(36249),
    BGR_INTEGER(36250),
    BGRA_INTEGER(36251);

    public final int value;

    GlFormat(int value)
    {
        this.value = value;
    }
}
