/*
 * Mutable 3D vector kept in the array p, where most methods change this instance and return it for
 * chaining. The shared constants ZERO, X, Y, Z and their negatives are ordinary instances, so a
 * changing method called on one alters it for every user. testStandardVectors checks their values
 * and throws if one differs. Conversions copy the components into new arrays or vectors, except
 * array, which hands out p itself.
 */
package owg.util.euclidian;

import owg.util.Calc;

/**
 * Mutable 3D vector; most methods change this instance and return it for chaining.
 */
public class V3D implements VXD
{
	/**
	 * Index i names component p[i].
	 */
	public static final char[] COMPONENT_NAMES = new char[] {'x', 'y', 'z'};
	
	public static final V3D ZERO;
	public static final V3D X;
	public static final V3D Y;
	public static final V3D Z;
	public static final V3D NEG_X;
	public static final V3D NEG_Y;
	public static final V3D NEG_Z;
	
	static {
		ZERO = new V3D();
		X = new V3D(1, 0, 0);
		Y = new V3D(0, 1, 0);
		Z = new V3D(0, 0, 1);
		NEG_X = new V3D(-1, 0, 0);
		NEG_Y = new V3D(0, -1, 0);
		NEG_Z = new V3D(0, 0, -1);
	}
	/**
	 * Each constant is compared with a fresh value written into tmp, so the constants themselves
	 * are never changed. The last check confirms that X × Y equals Z. The first mismatch throws
	 * RuntimeException; otherwise the result is true.
	 */
	public static boolean testStandardVectors() {
		if (!ZERO.isZero()) {
			throw new RuntimeException("Fail");
		}
		V3D tmp = new V3D();
		if (!X.equals(tmp.set(1, 0, 0))) {
			throw new RuntimeException("Fail");
		}
		if (!Y.equals(tmp.set(0, 1, 0))) {
			throw new RuntimeException("Fail");
		}
		if (!Z.equals(tmp.set(0, 0, 1))) {
			throw new RuntimeException("Fail");
		}
		if (!NEG_X.equals(tmp.set(-1, 0, 0))) {
			throw new RuntimeException("Fail");
		}
		if (!NEG_Y.equals(tmp.set(0, -1, 0))) {
			throw new RuntimeException("Fail");
		}
		if (!NEG_Z.equals(tmp.set(0, 0, -1))) {
			throw new RuntimeException("Fail");
		}
		if (!Z.equals(tmp.set(X).setCross(Y))) {
			throw new RuntimeException("Fail");
		}
		return true;
	}
	
	/**
	 * Holds x, y and z at indices 0, 1 and 2. It is public and also returned by array, so outside
	 * writes change this vector.
	 */
	public double[] p = new double[3];
	public V3D() {
		this(0, 0, 0);
	}
	public V3D(double x, double y, double z) {
		p[0] = x;
		p[1] = y;
		p[2] = z;
	}
	/**
	 * Reads three consecutive elements starting at offset; offset + 2 must be within the array.
	 */
	public V3D(float[] vector, int offset) {
		this(vector[offset], vector[offset + 1], vector[offset + 2]);
	}
	public V3D(double[] vector, int offset) {
		this(vector[offset], vector[offset + 1], vector[offset + 2]);
	}
	/**
	 * Java bytes are signed, so components from this constructor lie in -128..127.
	 */
	public V3D(byte[] vector, int offset) {
		this(vector[offset], vector[offset + 1], vector[offset + 2]);
	}
	public V3D set(double x, double y, double z) {
		p[0] = x;
		p[1] = y;
		p[2] = z;
		return this;
	}
	public V3D set(V3D source) {
		p[0] = source.p[0];
		p[1] = source.p[1];
		p[2] = source.p[2];
		return this;
	}
	public V3D set(float[] src) {
		p[0] = src[0];
		p[1] = src[1];
		p[2] = src[2];
		return this;
	}
	public V3D set(double[] src) {
		p[0] = src[0];
		p[1] = src[1];
		p[2] = src[2];
		return this;
	}
	
