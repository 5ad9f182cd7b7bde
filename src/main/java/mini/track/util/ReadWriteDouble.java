/*
 * A double value that can be read and overwritten.
 */
package mini.track.util;

public interface ReadWriteDouble {
	public double read();
	public void write(double d);
}
