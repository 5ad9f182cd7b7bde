package mini.track.graphics;

public final class RoadAndWallTex
{
    private RoadAndWallTex() {}

    private final static float sampleCenter = 0.5f / 512;

    private final static float imagesCount = 4;

    /**
     * Maps a normalized coordinate to the texture coordinate inside one of the vertically stacked images.
     */
    public static float y(int imageIndex, float uNormalized)
    {
        // Offsets by half a texel of a 512 tall image so sampling stays inside one of the 4
        // stacked images; for image 1 and u 0 this gives about 0.25098, and u 1 gives 0.5.
        return sampleCenter + imageIndex / imagesCount + uNormalized * (1 / imagesCount - sampleCenter);
    }
}