	public double len() {
		return Math.sqrt(Math.pow(p[0], 2) + Math.pow(p[1], 2) + Math.pow(p[2], 2));
	}
	public double distance(V3D other) {
		return Math.sqrt(Math.pow(p[0] - other.p[0], 2) + Math.pow(p[1] - other.p[1], 2) + Math.pow(p[2] - other.p[2], 2));
	}
	/**
	 * Skips the square root, which is enough for comparing distances.
	 */
	public double sqDistance(V3D other) {
		return Math.pow(p[0] - other.p[0], 2) + Math.pow(p[1] - other.p[1], 2) + Math.pow(p[2] - other.p[2], 2);
	}
	/**
	 * The dot product divided by the product of the lengths gives the cosine. Example: X and Y
	 * give Calc.acos(0).
	 */
	public double angle(V3D other) {
		return Calc.acos(this.dot(other) / (this.len() * other.len()));
	}
	
	public V3D normalize() {
		// A zero vector becomes (1, 0, 0) rather than NaN.
		double d = Math.sqrt(Math.pow(p[0], 2) + Math.pow(p[1], 2) + Math.pow(p[2], 2));
		if (d == 0) {
			p[0] = 1;
			p[1] = 0;
			p[2] = 0;
		} else {
			p[0] /= d;
			p[1] /= d;
			p[2] /= d;
		}
		
		return this;
	}
	
	public V3D multiply(double m) {
		p[0] *= m;
		p[1] *= m;
		p[2] *= m;
		return this;
	}
	public V3D multiply(double mx, double my, double mz) {
		p[0] *= mx;
		p[1] *= my;
		p[2] *= mz;
		return this;
	}
	public V3D add(double x, double y, double z) {
		p[0] += x;
		p[1] += y;
		p[2] += z;
		return this;
	}
	/**
	 * A null argument leaves this vector unchanged.
	 */
	public V3D addAllowNull(V3D v) {
		if (v != null) {
			p[0] += v.p[0];
			p[1] += v.p[1];
			p[2] += v.p[2];
		}
		return this;
	}
	public V3D add(V3D v) {
		p[0] += v.p[0];
		p[1] += v.p[1];
		p[2] += v.p[2];
		return this;
	}
	public V3D sub(V3D v) {
		p[0] -= v.p[0];
		p[1] -= v.p[1];
		p[2] -= v.p[2];
		return this;
	}
	
	/**
	 * Adds a scaled copy of v. Example: (1, 1, 1) with v = (2, 0, 0) and 0.5 becomes (2, 1, 1).
	 */
	public V3D add(V3D v, double multiplicator) {
		p[0] += multiplicator * v.p[0];
		p[1] += multiplicator * v.p[1];
		p[2] += multiplicator * v.p[2];
		return this;
	}
	/**
	 * Sets this to this × v (right-handed: X × Y gives Z).
	 */
	public V3D setCross(V3D v) {
		return setCross(this, v);
	}
	/**
	 * Sets this to a × b; either may be this vector.
	 */
	public V3D setCross(V3D a, V3D b) {
		double x = a.p[1] * b.p[2] - a.p[2] * b.p[1];
		double y = a.p[2] * b.p[0] - a.p[0] * b.p[2];
		double z = a.p[0] * b.p[1] - a.p[1] * b.p[0];
		// All three results are computed before any is written. Writing p[0] first would corrupt
		// the y and z terms when a or b is this.
		p[0] = x;
		p[1] = y;
		p[2] = z;
		return this;
	}
	/**
	 * A new vector this × v; this is unchanged.
	 */
	public V3D createCross(V3D v) {
		return new V3D().setCross(this, v);
	}
	/**
	 * Linear blend where weight 0 keeps this and weight 1 copies other. Example: (0, 0, 0) toward
	 * (4, 0, 0) with 0.25 gives (1, 0, 0).
	 */
	public V3D makeAverage(V3D other, double weight) {
		p[0] = p[0] * (1 - weight) + other.p[0] * weight;
		p[1] = p[1] * (1 - weight) + other.p[1] * weight;
		p[2] = p[2] * (1 - weight) + other.p[2] * weight;
		return this;
	}
	public V3D makeAverage(double x, double y, double z, double weight) {
		p[0] = p[0] * (1 - weight) + x * weight;
		p[1] = p[1] * (1 - weight) + y * weight;
		p[2] = p[2] * (1 - weight) + z * weight;
		return this;
	}
	
