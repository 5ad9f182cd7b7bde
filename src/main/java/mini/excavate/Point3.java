package mini.excavate;

/**
 * An immutable integer position, used as a map key for cells within a chunk.
 */
public final class Point3 {
	public final int x, y, z;

	public Point3(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public boolean equals(Object o) {
		// Also false for null.
		if (!(o instanceof Point3))
			return false;
		Point3 p = (Point3) o;
		return p.x == x && p.y == y && p.z == z;
	}

	@Override
	public int hashCode() {
		// For example, (1, 2, 3) gives (31 + 2) * 31 + 3 = 1026. Overflow wraps, and equal points
		// still hash alike.
		return (x * 31 + y) * 31 + z;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
