package fenlanix.util.opengl;

public enum GlSizedInternalFormat implements GlInternalFormat
{
    RGBA32F(34836),
    RGBA32I(36226),
    RGBA32UI(36208),
    RGBA16(32859),
    RGBA16F(34842),
    RGBA16I(36232),
    RGBA16UI(36214),
    RGBA8(32856),
    RGBA8UI(36220),
    SRGB8_ALPHA8(35907),
    RGB10_A2(32857),
    RGB10_A2UI(36975),
    R11F_G11F_B10F(35898),
    RG32F(33328),
    RG32I(33339),
    RG32UI(33340),
    RG16(33324),
    RG16F(33327),
    RGB16I(36233),
    RGB16UI(36215),
    RG8(33323),
    RG8I(33335),
    RG8UI(33336),
    R32F(33326),
    R32I(33333),
    R32UI(33334),
    R16F(33325),
    R16I(33331),
    R16UI(33332),
    R8(33321),
    R8I(33329),
    R8UI(33330),
    RGBA16_SNORM(36763),
    RGBA8_SNORM(36759),
    RGB32F(34837),
    RGB32I(36227),
    RGB32UI(36209),
    RGB16_SNORM(36762),
    RGB16F(34843),
    RGB16(32852),
    RGB8_SNORM(36758),
    RGB8(32849),
    RGB8I(36239),
    RGB8UI(36221),
    SRGB8(35905),
    RGB9_E5(35901),
    RG16_SNORM(36761),
    RG8_SNORM(36757),
    COMPRESSED_RG_RGTC2(36285),
    COMPRESSED_SIGNED_RG_RGTC2(36286),
    R16_SNORM(36760),
    R8_SNORM(36756),
    COMPRESSED_RED_RGTC1(36283),
    COMPRESSED_SIGNED_RED_RGTC1(36284),
    DEPTH_COMPONENT32F(36012),
    DEPTH_COMPONENT24(33190),
    DEPTH_COMPONENT16(33189),
    DEPTH32F_STENCIL8(36013),
    DEPTH24_STENCIL8(35056);

    /**
     * Private, and read only through value(), unlike the public field in GlFormat.
     */
    private final int value;

    GlSizedInternalFormat(int value)
    {
        this.value = value;
    }

    @Override
    public int value()
    {
        return value;
    }
}
