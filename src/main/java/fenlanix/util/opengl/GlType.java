/*
 * Pixel component data types passed to GL as integers. Plain names give one value per component.
 * Packed names list the bit width of each component within one byte, short or int, most
 * significant first, and REV reverses the component order. UNSIGNED_INT_24_8 packs depth with
 * stencil.
 */
package fenlanix.util.opengl;

public enum GlType
{
    UNSIGNED_BYTE(5121),
    BYTE(5120),
    UNSIGNED_SHORT(5123),
    SHORT(5122),
    UNSIGNED_INT(5125),
    INT(5124),
    FLOAT(5126),
    UNSIGNED_BYTE_3_3_2(32818),
    UNSIGNED_BYTE_2_3_3_REV(33634),
    UNSIGNED_SHORT_5_6_5(33635),
    UNSIGNED_SHORT_5_6_5_REV(33636),
    UNSIGNED_SHORT_4_4_4_4(32819),
    UNSIGNED_SHORT_4_4_4_4_REV(33637),
    UNSIGNED_SHORT_5_5_5_1(32820),
    UNSIGNED_SHORT_1_5_5_5_REV(33638),
    UNSIGNED_INT_8_8_8_8(32821),
    UNSIGNED_INT_8_8_8_8_REV(33639),
    UNSIGNED_INT_10_10_10_2(36342),
    UNSIGNED_INT_2_10_10_10_REV(33640),
    UNSIGNED_INT_24_8(34042);

    public final int value;

    GlType(int value)
    {
        this.value = value;
    }
}
