/*
 * Plain mutable holder for a video file name and its pixel size.
 */
package mini.credits;

public class VideoSpec {
	public String fileName;
	public int width;
	public int height;
}
