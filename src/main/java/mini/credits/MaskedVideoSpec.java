/*
 * Video description read from JSON; alphaVideoSpec may be null.
 */
package mini.credits;

public class MaskedVideoSpec {
    public VideoSpec rgbVideoSpec;
    public VideoSpec alphaVideoSpec;

    public double fps;
    public float aspectRatio;
}
