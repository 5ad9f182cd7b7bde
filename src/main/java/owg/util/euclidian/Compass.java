/*
 * Nine anchor points on a unit box, with y growing toward SOUTH; ndx and ndy map the 0..1 offsets
 * to -1..1, so EAST has ndx 1 and WEST has ndx -1.
 */
package owg.util.euclidian;

public enum Compass
{
	EAST(1, 0.5f),
	NORTHEAST(1, 0),
	NORTH(0.5f, 0),
	NORTHWEST(0, 0),
	WEST(0, 0.5f),
	SOUTHWEST(0, 1),
	SOUTH(0.5f, 1),
	SOUTHEAST(1, 1),
	CENTER(0.5f, 0.5f);
	
	final public float dx;
	final public float dy;
	final public float ndx;
	final public float ndy;
	
	private Compass(float dx, float dy) {
		this.dx = dx;
		this.dy = dy;
		
		ndx = (dx - 0.5f) * 2;
		ndy = (dy - 0.5f) * 2;
	}
}
