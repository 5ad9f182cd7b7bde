package owg.util.euclidian;

import owg.util.Calc;

/** Vector with 3 components. */
public class V3F implements VXF {
	public static final char[] COMPONENT_NAMES = {'x','y','z'};

	/**
	 * These shared constants expose their public array, so call clone() before any in-place method
	 * such as normalize() or add(), or every user of the constant sees the change.
	 */
	public static final V3F ZERO = new V3F();
	public static final V3F X = new V3F(1, 0, 0);
	public static final V3F Y = new V3F(0, 1, 0);
	public static final V3F Z = new V3F(0, 0, 1);
	public static final V3F NEG_X = new V3F(-1, 0, 0);
	public static final V3F NEG_Y = new V3F(0, -1, 0);
	public static final V3F NEG_Z = new V3F(0, 0, -1);

	/** This method checks for errors in the class's methods related to the static-final vectors of the class. 
	 * It returns true, or throws a RuntimeException on failure. */
	public static boolean testStandardVectors(){
		if(!ZERO.isZero()) throw new RuntimeException("Fail");
		V3F tmp = new V3F();
		if(!X.equals(tmp.set(1, 0, 0))) throw new RuntimeException("Fail");
		if(!Y.equals(tmp.set(0, 1, 0))) throw new RuntimeException("Fail");
		if(!Z.equals(tmp.set(0, 0, 1))) throw new RuntimeException("Fail");
		if(!NEG_X.equals(tmp.set(-1, 0, 0))) throw new RuntimeException("Fail");
		if(!NEG_Y.equals(tmp.set(0, -1, 0))) throw new RuntimeException("Fail");
		if(!NEG_Z.equals(tmp.set(0, 0, -1))) throw new RuntimeException("Fail");
		// X × Y must give Z, which pins the cross product to the right-handed convention.
		if(!Z.equals(tmp.set(X).setCross(Y))) throw new RuntimeException("Fail");
		return true;
	}

	/** x stored in p[0], y stored in p[1], z stored in p[2] */
	public float[] p = new float[3];

	/** Initialise a zero vector. */
	public V3F(){ this(0f,0f,0f); }

	/** Initialise a vector. */
	public V3F(float x, float y, float z){ p[0] = x; p[1] = y; p[2] = z; }

	/** Initialise a vector from an array, starting at a given offset. */
	public V3F(float[] vector, int offset){
		// Reads vector[offset] to vector[offset + 2], so the array needs at least offset + 3
		// entries.
		this(vector[offset], vector[offset + 1], vector[offset + 2]);
	}

	/** Initialise a vector from an array, starting at a given offset. */
	public V3F(double[] vector, int offset){
		// Each double is narrowed to float, so precision beyond float is lost.
		this((float)vector[offset], (float)vector[offset + 1], (float)vector[offset + 2]);
	}

	/** Initialise a vector from an array, starting at a given offset. */
	public V3F(byte[] vector, int offset){
		// Bytes are signed, so each component lies in -128..127 and converts exactly.
		this(vector[offset], vector[offset + 1], vector[offset + 2]);
	}

	/** Sets this vector to [x,y,z] */
	public V3F set(float x, float y, float z){ p[0] = x; p[1] = y; p[2] = z; return this; }

	/**
	 * Copies values, not the array, so the two vectors stay independent.
	 */
	public V3F set(V3F source){
		p[0] = source.p[0];
		p[1] = source.p[1];
		p[2] = source.p[2];
		return this;
	}

	/** Sets this vector: first component in [0], second in [1], third in [2]. */
	public V3F set(float[] src){
		p[0] = src[0];
		p[1] = src[1];
		p[2] = src[2];
		return this;
	}

	/** Sets this vector from src[offset], src[offset + 1], src[offset + 2]. */
	public V3F set(float[] src, int offset){
		p[0] = src[offset];
		p[1] = src[offset + 1];
		p[2] = src[offset + 2];
		return this;
	}

	public V3F set(double[] src){
		p[0] = (float) src[0];
		p[1] = (float) src[1];
		p[2] = (float) src[2];
		return this;
	}

	/** Length of the vector. */
	public float len(){ return (float)Math.sqrt(Math.pow(p[0],2) + Math.pow(p[1],2) + Math.pow(p[2],2)); }

	public float distance(V3F other){
		return (float)Math.sqrt(Math.pow(p[0] - other.p[0], 2) + Math.pow(p[1] - other.p[1], 2) + Math.pow(p[2] - other.p[2], 2));
	}

