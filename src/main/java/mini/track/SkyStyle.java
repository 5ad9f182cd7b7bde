/*
 * Sky appearance choices a Region carries; each constant is only a name.
 */
package mini.track;

public enum SkyStyle {
	DEFAULT, BRIGHT, GRAY
}
