package owg.util.euclidian;

import java.util.Arrays;

/**
 * A stack of 4x4 float matrices working like the fixed-function GL matrix stacks: every operation
 * multiplies the top matrix on the right, so the transform given last applies first to vertices.
 * Matrices are stored row-major (element [row*4 + col], translation in [3], [7], [11]); transpose
 * them with {@link #transpose4x4f(float[])} before handing them to GL, which wants column-major.
 */
public class MatrixStack
{
	/**
	 * Used only in the underflow message and in toString.
	 */
	private final String name;
	/** One array per level; the top one is the current matrix returned by getArray(). */
	private float[][] stack;
	/** The near and far planes given to the last ortho or perspective call, per level. */
	private float[] zNear, zFar;
	/**
	 * Index of the current level in stack, zNear and zFar.
	 */
	private int top = 0;
	
	/**
	 * Scratch arrays shared by all calls on this instance. tmp receives mult results, and tmp2
	 * holds the matrices built and passed to mult. They must differ because mult reads m while
	 * writing tmp.
	 */
	private final float[] tmp = new float[16];
	private final float[] tmp2 = new float[16];
	
	/** The capacity is the initial number of levels; the stack grows beyond it when needed. */
	public MatrixStack(int capacity, String name)
	{
		this.name = name;
		// At least one level, so that level 0 always exists.
		capacity = Math.max(capacity, 1);
		stack = new float[capacity][];
		zNear = new float[capacity];
		zFar = new float[capacity];
		stack[0] = new float[16];
		identity();
	}
	
	/** Duplicates the current matrix on top of the stack. */
	public void push()
	{
		// Grows when top is the last slot, doubling the capacity: pushing at top 3 of 4 grows the
		// stack to 8 levels.
		if(top + 1 == stack.length)
		{
			int n = stack.length * 2;
			stack = Arrays.copyOf(stack, n);
			zNear = Arrays.copyOf(zNear, n);
			zFar = Arrays.copyOf(zFar, n);
		}
		// Arrays above top are kept after pop and reused, so each level is allocated once.
		if(stack[top + 1] == null)
			stack[top + 1] = new float[16];
		System.arraycopy(stack[top], 0, stack[top + 1], 0, 16);
		// The new level inherits the near and far planes along with the matrix.
		zNear[top + 1] = zNear[top];
		zFar[top + 1] = zFar[top];
		top++;
	}
	
	/** Discards the current matrix, restoring the one below. */
	public void pop()
	{
		// Level 0 can never be popped.
		if(top == 0)
			throw new IllegalStateException("Matrix stack underflow: " + name);
		top--;
	}
	
	/** The live current matrix, row-major; writes to it change the matrix. */
	public float[] getArray()
	{
		return stack[top];
	}
	
	/** Replaces the current matrix with a copy of the given row-major matrix. */
	public void set(float[] m)
	{
		System.arraycopy(m, 0, stack[top], 0, 16);
	}
	
	/** Resets the current matrix; as a projection it is ortho(-1, 1, -1, 1, -1, 1). */
	public void identity()
	{
		setIdentity(stack[top]);
		zNear[top] = -1;
		zFar[top] = 1;
	}
	
	/** Current = current * m, where m is row-major. */
	public void mult(float[] m)
	{
		float[] c = stack[top];
		// mul4x4f cannot write into its own input, so the product goes to tmp first.
		mul4x4f(c, m, tmp);
		System.arraycopy(tmp, 0, c, 0, 16);
	}
	
	public void translatef(float x, float y, float z)
	{
		float[] c = stack[top];
		// Same as current * T for a translation T. Each row's fourth element gains the dot product
		// of its first three elements with (x, y, z). From identity, translatef(2, 3, 4) sets [3],
		// [7] and [11] to 2, 3 and 4.
		for(int r = 0; r < 16; r += 4)
			c[r + 3] += c[r] * x + c[r + 1] * y + c[r + 2] * z;
	}
	