	public float sqDistance(V3F other){
		// Skips the square root, so it suits distance comparisons: 3 apart gives 9.
		return (float)(Math.pow(p[0] - other.p[0], 2) + Math.pow(p[1] - other.p[1], 2) + Math.pow(p[2] - other.p[2], 2));
	}

	/** Angle (in radians) between this vector and the other vector. */
	public float angle(V3F other){
		// If either vector is zero, the quotient is NaN.
		return (float)Calc.acos(
			dot(other) / (len() * other.len()));
	}

	/** Reduce the length of the vector to unit, preserve direction. */
	public V3F normalize(){
		float d = (float)Math.sqrt(Math.pow(p[0],2) + Math.pow(p[1],2) + Math.pow(p[2],2));
		// A zero vector cannot be scaled to unit length, so it becomes X (1,0,0) rather than NaN.
		if(d == 0){ p[0] = 1; p[1] = 0; p[2] = 0; }
		else{
			p[0] /= d;
			p[1] /= d;
			p[2] /= d;
		}
		return this;
	}
	
	public V3F multiply(float m){
		p[0] *= m;
		p[1] *= m;
		p[2] *= m;
		return this;
	}

	public V3F multiply(float mx, float my, float mz){
		p[0] *= mx;
		p[1] *= my;
		p[2] *= mz;
		return this;
	}

	public V3F add(float x, float y, float z){
		p[0] += x;
		p[1] += y;
		p[2] += z;
		return this;
	}

	/**
	 * A null argument adds nothing and leaves this vector unchanged.
	 */
	public V3F addAllowNull(V3F v){
		if(v != null){
			p[0] += v.p[0];
			p[1] += v.p[1];
			p[2] += v.p[2];
		}
		return this;
	}

	public V3F add(V3F v){
		p[0] += v.p[0];
		p[1] += v.p[1];
		p[2] += v.p[2];
		return this;
	}

	public V3F sub(V3F v){
		p[0] -= v.p[0];
		p[1] -= v.p[1];
		p[2] -= v.p[2];
		return this;
	}

	/** Add another vector multiplied by a coeff. */
	public V3F add(V3F v, float multiplicator){
		p[0] += multiplicator * v.p[0];
		p[1] += multiplicator * v.p[1];
		p[2] += multiplicator * v.p[2];
		return this;
	}

	/** Sets this vector to the cross product this × v (right-handed: X × Y = Z). */
	public V3F setCross(V3F v){
		// Passing this as a is allowed because setCross(a, b) reads all inputs before it writes.
		return setCross(this, v);
	}

	/** Sets this vector to a × b; either may be this vector. */
	public V3F setCross(V3F a, V3F b){
		// All three results go into locals before p is written, so a or b may be this vector;
		// writing p[0] first would corrupt y and z.
		float x = a.p[1] * b.p[2] - a.p[2] * b.p[1];
		float y = a.p[2] * b.p[0] - a.p[0] * b.p[2];
		float z = a.p[0] * b.p[1] - a.p[1] * b.p[0];
		p[0] = x;
		p[1] = y;
		p[2] = z;
		return this;
	}

	/** A new vector this × v; this vector is unchanged. */
	public V3F createCross(V3F v){
		return new V3F().setCross(this, v);
	}

	/**
	 * Weight 0 keeps this vector, 1 yields other, 0.5 the midpoint; weights outside 0..1
	 * extrapolate.
	 */
	public V3F makeAverage(V3F other, float weight){
		// Example: weight 0.25 from (0,0,0) towards (4,8,0) gives (1,2,0).
		p[0] = p[0] * (1f - weight) + other.p[0] * weight;
		p[1] = p[1] * (1f - weight) + other.p[1] * weight;
		p[2] = p[2] * (1f - weight) + other.p[2] * weight;
		return this;
	}

	public V3F makeAverage(float x, float y, float z, float weight){
		p[0] = p[0] * (1f - weight) + x * weight;
		p[1] = p[1] * (1f - weight) + y * weight;
		p[2] = p[2] * (1f - weight) + z * weight;
		return this;
	}

	/** Does the dot product with another vector. */
	public float dot(V3F v) {
		return p[0] * v.p[0] + p[1] * v.p[1] + p[2] * v.p[2];
	}

	public float dot(float x, float y, float z) {
		return p[0] * x + p[1] * y + p[2] * z;
	}

