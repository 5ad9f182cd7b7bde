/*
 * How texture coordinates outside 0 to 1 are handled along one axis; GlTexParameter2d applies them
 * to S and T.
 */
package fenlanix.util.opengl;

public enum GlTextureWrap
{
    CLAMP_TO_EDGE(33071),
    MIRRORED_REPEAT(33648),
    REPEAT(10497);

    public final int value;

    GlTextureWrap(int value)
    {
        this.value = value;
    }
}
