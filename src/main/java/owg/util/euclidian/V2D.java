/*
 * Mutable two-component double vector for 2D geometry. Components live in the public array p,
 * which array() returns directly. Most operations change this instance in place and return it so
 * calls can be chained, while clone, asV2D and the conversion methods build new objects. The
 * static constants are shared instances, so a mutator called on one changes it for every user;
 * testStandardVectors throws if any of them no longer holds its expected value.
 */
package owg.util.euclidian;

import owg.util.Calc;

public class V2D implements VXD
{
	public static final char[] COMPONENT_NAMES = new char[] {'x', 'y'};
	
	public static final V2D ZERO;
	public static final V2D X;
	public static final V2D Y;
	public static final V2D NEG_X;
	public static final V2D NEG_Y;
	
	static {
		ZERO = new V2D();
		X = new V2D(1, 0);
		Y = new V2D(0, 1);
		NEG_X = new V2D(-1, 0);
		NEG_Y = new V2D(0, -1);
	}
	public static boolean testStandardVectors() {
		if (!ZERO.isZero()) {
			throw new RuntimeException("Fail");
		}
		V2D tmp = new V2D();
		if (!X.equals(tmp.set(1, 0))) {
			throw new RuntimeException("Fail");
		}
		if (!Y.equals(tmp.set(0, 1))) {
			throw new RuntimeException("Fail");
		}
		if (!NEG_X.equals(tmp.set(-1, 0))) {
			throw new RuntimeException("Fail");
		}
		if (!NEG_Y.equals(tmp.set(0, -1))) {
			throw new RuntimeException("Fail");
		}
		return true;
	}
	
	public double[] p = new double[2];
	public V2D() {
		this(0, 0);
	}
	public V2D(double x, double y) {
		p[0] = x;
		p[1] = y;
	}
	public V2D(float[] vector, int offset) {
		this(vector[offset], vector[offset + 1]);
	}
	public V2D(double[] vector, int offset) {
		this(vector[offset], vector[offset + 1]);
	}
	public V2D(byte[] vector, int offset) {
		this(vector[offset], vector[offset + 1]);
	}
	public V2D set(double x, double y) {
		p[0] = x;
		p[1] = y;
		return this;
	}
	public V2D set(V2D source) {
		p[0] = source.p[0];
		p[1] = source.p[1];
		return this;
	}
	public V2D set(float[] src) {
		p[0] = src[0];
		p[1] = src[1];
		return this;
	}
	public V2D set(double[] src) {
		p[0] = src[0];
		p[1] = src[1];
		return this;
	}
	
	public double len() {
		return Math.sqrt(Math.pow(p[0], 2) + Math.pow(p[1], 2));
	}
	public double distance(V2D other) {
		return Math.sqrt(Math.pow(p[0] - other.p[0], 2) + Math.pow(p[1] - other.p[1], 2));
	}
	public double sqDistance(V2D other) {
		return Math.pow(p[0] - other.p[0], 2) + Math.pow(p[1] - other.p[1], 2);
	}
	public double angle(V2D other) {
		return Calc.acos(this.dot(other) / (this.len() * other.len()));
	}
	
	public V2D normalize() {
		double d = Math.sqrt(Math.pow(p[0], 2) + Math.pow(p[1], 2));
		// A zero vector has no direction, so it becomes the unit x vector (1, 0) instead of being
		// divided by zero.
		if (d == 0) {
			p[0] = 1;
			p[1] = 0;
		} else {
			p[0] /= d;
			p[1] /= d;
		}
		
		return this;
	}
	
	public V2D multiply(double m) {
		p[0] *= m;
		p[1] *= m;
		return this;
	}
	public V2D multiply(double mx, double my) {
		p[0] *= mx;
		p[1] *= my;
		return this;
	}
	public V2D add(double x, double y) {
		p[0] += x;
		p[1] += y;
		return this;
	}
	public V2D addAllowNull(V2D v) {
		if (v != null) {
			p[0] += v.p[0];
			p[1] += v.p[1];
		}
		return this;
	}
	public V2D add(V2D v) {
		p[0] += v.p[0];
		p[1] += v.p[1];
		return this;
	}
	public V2D sub(V2D v) {
		p[0] -= v.p[0];
		p[1] -= v.p[1];
		return this;
	}
	
