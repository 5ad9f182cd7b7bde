package owg.util.euclidian;

import owg.util.Calc;

/** Vector with 2 components. */
public class V2F implements VXF {
	public static final char[] COMPONENT_NAMES = {'x','y'};

	public static final V2F ZERO = new V2F();
	public static final V2F X = new V2F(1, 0);
	public static final V2F Y = new V2F(0, 1);
	public static final V2F NEG_X = new V2F(-1, 0);
	public static final V2F NEG_Y = new V2F(0, -1);

	/** This method checks for errors in the class's methods related to the static-final vectors of the class. 
	 * It returns true, or throws a RuntimeException on failure. */
	public static boolean testStandardVectors(){
		if(!ZERO.isZero()) throw new RuntimeException("Fail");
		V2F tmp = new V2F();
		if(!X.equals(tmp.set(1, 0))) throw new RuntimeException("Fail");
		if(!Y.equals(tmp.set(0, 1))) throw new RuntimeException("Fail");
		if(!NEG_X.equals(tmp.set(-1, 0))) throw new RuntimeException("Fail");
		if(!NEG_Y.equals(tmp.set(0, -1))) throw new RuntimeException("Fail");
		return true;
	}

	/** x stored in p[0], y stored in p[1] */
	public float[] p = new float[2];

	/** Initialise a zero vector. */
	public V2F(){ this(0f,0f); }

	/** Initialise a vector. */
	public V2F(float x, float y){ p[0] = x; p[1] = y; }

	/** Initialise a vector from an array, starting at a given offset. */
	public V2F(float[] vector, int offset){
		// Reads vector[offset] and vector[offset + 1]; offset must leave two elements, or this
		// throws ArrayIndexOutOfBoundsException.
		this(vector[offset], vector[offset + 1]);
	}

	/** Initialise a vector from an array, starting at a given offset. */
	public V2F(double[] vector, int offset){
		// Each double is narrowed to float, so large values become infinity and precision is lost.
		this((float)vector[offset], (float)vector[offset + 1]);
	}

	/** Initialise a vector from an array, starting at a given offset. */
	public V2F(byte[] vector, int offset){
		// Bytes widen to float unchanged, so components range from -128 to 127.
		this(vector[offset], vector[offset + 1]);
	}

	/** Sets this vector to [x,y] */
	public V2F set(float x, float y){ p[0] = x; p[1] = y; return this; }


	/**
	 * Copies values, not the array, so the two vectors stay independent.
	 */
	public V2F set(V2F source){
		p[0] = source.p[0];
		p[1] = source.p[1];
		return this;
	}

	/** Sets this vector: first component in [0], second in [1]. */
	public V2F set(float[] src){
		p[0] = src[0];
		p[1] = src[1];
		return this;
	}

	public V2F set(double[] src){
		p[0] = (float) src[0];
		p[1] = (float) src[1];
		return this;
	}

	/** Length of the vector. */
	public float len(){ return (float)Math.sqrt(Math.pow(p[0],2) + Math.pow(p[1],2)); }

	public float distance(V2F other){
		return (float)Math.sqrt(Math.pow(p[0] - other.p[0], 2) + Math.pow(p[1] - other.p[1], 2));
	}

	public float sqDistance(V2F other){
		return (float)(Math.pow(p[0] - other.p[0], 2) + Math.pow(p[1] - other.p[1], 2));
	}


	/** Angle (in radians) between this vector and the other vector. */
	public float angle(V2F other){
		// Calc.acos is given dot/(|a||b|); if either vector is zero this divides by zero and gives
		// NaN.
		return (float)Calc.acos(
			dot(other) / (len() * other.len()));
	}

	/** Reduce the length of the vector to unit, preserve direction. */
	public V2F normalize(){
		float d = (float)Math.sqrt(Math.pow(p[0],2) + Math.pow(p[1],2));
		// A zero vector cannot be scaled to unit length, so it becomes X (1,0) rather than NaN.
		if(d == 0){ p[0] = 1; p[1] = 0; }
		else{
			p[0] /= d;
			p[1] /= d;
		}
		return this;
	}
	
	public V2F multiply(float m){
		p[0] *= m;
		p[1] *= m;
		return this;
	}

	public V2F multiply(float mx, float my){
		p[0] *= mx;
		p[1] *= my;
		return this;
	}

	public V2F add(float x, float y){
		p[0] += x;
		p[1] += y;
		return this;
	}

	public V2F addAllowNull(V2F v){
		if(v != null){
			p[0] += v.p[0];
			p[1] += v.p[1];
		}
		return this;
	}