	public void translated(double x, double y, double z)
	{
		translatef((float) x, (float) y, (float) z);
	}
	
	public void scalef(float x, float y, float z)
	{
		float[] c = stack[top];
		for(int r = 0; r < 16; r += 4)
		{
			// Same as current * S for a scale S: columns 0 to 2 are scaled.
			c[r] *= x;
			c[r + 1] *= y;
			c[r + 2] *= z;
		}
	}
	
	public void scaled(double x, double y, double z)
	{
		scalef((float) x, (float) y, (float) z);
	}
	
	/** Rotates by angle radians, counterclockwise around the axis (x, y, z) as in glRotate. */
	public void rotatef(float angle, float x, float y, float z)
	{
		float len = (float) Math.sqrt(x * x + y * y + z * z);
		// A zero-length axis leaves the matrix unchanged.
		if(len == 0)
			return;
		x /= len;
		y /= len;
		z /= len;
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle), t = 1 - c;
		float[] m = tmp2;
		m[0] = x * x * t + c;		m[1] = x * y * t - z * s;	m[2] = x * z * t + y * s;	m[3] = 0;
		m[4] = y * x * t + z * s;	m[5] = y * y * t + c;		m[6] = y * z * t - x * s;	m[7] = 0;
		m[8] = z * x * t - y * s;	m[9] = z * y * t + x * s;	m[10] = z * z * t + c;		m[11] = 0;
		m[12] = 0;					m[13] = 0;					m[14] = 0;					m[15] = 1;
		mult(m);
	}
	
	public void rotated(double angle, double x, double y, double z)
	{
		rotatef((float) angle, (float) x, (float) y, (float) z);
	}
	
	/** Multiplies by an orthographic projection, as glOrtho. */
	public void ortho(float left, float right, float bottom, float top, float zNear, float zFar)
	{
		float[] m = tmp2;
		Arrays.fill(m, 0);
		m[0] = 2 / (right - left);
		// Maps left to -1 and right to 1. For ortho(0, 800, ...), m[0] is 2/800 and m[3] is -1.
		m[3] = -(right + left) / (right - left);
		m[5] = 2 / (top - bottom);
		m[7] = -(top + bottom) / (top - bottom);
		m[10] = -2 / (zFar - zNear);
		m[11] = -(zFar + zNear) / (zFar - zNear);
		m[15] = 1;
		mult(m);
		// this.top is needed because the parameter named top hides the field here.
		this.zNear[this.top] = zNear;
		this.zFar[this.top] = zFar;
	}
	
	/** Multiplies by a perspective projection, as gluPerspective but with fovy in radians. */
	public void perspective(float fovy, float aspect, float zNear, float zFar)
	{
		// fovy is in radians. A fovy of pi/2 gives f = 1.
		float f = (float) (1 / Math.tan(fovy / 2));
		float[] m = tmp2;
		Arrays.fill(m, 0);
		m[0] = f / aspect;
		m[5] = f;
		m[10] = (zFar + zNear) / (zNear - zFar);
		m[11] = 2 * zFar * zNear / (zNear - zFar);
		// Row-major [14] is row 3, column 2, so w becomes -z.
		m[14] = -1;
		mult(m);
		this.zNear[top] = zNear;
		this.zFar[top] = zFar;
	}
	
	/** Multiplies by a viewing transform looking from eye at center, as gluLookAt. */
	public void lookAt(V3D eye, V3D center, V3D up)
	{
		// If up is parallel to the view direction, the cross product is zero and normalize turns s
		// into (1, 0, 0).
		V3D f = center.clone().sub(eye).normalize();
		V3D s = f.createCross(up).normalize();
		V3D u = s.createCross(f);
		float[] m = tmp2;
		m[0] = (float) s.x();	m[1] = (float) s.y();	m[2] = (float) s.z();	m[3] = 0;
		m[4] = (float) u.x();	m[5] = (float) u.y();	m[6] = (float) u.z();	m[7] = 0;
		m[8] = (float) -f.x();	m[9] = (float) -f.y();	m[10] = (float) -f.z();	m[11] = 0;
		m[12] = 0;				m[13] = 0;				m[14] = 0;				m[15] = 1;
		mult(m);
		// Multiplied after the rotation, so vertices are moved by -eye first.
		translated(-eye.x(), -eye.y(), -eye.z());
	}
	
	/**
	 * Transforms a point in place by the current matrix. Two or three components are taken as a
	 * point (z = 0, w = 1) and the result is divided by w; four components are transformed as they
	 * are, so w = 0 gives a direction.
	 */
	public void transform(float[] v)
	{
		float[] c = stack[top];
		// Missing components default to z = 0 and w = 1.
		float x = v[0], y = v[1], z = v.length > 2 ? v[2] : 0, w = v.length > 3 ? v[3] : 1;
		float rx = c[0] * x + c[1] * y + c[2] * z + c[3] * w;
		float ry = c[4] * x + c[5] * y + c[6] * z + c[7] * w;
		float rz = c[8] * x + c[9] * y + c[10] * z + c[11] * w;
		float rw = c[12] * x + c[13] * y + c[14] * z + c[15] * w;
		if(v.length > 3)
		{
			v[0] = rx;
			v[1] = ry;
			v[2] = rz;
			v[3] = rw;
		}
		else
		{
			// A w of 0 gives infinite or NaN components.
			v[0] = rx / rw;
			v[1] = ry / rw;
			if(v.length > 2)
				v[2] = rz / rw;
		}
	}
	
	public float getZNear()
	{
		return zNear[top];
	}
	
	public float getZFar()
	{
		return zFar[top];
	}
	
	/** A new array holding the inverse of the current matrix. */
	public float[] getInverse()
	{
		// Works on a clone so the current matrix is untouched. A singular matrix comes back as an
		// unchanged copy.
		float[] r = stack[top].clone();
		invert4x4f(r);
		return r;
	}
	
	@Override
	public String toString()
	{
		return name + "[" + top + "]" + Arrays.toString(stack[top]);
	}
	
	private static void setIdentity(float[] m)
	{
		Arrays.fill(m, 0, 16, 0);
		m[0] = m[5] = m[10] = m[15] = 1;
	}
	
	/** result = a * b, all row-major; result must be another array than a and b. */
	private static void mul4x4f(float[] a, float[] b, float[] result)
	{
		for(int r = 0; r < 16; r += 4)
			for(int c = 0; c < 4; c++)
				result[r + c] = a[r] * b[c] + a[r + 1] * b[4 + c] + a[r + 2] * b[8 + c] + a[r + 3] * b[12 + c];
	}
	
	/** Transposes a 4x4 matrix in place. */
	public static void transpose4x4f(float[] m)
	{
		for(int r = 0; r < 4; r++)
			for(int c = r + 1; c < 4; c++)
			{
				float t = m[r * 4 + c];
				m[r * 4 + c] = m[c * 4 + r];
				m[c * 4 + r] = t;
			}
	}
	
	/**
	 * Inverts a 4x4 matrix in place (the same in either storage order). A singular matrix is left
	 * unchanged and false is returned.
	 */
	public static boolean invert4x4f(float[] m)
	{
		// All cofactors are computed before m is overwritten, which allows inverting in place.
		float[] inv = new float[16];
		inv[0] = m[5] * m[10] * m[15] - m[5] * m[11] * m[14] - m[9] * m[6] * m[15] + m[9] * m[7] * m[14] + m[13] * m[6] * m[11] - m[13] * m[7] * m[10];
		inv[4] = -m[4] * m[10] * m[15] + m[4] * m[11] * m[14] + m[8] * m[6] * m[15] - m[8] * m[7] * m[14] - m[12] * m[6] * m[11] + m[12] * m[7] * m[10];
		inv[8] = m[4] * m[9] * m[15] - m[4] * m[11] * m[13] - m[8] * m[5] * m[15] + m[8] * m[7] * m[13] + m[12] * m[5] * m[11] - m[12] * m[7] * m[9];
		inv[12] = -m[4] * m[9] * m[14] + m[4] * m[10] * m[13] + m[8] * m[5] * m[14] - m[8] * m[6] * m[13] - m[12] * m[5] * m[10] + m[12] * m[6] * m[9];
		inv[1] = -m[1] * m[10] * m[15] + m[1] * m[11] * m[14] + m[9] * m[2] * m[15] - m[9] * m[3] * m[14] - m[13] * m[2] * m[11] + m[13] * m[3] * m[10];
		inv[5] = m[0] * m[10] * m[15] - m[0] * m[11] * m[14] - m[8] * m[2] * m[15] + m[8] * m[3] * m[14] + m[12] * m[2] * m[11] - m[12] * m[3] * m[10];
		inv[9] = -m[0] * m[9] * m[15] + m[0] * m[11] * m[13] + m[8] * m[1] * m[15] - m[8] * m[3] * m[13] - m[12] * m[1] * m[11] + m[12] * m[3] * m[9];
		inv[13] = m[0] * m[9] * m[14] - m[0] * m[10] * m[13] - m[8] * m[1] * m[14] + m[8] * m[2] * m[13] + m[12] * m[1] * m[10] - m[12] * m[2] * m[9];
		inv[2] = m[1] * m[6] * m[15] - m[1] * m[7] * m[14] - m[5] * m[2] * m[15] + m[5] * m[3] * m[14] + m[13] * m[2] * m[7] - m[13] * m[3] * m[6];
		inv[6] = -m[0] * m[6] * m[15] + m[0] * m[7] * m[14] + m[4] * m[2] * m[15] - m[4] * m[3] * m[14] - m[12] * m[2] * m[7] + m[12] * m[3] * m[6];
		inv[10] = m[0] * m[5] * m[15] - m[0] * m[7] * m[13] - m[4] * m[1] * m[15] + m[4] * m[3] * m[13] + m[12] * m[1] * m[7] - m[12] * m[3] * m[5];
		inv[14] = -m[0] * m[5] * m[14] + m[0] * m[6] * m[13] + m[4] * m[1] * m[14] - m[4] * m[2] * m[13] - m[12] * m[1] * m[6] + m[12] * m[2] * m[5];
		inv[3] = -m[1] * m[6] * m[11] + m[1] * m[7] * m[10] + m[5] * m[2] * m[11] - m[5] * m[3] * m[10] - m[9] * m[2] * m[7] + m[9] * m[3] * m[6];
		inv[7] = m[0] * m[6] * m[11] - m[0] * m[7] * m[10] - m[4] * m[2] * m[11] + m[4] * m[3] * m[10] + m[8] * m[2] * m[7] - m[8] * m[3] * m[6];
		inv[11] = -m[0] * m[5] * m[11] + m[0] * m[7] * m[9] + m[4] * m[1] * m[11] - m[4] * m[3] * m[9] - m[8] * m[1] * m[7] + m[8] * m[3] * m[5];
		inv[15] = m[0] * m[5] * m[10] - m[0] * m[6] * m[9] - m[4] * m[1] * m[10] + m[4] * m[2] * m[9] + m[8] * m[1] * m[6] - m[8] * m[2] * m[5];
		// The determinant is expanded along the first row using the cofactors already in inv.
		float det = m[0] * inv[0] + m[1] * inv[4] + m[2] * inv[8] + m[3] * inv[12];
		// Only an exactly zero determinant is refused; nearly singular matrices are still
		// inverted.
		if(det == 0)
			return false;
		det = 1 / det;
		for(int i = 0; i < 16; i++)
			m[i] = inv[i] * det;
		return true;
	}
}
