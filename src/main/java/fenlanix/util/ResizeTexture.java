package fenlanix.util;

/**
 * Chooses how a requested texture size is adjusted before allocation.
 */
public enum ResizeTexture {

    /**
     * Given width and height are increased to the next power of 2 AND clamped to a maximum of 2048
     */
    FORCE_POWER_OF_TWO_MAX_2048,

    /**
     * Sizes are passed on unchanged.
     */
    ALLOW_NON_POWER_OF_TWO

}