	public V2F add(V2F v){
		p[0] += v.p[0];
		p[1] += v.p[1];
		return this;
	}

	public V2F sub(V2F v){
		p[0] -= v.p[0];
		p[1] -= v.p[1];
		return this;
	}

	/** Add another vector multiplied by a coeff. */
	public V2F add(V2F v, float multiplicator){
		p[0] += multiplicator * v.p[0];
		p[1] += multiplicator * v.p[1];
		return this;
	}

	/** Rotate vector 90 degrees. */
	public V2F perpendicular(){
		// (x,y) becomes (y,-x), e.g. (1,0) gives (0,-1); this is the same turn direction as
		// rotate(PI/2).
		float tmp = p[0];
		p[0] = p[1];
		p[1] = -tmp;
		return this;
	}

	/** Rotate vector by a number of radians anti-clockwise. */
	public V2F rotate(float angle){
		float h = (float)Math.cos(angle);
		// Sine is negated, so with the formula below the turn is clockwise in a y-up frame; with y
		// pointing down it looks anti-clockwise.
		float v = -(float)Math.sin(angle);
		float tmp = p[0];
		p[0] = h * p[0] - v * p[1];
		p[1] = v * tmp + h * p[1];
		return this;
	}

	/**
	 * Weight 0 keeps this vector, 1 yields other, 0.5 the midpoint; weights outside 0..1
	 * extrapolate.
	 */
	public V2F makeAverage(V2F other, float weight){
		p[0] = p[0] * (1f - weight) + other.p[0] * weight;
		p[1] = p[1] * (1f - weight) + other.p[1] * weight;
		return this;
	}

	public V2F makeAverage(float x, float y, float weight){
		p[0] = p[0] * (1f - weight) + x * weight;
		p[1] = p[1] * (1f - weight) + y * weight;
		return this;
	}

	/** Does the dot product with another vector. */
	public float dot(V2F v) {
		return p[0] * v.p[0] + p[1] * v.p[1];
	}

	public float dot(float x, float y) {
		return p[0] * x + p[1] * y;
	}

	@Override
	public float x(){ return p[0]; }
	
	@Override
	public float y(){ return p[1]; }

	@Override
	public float z(){ return 0; }

	/**
	 * Returns the backing array itself, so writes through it change this vector.
	 */
	@Override
	public float[] array(){ return p; }


	public V2F x(float x){ p[0] = x; return this; }

	public V2F y(float y){ p[1] = y; return this; }


	@Override
	public float[] toFloat(){
		float[] result = {p[0], p[1]};
		return result;
	}

	/** To assemble arrays of vertices in a simple way, you can add the vertex data to the array before calling toFloat(). */
	@Override
	public void toFloat(float[] vertices, int i){
		vertices[i + 0] = p[0];
		vertices[i + 1] = p[1];
	}

	@Override
	public double[] toDouble(){
		double[] result = {p[0], p[1]};
		return result;
	}

	/** To assemble arrays of vertices in a simple way, you can add the vertex data to the array before calling toDouble(). */
	@Override
	public void toDouble(double[] vertices, int i){
		vertices[i + 0] = p[0];
		vertices[i + 1] = p[1];
	}

	/** Components' entries will be truncated. */
	public byte[] toByte(){
		byte[] result = {(byte)p[0], (byte)p[1]};
		return result;
	}

	/** Components' entries will be truncated. */
	public short[] toShort(){
		short[] result = {(short)p[0], (short)p[1]};
		return result;
	}

	/** Components' entries will be truncated. */
	public int[] toInt(){
		int[] result = {(int)p[0], (int)p[1]};
		return result;
	}

	/** Components' entries will be truncated. */
	public long[] toLong(){
		long[] result = {(long)p[0], (long)p[1]};
		return result;
	}

	@Override public V2F clone(){ return new V2F(p[0], p[1]); }


	public V3D asV3D(){ return new V3D((double)p[0], (double)p[1], (double)0); }

	public V3F asV3F(){ return new V3F(p[0], p[1], 0); }

	public V2D asV2D(){ return new V2D((double)p[0], (double)p[1]); }

	public V2F asV2F(){ return new V2F(p[0], p[1]); }


	/**
	 * Output like "x:1.0, y:2.0 " can be read back by the String constructor, which strips the
	 * "x:" labels.
	 */
	@Override public String toString(){ return "x:" + p[0] + ", y:" + p[1] + " " ; }

	public static V2F parseV2F(String str) throws IllegalArgumentException{
		return new V2F(str);
	}