	public double dot(V3D v) {
		return p[0] * v.p[0] + p[1] * v.p[1] + p[2] * v.p[2];
	}
	public double dot(double x, double y, double z) {
		return p[0] * x + p[1] * y + p[2] * z;
	}
	
	public double x() {
		return p[0];
	}
	public double y() {
		return p[1];
	}
	public double z() {
		return p[2];
	}
	public double[] array() {
		return p;
	}
	
	public V3D x(double x) {
		p[0] = x;
		return this;
	}
	public V3D y(double y) {
		p[1] = y;
		return this;
	}
	public V3D z(double z) {
		p[2] = z;
		return this;
	}
	@Override
	public float[] toFloat() {
		float[] result = new float[] {(float) p[0], (float) p[1], (float) p[2]};
		return result;
	}
	@Override
	public void toFloat(float[] vertices, int i) {
		vertices[i + 0] = (float) p[0];
		vertices[i + 1] = (float) p[1];
		vertices[i + 2] = (float) p[2];
	}
	@Override
	public double[] toDouble() {
		double[] result = new double[] {p[0], p[1], p[2]};
		return result;
	}
	@Override
	public void toDouble(double[] vertices, int i) {
		vertices[i + 0] = p[0];
		vertices[i + 1] = p[1];
		vertices[i + 2] = p[2];
	}
	/**
	 * Java narrows a double to a byte through int, keeping the low 8 bits. Example: 300.0 becomes
	 * 44.
	 */
	public byte[] toByte() {
		byte[] result = new byte[] {(byte) p[0], (byte) p[1], (byte) p[2]};
		return result;
	}
	public short[] toShort() {
		short[] result = new short[] {(short) p[0], (short) p[1], (short) p[2]};
		return result;
	}
	public int[] toInt() {
		int[] result = new int[] {(int) p[0], (int) p[1], (int) p[2]};
		return result;
	}
	public long[] toLong() {
		long[] result = new long[] {(long) p[0], (long) p[1], (long) p[2]};
		return result;
	}
	/**
	 * Returns an independent vector, unlike array, which shares p.
	 */
	public V3D clone() {
		return new V3D(p[0], p[1], p[2]);
	}
	public V3D asV3D() {
		return new V3D(p[0], p[1], p[2]);
	}

	public V3F asV3F() {
		return new V3F((float) p[0], (float) p[1], (float) p[2]);
	}

	public V2D asV2D() {
		return new V2D(p[0], p[1]);
	}
	public V2F asV2F() {
		return new V2F((float) p[0], (float) p[1]);
	}	
	public String toString() {
		return "x:" + p[0] + ", y:" + p[1] + ", z:" + p[2] + " ";
	}
	public static V3D parseV3D(String str) throws IllegalArgumentException {
		return new V3D(str);
	}
	/**
	 * Accepts "1,2,3" or this class's toString form "x:1, y:2, z:3 ", since text up to the last
	 * colon of each part is dropped; extra parts are ignored.
	 */
	public V3D(String str) throws IllegalArgumentException {
		// Fewer than three comma-separated parts throws; a fourth part or more is ignored.
		String[] in = str.split(",");
		if (in.length < 3) {
			throw new IllegalArgumentException("Vector must have 3 components. Found: " + in.length + " in " + str);
		}
		try {
			for (int i = 0; i < 3; i++) {
				// Text up to the last colon is dropped, so " y:2" parses as "2".
				// Double.parseDouble ignores the surrounding whitespace that the toString form
				// leaves.
				int pos = in[i].lastIndexOf(':');
				if (pos == -1) {
					p[i] = Double.parseDouble(in[i]);
				} else {
					p[i] = Double.parseDouble(in[i].substring(pos + 1));
				}
			}
		} catch (NumberFormatException e) {
			// Number format errors are rethrown as IllegalArgumentException, with the original as
			// the cause.
			throw new IllegalArgumentException("Error in parsing " + str, e);
		}
	}
	