	@Override
	public float x(){ return p[0]; }
	
	@Override
	public float y(){ return p[1]; }

	@Override
	public float z(){ return p[2]; }

	/**
	 * Returns the backing array itself, so writes through it change this vector.
	 */
	@Override
	public float[] array(){ return p; }


	public V3F x(float x){ p[0] = x; return this; }

	public V3F y(float y){ p[1] = y; return this; }

	public V3F z(float z){ p[2] = z; return this; }


	@Override
	public float[] toFloat(){
		// Returns a new array, unlike array(), so writes to it leave this vector alone.
		float[] result = {p[0], p[1], p[2]};
		return result;
	}

	/** To assemble arrays of vertices in a simple way, you can add the vertex data to the array before calling toFloat(). */
	@Override
	public void toFloat(float[] vertices, int i){
		// Writes vertices[i] to vertices[i + 2]; the array needs at least i + 3 entries.
		vertices[i + 0] = p[0];
		vertices[i + 1] = p[1];
		vertices[i + 2] = p[2];
	}

	@Override
	public double[] toDouble(){
		double[] result = {p[0], p[1], p[2]};
		return result;
	}

	/** To assemble arrays of vertices in a simple way, you can add the vertex data to the array before calling toDouble(). */
	@Override
	public void toDouble(double[] vertices, int i){
		vertices[i + 0] = p[0];
		vertices[i + 1] = p[1];
		vertices[i + 2] = p[2];
	}

	/** Components' entries will be truncated. */
	public byte[] toByte(){
		// A float becomes an int, truncated toward zero, then keeps its low 8 bits: 300.7 gives
		// 300, then 44. NaN gives 0.
		byte[] result = {(byte)p[0], (byte)p[1], (byte)p[2]};
		return result;
	}

	/** Components' entries will be truncated. */
	public short[] toShort(){
		short[] result = {(short)p[0], (short)p[1], (short)p[2]};
		return result;
	}

	/** Components' entries will be truncated. */
	public int[] toInt(){
		// Truncates toward zero, so -1.7 gives -1; out-of-range values clamp to the int limits and
		// NaN gives 0.
		int[] result = {(int)p[0], (int)p[1], (int)p[2]};
		return result;
	}

	/** Components' entries will be truncated. */
	public long[] toLong(){
		long[] result = {(long)p[0], (long)p[1], (long)p[2]};
		return result;
	}

	@Override public V3F clone(){ return new V3F(p[0], p[1], p[2]); }


	public V3D asV3D(){ return new V3D((double)p[0], (double)p[1], (double)p[2]); }

	public V3F asV3F(){ return new V3F(p[0], p[1], p[2]); }

	public V2D asV2D(){ return new V2D((double)p[0], (double)p[1]); }

	public V2F asV2F(){ return new V2F(p[0], p[1]); }


	/**
	 * Output like "x:1.0, y:2.0, z:3.0 " can be read back by the String constructor, which strips
	 * the labels.
	 */
	@Override public String toString(){ return "x:" + p[0] + ", y:" + p[1] + ", z:" + p[2] + " " ; }

	public static V3F parseV3F(String str) throws IllegalArgumentException{
		return new V3F(str);
	}

	public V3F(String str) throws IllegalArgumentException{
		// Components past the third are ignored, and each piece is read after its last ':'.
		// Float.parseFloat trims the spaces that toString leaves, so " z:3.0 " reads as 3.0.
		String[] in = str.split(",");
		if(in.length < 3) throw new IllegalArgumentException("Vector must have 3 components. Found: " + in.length + " in " + str);
		try{
			for(int i = 0; i < 3; i++){
				int pos = in[i].lastIndexOf(':'); if(pos == -1) p[i] = Float.parseFloat(in[i]);
				else p[i] = Float.parseFloat(in[i].substring(pos + 1));
			}
		}
		catch(NumberFormatException e){
			// The NumberFormatException is kept as the cause.
			throw new IllegalArgumentException("Error in parsing " + str, e);
		}
	}

	/** Reduce or augment the length of the vector by a given amount, preserve direction. */ 
	public V3F accelerate(float d){
		// A zero vector has no direction, so it stays zero.
		float sp = len();
		if(sp != 0){
			// A shrink by at least the length stops at zero instead of reversing the direction.
			if(sp <= -d){
				p[0] = 0;
				p[1] = 0;
				p[2] = 0;
				return this;
			}
			// Example: length 5 and d = -2 give the factor 1 - 0.4 = 0.6, so the new length is 3.
			d = 1 + d / sp;
			p[0] *= d;
			p[1] *= d;
			p[2] *= d;
		}
		return this;
	}