	public V2F(String str) throws IllegalArgumentException{
		String[] in = str.split(",");
		if(in.length < 2) throw new IllegalArgumentException("Vector must have 2 components. Found: " + in.length + " in " + str);
		try{
			for(int i = 0; i < 2; i++){
				// Text after the last ':' is parsed, so both "1.5" and "x:1.5" work; fields beyond
				// the second are ignored.
				int pos = in[i].lastIndexOf(':'); if(pos == -1) p[i] = Float.parseFloat(in[i]);
				else p[i] = Float.parseFloat(in[i].substring(pos + 1));
			}
		}
		catch(NumberFormatException e){
			throw new IllegalArgumentException("Error in parsing " + str, e);
		}
	}

	/** Reduce or augment the length of the vector by a given amount, preserve direction. */ 
	public V2F accelerate(float d){
		float sp = len();
		// A zero vector has no direction, so it is left unchanged.
		if(sp != 0){
			// Shrinking by at least the current length stops at zero instead of flipping
			// direction.
			if(sp <= -d){
				p[0] = 0;
				p[1] = 0;
				return this;
			}
			// Scale factor giving length sp+d, e.g. sp=5, d=-2 gives 0.6 and length 3.
			d = 1 + d / sp;
			p[0] *= d;
			p[1] *= d;
		}
		return this;
	}

	/** Move this vector closer to the other vector by a given amount, without overshooting it. */
	public V2F accelerateTowards(V2F other, float d){
		// Zero or negative steps leave the vector unchanged, so it never moves away.
		if(d <= 0) return this; 
		float sp = distance(other);
		if(sp <= d){
			p[0] = other.p[0];
			p[1] = other.p[1];
			return this;
		}
		// d becomes the fraction of the gap to close, e.g. gap 10, step 2 gives 0.2.
		d /= sp;
		p[0] = p[0] * (1 - d) + other.p[0] * d;
		p[1] = p[1] * (1 - d) + other.p[1] * d;
		return this;
	}


	public float sqLen(){ return (float)(Math.pow(p[0],2) + Math.pow(p[1],2)); }


	@Override
	public boolean equals(Object other){
		if(other instanceof V2F){
			// Exact float comparison, so -0f equals 0f but NaN never equals itself.
			if(((V2F)other).p[0] == p[0] && ((V2F)other).p[1] == p[1]) return true;
			else return false;
		}
		else return false;
	}

	@Override
	public int hashCode(){
		// Vectors that equals() treats as equal hash the same, since equal components give equal
		// results.
		return (int)(p[1] * 0x100 + p[0] * 0x10000);
	}

	/** Tells if two vecs are multiples of one another. */
	public boolean isMultipleOf(V2F other){
		// Exactly one zero vector: never multiples.
		if((isZero() ^ other.isZero())) return false;
		if(isZero() && other.isZero()) return true; 
		// With x zero, the vector lies on the y axis, so the other is a multiple only if its x is
		// also zero.
		if(p[0] == 0){
			if(other.p[0] == 0) return true;
			else return false;
		}
		else{
			float m = other.p[0] / p[0];
			// The tolerance is two ulps of the larger value, for the rounding of m and the product.
			if(Math.abs(other.p[1] - p[1] * m) <= 2 * Math.ulp(Math.max(Math.abs(other.p[1]), Math.abs(p[1] * m)))) return true;
			else return false;
		}
	}

	public boolean isZero(){
		if(p[0] == 0 && p[1] == 0) return true;
		else return false;
	}

	/** Return the Manhattan length of the vector. */
	public float manLen(){ return Math.abs(p[0]) + Math.abs(p[1]); }

	/** Reverse of the current vector. */
	public V2F reverse(){
		p[0] = -p[0];
		p[1] = -p[1];
		return this;
	}

	/** Random vector with each component between -1 and 1 */
	public static V2F manhattanRandom(){
		return new V2F(1 - 2 * (float)Math.random(), 1 - 2 * (float)Math.random());
	}

	/** Random vector with geometric length = 1 */
	public static V2F fastRandom(){
		float a = 2 * (float)Math.PI * Calc.random();
		// Uses the approximate Calc trig functions, so the length is only close to 1.
		return new V2F(Calc.fastCos(a), -Calc.fastSin(a));
	}

	/** Random vector with geometric length = 1 */
	public static V2F unitRandom(){
		float a = 2 * (float)Math.PI * (float)Math.random();
		return new V2F((float)Math.cos(a), (float)Math.sin(a));
	}
}