	public V2D add(V2D v, double multiplicator) {
		p[0] += multiplicator * v.p[0];
		p[1] += multiplicator * v.p[1];
		return this;
	}
	/**
	 * Turns (x, y) into (y, -x), so (1, 0) becomes (0, -1).
	 */
	public V2D perpendicular() {
		double tmp = p[0];
		p[0] = p[1];
		p[1] = -tmp;
		return this;
	}
	public V2D rotate(double angle) {
		// rotation matrix:
		// h  -v
		// v   h
		double h = Math.cos(angle);
		// With v = -sin, the result is (cos·x + sin·y, -sin·x + cos·y); a quarter turn of pi/2
		// takes (1, 0) to (0, -1).
		double v = -Math.sin(angle);
		double tmp = p[0];
		
		p[0] = h * p[0] - v * p[1];
		p[1] = v * tmp + h * p[1];
		
		return this;
	}
	/**
	 * Linear blend: weight 0 keeps this vector and 1 copies the other, while 0.25 from (0, 0)
	 * toward (4, 8) gives (1, 2).
	 */
	public V2D makeAverage(V2D other, double weight) {
		p[0] = p[0] * (1 - weight) + other.p[0] * weight;
		p[1] = p[1] * (1 - weight) + other.p[1] * weight;
		return this;
	}
	public V2D makeAverage(double x, double y, double weight) {
		p[0] = p[0] * (1 - weight) + x * weight;
		p[1] = p[1] * (1 - weight) + y * weight;
		return this;
	}
	
	public double dot(V2D v) {
		return p[0] * v.p[0] + p[1] * v.p[1];
	}
	public double dot(double x, double y) {
		return p[0] * x + p[1] * y;
	}
	
	public double x() {
		return p[0];
	}
	public double y() {
		return p[1];
	}
	
	public double z() {
		return 0;
	}
	public double[] array() {
		return p;
	}
	
	public V2D x(double x) {
		p[0] = x;
		return this;
	}
	public V2D y(double y) {
		p[1] = y;
		return this;
	}
	@Override
	public float[] toFloat() {
		float[] result = new float[] {(float) p[0], (float) p[1]};
		return result;
	}
	@Override
	public void toFloat(float[] vertices, int i) {
		vertices[i + 0] = (float) p[0];
		vertices[i + 1] = (float) p[1];
	}
	@Override
	public double[] toDouble() {
		double[] result = new double[] {p[0], p[1]};
		return result;
	}
	@Override
	public void toDouble(double[] vertices, int i) {
		vertices[i + 0] = p[0];
		vertices[i + 1] = p[1];
	}
	/**
	 * These narrowing casts drop the fraction toward zero. The byte and short casts also keep only
	 * the low bits of out-of-range values.
	 */
	public byte[] toByte() {
		byte[] result = new byte[] {(byte) p[0], (byte) p[1]};
		return result;
	}
	public short[] toShort() {
		short[] result = new short[] {(short) p[0], (short) p[1]};
		return result;
	}
	public int[] toInt() {
		int[] result = new int[] {(int) p[0], (int) p[1]};
		return result;
	}
	public long[] toLong() {
		long[] result = new long[] {(long) p[0], (long) p[1]};
		return result;
	}
	public V2D clone() {
		return new V2D(p[0], p[1]);
	}
	public V3D asV3D() {
		return new V3D(p[0], p[1], 0);
	}

	public V3F asV3F() {
		return new V3F((float) p[0], (float) p[1], 0);
	}