	/** Move this vector closer to the other vector by a given amount, without overshooting it. */
	public V3F accelerateTowards(V3F other, float d){
		// A non-positive step never moves the vector away from other.
		if(d <= 0) return this; 
		float sp = distance(other);
		// Within reach it lands exactly on other. This also covers distance 0, which would
		// otherwise divide by zero below.
		if(sp <= d){
			p[0] = other.p[0];
			p[1] = other.p[1];
			p[2] = other.p[2];
			return this;
		}
		// d becomes a fraction of the gap: a distance of 10 and a step of 2 give 0.2.
		d /= sp;
		p[0] = p[0] * (1 - d) + other.p[0] * d;
		p[1] = p[1] * (1 - d) + other.p[1] * d;
		p[2] = p[2] * (1 - d) + other.p[2] * d;
		return this;
	}


	public float sqLen(){ return (float)(Math.pow(p[0],2) + Math.pow(p[1],2) + Math.pow(p[2],2)); }


	@Override
	public boolean equals(Object other){
		if(other instanceof V3F){
			// Compares with exact float ==, so 0.0 equals -0.0, and a vector holding NaN never
			// equals itself.
			if(((V3F)other).p[0] == p[0] && ((V3F)other).p[1] == p[1] && ((V3F)other).p[2] == p[2]) return true;
			else return false;
		}
		else return false;
	}

	@Override
	public int hashCode(){
		// Built from values with plain arithmetic, so vectors that are equal hash equally.
		// Example: (1,2,3) gives 3 + 512 + 65536 = 66051. Fractions are truncated.
		return (int)(p[2] + p[1] * 0x100 + p[0] * 0x10000);
	}

	/** Tells if two vecs are multiples of one another. */
	public boolean isMultipleOf(V3F other){
		// Exactly one zero vector means no scale factor can link them.
		if((isZero() ^ other.isZero())) return false;
		if(isZero() && other.isZero()) return true; 
		// Scale by the first nonzero component of this; other must be zero where this is.
		int i = p[0] != 0 ? 0 : (p[1] != 0 ? 1 : 2);
		// A negative m also counts, so opposite directions are multiples.
		float m = other.p[i] / p[i];
		for(int j = 0; j < 3; j++)
			if(Math.abs(other.p[j] - p[j] * m) > 2 * Math.ulp(Math.max(Math.abs(other.p[j]), Math.abs(p[j] * m)))) return false;
		return true;
	}

	public boolean isZero(){
		// -0.0 counts as zero.
		if(p[0] == 0 && p[1] == 0 && p[2] == 0) return true;
		else return false;
	}

	/** Return the Manhattan length of the vector. */
	public float manLen(){ return Math.abs(p[0]) + Math.abs(p[1]) + Math.abs(p[2]); }

	/** Reverse of the current vector. */
	public V3F reverse(){
		p[0] = -p[0];
		p[1] = -p[1];
		p[2] = -p[2];
		return this;
	}

	/** Random vector with each component between -1 and 1 */
	public static V3F manhattanRandom(){
		// Math.random() is in [0,1), so each component lies in (-1,1].
		return new V3F(1 - 2 * (float)Math.random(), 1 - 2 * (float)Math.random(), 1 - 2 * (float)Math.random());
	}

	/** Random vector with geometric length = 1 */
	public static V3F fastRandom(){
		// Uniform on the sphere: z uniform in [-1,1], angle around z uniform.
		float a = 2 * (float)Math.PI * Calc.random();
		float z = 1 - 2 * Calc.random();
		float r = (float)Math.sqrt(1 - z * z);
		return new V3F(r * Calc.fastCos(a), -r * Calc.fastSin(a), z);
	}

	/** Random vector with geometric length = 1 */
	public static V3F unitRandom(){
		// A uniform z gives equal area per band of the sphere, so the direction is uniform, not
		// bunched at the poles.
		float a = 2 * (float)Math.PI * (float)Math.random();
		float z = 1 - 2 * (float)Math.random();
		float r = (float)Math.sqrt(1 - z * z);
		return new V3F(r * (float)Math.cos(a), r * (float)Math.sin(a), z);
	}
}