	/**
	 * Changes the length by d while keeping direction; slowing by at least the length stops at zero.
	 */
	public V3D accelerate(double d) {
		// Scales by 1 + d / len. Example: length 5 and d = -2 give factor 0.6 and length 3; d = -7
		// reaches sp <= -d and gives zero. A zero vector has no direction and is returned as is.
		double sp = len();
		if (sp == 0) {
			return this;
		} else if (sp <= -d) {
			p[0] = 0;
			p[1] = 0;
			p[2] = 0;
			return this;
		} else {
			d = (1 + d / sp);
			p[0] *= d;
			p[1] *= d;
			p[2] *= d;
		}
		return this;
	}
	/**
	 * Moves up to d toward other and snaps onto it when within d.
	 */
	public V3D accelerateTowards(V3D other, double d) {
		// A non-positive step never moves the vector. Example: distance 10 and d = 4 blend with
		// weight 0.4, moving exactly 4 units.
		if (d <= 0) {
			return this;
		}
		double sp = distance(other);
		if (sp <= d) {
			p[0] = other.p[0];
			p[1] = other.p[1];
			p[2] = other.p[2];
			return this;
		} else {
			d /= sp;
			p[0] = p[0] * (1 - d) + other.p[0] * d;
			p[1] = p[1] * (1 - d) + other.p[1] * d;
			p[2] = p[2] * (1 - d) + other.p[2] * d;
			return this;
		}
	}
	public double sqLen() {
		return Math.pow(p[0], 2) + Math.pow(p[1], 2) + Math.pow(p[2], 2);
	}
	public boolean equals(Object other) {
		if (other instanceof V3D) {
			if (((V3D) other).p[0] == p[0] && ((V3D) other).p[1] == p[1] && ((V3D) other).p[2] == p[2]) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	/**
	 * Weights the components by 1, 256 and 65536 and truncates to int. Fractional parts are lost,
	 * so nearby vectors can share a hash.
	 */
	public int hashCode() {
		return (int) (p[2] + p[1] * 0x100 + p[0] * 0x10000);
	}
	public boolean isMultipleOf(V3D other) {
		if (isZero() ^ other.isZero()) {
			return false;
		} else if (isZero() && other.isZero()) {
			return true;
		} else {
			// Scale by the first nonzero component of this; other must be zero where this is.
			int i = p[0] != 0 ? 0 : (p[1] != 0 ? 1 : 2);
			double m = other.p[i] / p[i];
			for (int j = 0; j < 3; j++) {
				// Allows a difference of two ulps of the larger magnitude, absorbing rounding from
				// the division. Example: (1, 2, 0) and (2, 4, 0) give m = 2 and match exactly.
				if (Math.abs(other.p[j] - p[j]*m) > 2 * Math.ulp(Math.max(Math.abs(other.p[j]), Math.abs(p[j]*m)))) {
					return false;
				}
			}
			return true;
		}
	}
	/**
	 * Exact comparison, so a component of -0.0 still counts as zero.
	 */
	public boolean isZero() {
		if (p[0] == 0 && p[1] == 0 && p[2] == 0) {
			return true;
		} else {
			return false;
		}		
	}
	public double manLen() {
		return Math.abs(p[0]) + Math.abs(p[1]) + Math.abs(p[2]);
	}
	public V3D reverse() {
		p[0] = -p[0];
		p[1] = -p[1];
		p[2] = -p[2];
		return this;
	}
	
	/**
	 * Each component is uniform in (-1, 1], since Math.random lies in [0, 1). The result fills a
	 * cube, not a sphere.
	 */
	public static V3D manhattanRandom() {
		return new V3D(1 - 2*Math.random(), 1 - 2*Math.random(), 1 - 2*Math.random());
	}
	public static V3D fastRandom() {
		// Uniform on the unit sphere: z uniform in [-1, 1], angle around z uniform.
		float a = 6.2831855f * Calc.random();
		float z = 1 - 2 * Calc.random();
		float r = (float) Math.sqrt(1 - z * z);
		return new V3D(r * Calc.fastCos(a), -r * Calc.fastSin(a), z);
	}
	/**
	 * The same construction as fastRandom, in double precision with Math.cos and Math.sin.
	 */
	public static V3D unitRandom() {
		double a = 6.2831854820251465 * Math.random();
		double z = 1 - 2 * Math.random();
		double r = Math.sqrt(1 - z * z);
		return new V3D(r * Math.cos(a), r * Math.sin(a), z);
	}

}