	public V2D asV2D() {
		return new V2D(p[0], p[1]);
	}
	public V2F asV2F() {
		return new V2F((float) p[0], (float) p[1]);
	}	
	public String toString() {
		return "x:" + p[0] + ", y:" + p[1] + " ";
	}
	public static V2D parseV2D(String str) throws IllegalArgumentException {
		return new V2D(str);
	}
	/**
	 * Accepts plain numbers such as "1,2" or the toString form "x:1.0, y:2.0 ". It takes the text
	 * after the last colon in each of the first two comma-separated parts and ignores any further
	 * parts; Double.parseDouble ignores the surrounding spaces.
	 */
	public V2D(String str) throws IllegalArgumentException {
		String[] in = str.split(",");
		if (in.length < 2) {
			throw new IllegalArgumentException("Vector must have 2 components. Found: " + in.length + " in " + str);
		}
		try {
			for (int i = 0; i < 2; i++) {
				int pos = in[i].lastIndexOf(':');
				if (pos == -1) {
					p[i] = Double.parseDouble(in[i]);
				} else {
					p[i] = Double.parseDouble(in[i].substring(pos + 1));
				}
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Error in parsing " + str, e);
		}
	}
	
	/**
	 * Changes the length by d and keeps the direction. Length 5 with d = 2 scales by 1 + 2/5 to
	 * length 7. A shrink of at least the current length, such as d = -5, gives zero, and a zero
	 * vector is returned unchanged.
	 */
	public V2D accelerate(double d) {
		double sp = len();
		if (sp == 0) {
			return this;
		} else if (sp <= -d) {
			p[0] = 0;
			p[1] = 0;
			return this;
		} else {
			d = (1 + d / sp);
			p[0] *= d;
			p[1] *= d;
		}
		return this;
	}
	/**
	 * Moves this point at most d toward other. From (0, 0) toward (10, 0) with d = 4, it blends by
	 * 4/10 to reach (4, 0). If the distance is at most d it lands exactly on other, and a
	 * non-positive d leaves it unchanged.
	 */
	public V2D accelerateTowards(V2D other, double d) {
		if (d <= 0) {
			return this;
		}
		double sp = distance(other);
		if (sp <= d) {
			p[0] = other.p[0];
			p[1] = other.p[1];
			return this;
		} else {
			d /= sp;
			p[0] = p[0] * (1 - d) + other.p[0] * d;
			p[1] = p[1] * (1 - d) + other.p[1] * d;
			return this;
		}
	}
	public double sqLen() {
		return Math.pow(p[0], 2) + Math.pow(p[1], 2);
	}
	public boolean equals(Object other) {
		if (other instanceof V2D) {
			if (((V2D) other).p[0] == p[0] && ((V2D) other).p[1] == p[1]) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	public int hashCode() {
		// Mixes both components into an int by scaling, so (1, 2) gives 2·256 + 1·65536 = 66048.
		// Vectors that are equal under equals give equal codes.
		return (int) (p[1] * 0x100 + p[0] * 0x10000);
	}
	public boolean isMultipleOf(V2D other) {
		// A zero vector matches only another zero vector. When this x is 0, any other vector with
		// x = 0 counts as a multiple. Otherwise m = other.x / x must also scale y: (1, 2) and (3,
		// 6) give m = 3, and 6 - 2·3 = 0.
		if (isZero() ^ other.isZero()) {
			return false;
		} else if (isZero() && other.isZero()) {
			return true;
		} else {
			if (p[0] == 0) {
				if (other.p[0] == 0) {
					return true;
				} else {
					return false;
				}
			}
			double m = other.p[0] / p[0];
			// The tolerance is two ulps of the larger value, for the rounding of m and the product.
			if (Math.abs(other.p[1] - p[1]*m) <= 2 * Math.ulp(Math.max(Math.abs(other.p[1]), Math.abs(p[1]*m)))) {
				return true;
			} else {
				return false;
			}
		}
	}
	public boolean isZero() {
		if (p[0] == 0 && p[1] == 0) {
			return true;
		} else {
			return false;
		}		
	}
	public double manLen() {
		return Math.abs(p[0]) + Math.abs(p[1]);
	}
	public V2D reverse() {
		p[0] = -p[0];
		p[1] = -p[1];
		return this;
	}
	
	public static V2D manhattanRandom() {
		// Each component is uniform in (-1, 1], so the points fill a square, not a circle.
		return new V2D(1 - 2*Math.random(), 1 - 2*Math.random());
	}
	public static V2D fastRandom() {
		// Uses Calc's approximate cosine and sine and negates the sine, so its angle turns the
		// other way from unitRandom's.
		float a = 6.2831855f * Calc.random();
		return new V2D(Calc.fastCos(a), -Calc.fastSin(a));
	}
	public static V2D unitRandom() {
		double a = 6.2831854820251465 * Math.random();
		return new V2D(Math.cos(a), Math.sin(a));
	}

}
