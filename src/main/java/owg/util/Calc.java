package owg.util;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;

/**
 * Static helpers used all over the engine: random numbers, approaching and wrapping values,
 * directions and distances, small array and file utilities.
 * <p>
 * Directions are in radians with the y axis pointing down, so angle 0 points right and pi/2
 * points up on the screen: {@link #dirX} is len*cos(dir) and {@link #dirY} is -len*sin(dir).
 */
public class Calc {
	public static final float PI = (float) Math.PI;
	private static final double TWO_PI = Math.PI * 2;

	private static final Random rnd = new Random();

	/**
	 * The table has 16384 entries over one full turn, about 0.00038 rad apart. The size is a power
	 * of two, so an index can wrap with a mask instead of a modulo.
	 */
	private static final int SIN_BITS = 14;
	private static final int SIN_COUNT = 1 << SIN_BITS;
	private static final int SIN_MASK = SIN_COUNT - 1;
	/**
	 * This is about 2607.6 table entries per radian.
	 */
	private static final float RAD_TO_INDEX = SIN_COUNT / (float) TWO_PI;
	private static final float[] SIN_TABLE = new float[SIN_COUNT];
	static {
		for (int i = 0; i < SIN_COUNT; i++)
			SIN_TABLE[i] = (float) Math.sin((double) i / SIN_COUNT * TWO_PI);
	}

	// Random

	/** Uniform in [0, 1). */
	public static float random() {
		return rnd.nextFloat();
	}

	/** Uniform in [0, x). */
	public static float random(float x) {
		return rnd.nextFloat() * x;
	}

	/** Uniform in [0, x). */
	public static double random(double x) {
		return rnd.nextDouble() * x;
	}

	/** Uniform in [-x, x). */
	public static float rangedRandom(float x) {
		return -x + random(x * 2);
	}

	/** Uniform in [-x, x). */
	public static double rangedRandom(double x) {
		return -x + random(x * 2);
	}

	/** One of the options, each equally likely. */
	@SafeVarargs
	public static <T> T choose(T... options) {
		// An empty options array makes nextInt throw IllegalArgumentException.
		return options[rnd.nextInt(options.length)];
	}

	/** n distinct elements of the array (all of them if it is shorter), in random order. */
	public static <T> ArrayList<T> chooseN(int n, T[] options) {
		// The shuffle runs on a copy, so options keeps its order. n must not be negative.
		ArrayList<T> list = new ArrayList<>(Arrays.asList(options));
		Collections.shuffle(list, rnd);
		while (list.size() > n)
			list.remove(list.size() - 1);
		return list;
	}

	/**
	 * A random option that is not yet in used, which is then added to used. When every option
	 * is used, any option is returned.
	 */
	public static <T> T getUnique(T[] options, Set<T> used) {
		List<T> remaining = new ArrayList<>();
		for (T t : options)
			if (!used.contains(t))
				remaining.add(t);
		// When every option is used, used is left as it is. An empty options array throws in
		// choose.
		if (remaining.isEmpty())
			return choose(options);
		T t = remaining.get(rnd.nextInt(remaining.size()));
		used.add(t);
		return t;
	}

	// Approaching

	/** Moves current a 1/div part of the way to target. */
	public static double approachDiv(double current, double target, double div) {
		// A div of 1 jumps straight to target and a div of 2 halves the gap each call. A div above
		// 1 never quite arrives.
		return current + (target - current) / div;
	}

	public static float approachDiv(float current, float target, float div) {
		return current + (target - current) / div;
	}

	/** As the float version, but moves at least 1 while not at target, so it arrives. */
	public static short approachDiv(short current, short target, short div) {
		// Integer division truncates toward zero. For example, current 0, target 5 and div 10 give
		// step 0, and the signum makes it 1.
		int step = (target - current) / div;
		if (step == 0)
			step = Integer.signum(target - current);
		return (short) (current + step);
	}

	/** A new vector a 1/div part of the way from current to target. */
	public static V3D approachDiv(V3D current, V3D target, double div) {
		return new V3D(approachDiv(current.x(), target.x(), div), approachDiv(current.y(), target.y(), div),
			approachDiv(current.z(), target.z(), div));
	}

	/** Moves current toward target by at most step, without passing it. */
	public static double approachLin(double current, double target, double step) {
		// step must not be negative. When current equals target, target is returned.
		if (current < target)
			return Math.min(current + step, target);
		return Math.max(current - step, target);
	}

	public static float approachLin(float current, float target, float step) {
		if (current < target)
			return Math.min(current + step, target);
		return Math.max(current - step, target);
	}

	/** Turns the angle current toward target the short way round, by at most step radians. */
	public static float approachAngleLin(float current, float target, float step) {
		// For example, current 0.1 and target 6.2 give a diff of about -0.183, turning back
		// through 0. The result is not wrapped, so it may leave [0, 2pi).
		float diff = (float) dirDiff(current, target);
		return current + limit(diff, -step, step);
	}

	/** A triangle wave: rises from 0 to max as v goes from 0 to max, falls back to 0 at 2*max. */
	public static float patrol(float v, float max) {
		// For example, patrol(7, 5) gives c = 7, which is above 5, so the result is 10 - 7 = 3.
		float c = cyclic(v, max * 2);
		return c > max ? max * 2 - c : c;
	}

	// Limits and wrapping

	public static double limit(double v, double min, double max) {
		return v < min ? min : (v > max ? max : v);
	}

	public static float limit(float v, float min, float max) {
		return v < min ? min : (v > max ? max : v);
	}

	public static int limit(int v, int min, int max) {
		return v < min ? min : (v > max ? max : v);
	}

	/** Clamps v to [min, max] and counts up clamps[index] if v had to be moved. */
	public static double limit(double v, double min, double max, byte[] clamps, byte index) {
		// The counter is a byte, so it wraps after 127 clamps.
		if (v < min) {
			clamps[index]++;
			return min;
		}
		if (v > max) {
			clamps[index]++;
			return max;
		}
		return v;
	}

	/** Whether min &lt;= v &lt;= max. */
	public static boolean isContained(double v, double min, double max) {
		return v >= min && v <= max;
	}

	/** v wrapped into [0, max). */
	public static int cyclic(int v, int max) {
		// Java's % keeps the sign of v, e.g. -1 % 5 is -1, which becomes 4. A max of 0 throws
		// ArithmeticException.
		int r = v % max;
		return r < 0 ? r + max : r;
	}

	/** v wrapped into [0, max). */
	public static float cyclic(float v, float max) {
		float r = v % max;
		if (r < 0)
			r += max;
		// A tiny negative r plus max can round to exactly max in float, e.g. -1e-9f + 360f is
		// 360f. This check keeps the result below max.
		return r >= max ? r - max : r;
	}

	/** v wrapped into [0, max). */
	public static double cyclic(double v, double max) {
		double r = v % max;
		if (r < 0)
			r += max;
		return r >= max ? r - max : r;
	}

	/** v wrapped into [min, max). */
	public static int cyclic(int v, int min, int max) {
		// For example, cyclic(13, 10, 12) is 10 + cyclic(3, 2), which is 11.
		return min + cyclic(v - min, max - min);
	}

	/** v wrapped into [min, max). */
	public static float cyclic(float v, float min, float max) {
		return min + cyclic(v - min, max - min);
	}

	/** v wrapped into [min, max). */
	public static double cyclic(double v, double min, double max) {
		return min + cyclic(v - min, max - min);
	}

	// Directions and distances

	/** Direction from (x1, y1) to (x2, y2) in radians, in [0, 2pi), with y pointing down. */
	public static double dir(double x1, double y1, double x2, double y2) {
		// The y difference is taken as y1 - y2 because screen y points down. From (0, 0) to (0,
		// -1), which is up on screen, atan2(1, 0) gives pi/2.
		return cyclic(Math.atan2(y1 - y2, x2 - x1), TWO_PI);
	}

	/** The signed shortest turn from angle a to angle b, in [-pi, pi). */
	public static double dirDiff(double a, double b) {
		// An exact half turn comes out as -pi, not pi.
		return cyclic(b - a, -Math.PI, Math.PI);
	}

	public static double dirX(double len, double dir) {
		return len * Math.cos(dir);
	}

	public static double dirY(double len, double dir) {
		return -len * Math.sin(dir);
	}

	public static float dirX(float len, float dir) {
		return len * (float) Math.cos(dir);
	}

	public static float dirY(float len, float dir) {
		return -len * (float) Math.sin(dir);
	}

	public static float fastDirX(float len, float dir) {
		return len * fastCos(dir);
	}

	public static float fastDirY(float len, float dir) {
		return -len * fastSin(dir);
	}

	/** Table lookup sine of an angle in radians. */
	public static float fastSin(float rad) {
		// The angle is rounded to the nearest entry. The mask also wraps negative indices, because
		// -1 & 16383 is 16383.
		return SIN_TABLE[Math.round(rad * RAD_TO_INDEX) & SIN_MASK];
	}

	/** Table lookup cosine of an angle in radians. */
	public static float fastCos(float rad) {
		// cos(x) = sin(x + pi/2), and a quarter turn is 4096 entries.
		return SIN_TABLE[(Math.round(rad * RAD_TO_INDEX) + SIN_COUNT / 4) & SIN_MASK];
	}

	/** Arc cosine with the argument clamped to [-1, 1], so rounding errors give no NaN. */
	public static double acos(double v) {
		return Math.acos(limit(v, -1.0, 1.0));
	}

	public static double toRad(double deg) {
		return Math.toRadians(deg);
	}

	/** The point (x, y) rotated by angle, the way {@link V2D#rotate(double)} does. */
	public static V2D transformPointByAngle(double x, double y, double angle) {
		return new V2D(x, y).rotate(angle);
	}

	public static double dist(double dx, double dy) {
		return Math.sqrt(dx * dx + dy * dy);
	}

	public static double dist(double x1, double y1, double x2, double y2) {
		return dist(x2 - x1, y2 - y1);
	}

	public static double sqDist(double dx, double dy) {
		return dx * dx + dy * dy;
	}

	/** Octagonal estimate of the length of (dx, dy), within a few percent. */
	public static int approxIntegerDistance(int dx, int dy) {
		dx = Math.abs(dx);
		dy = Math.abs(dy);
		int max = Math.max(dx, dy), min = Math.min(dx, dy);
		// 123/128 is about 0.96 and 51/128 is about 0.40. For example, (3, 4) gives (492 + 153) >>
		// 7 = 5. The sum stays within int range while the larger component is under about 12
		// million.
		return (123 * max + 51 * min) >> 7;
	}

	// Plain maths

	public static float min(float... values) {
		// An empty argument list throws ArrayIndexOutOfBoundsException.
		float m = values[0];
		for (float v : values)
			m = Math.min(m, v);
		return m;
	}

	public static float max(float... values) {
		float m = values[0];
		for (float v : values)
			m = Math.max(m, v);
		return m;
	}

	public static float sqrt(float v) {
		return (float) Math.sqrt(v);
	}

	public static int square(int v) {
		return v * v;
	}

	/** Rounds away from zero. */
	public static double signedCeil(double v) {
		return v < 0 ? Math.floor(v) : Math.ceil(v);
	}

	/** |base|^exp with the sign of base. */
	public static double signedPow(double base, double exp) {
		return Math.signum(base) * Math.pow(Math.abs(base), exp);
	}

	/** Scales the vector in place to length 1. */
	public static void normalize(float[] v) {
		// A zero vector divides by zero and leaves NaN components.
		double sq = 0;
		for (float f : v)
			sq += f * f;
		float len = (float) Math.sqrt(sq);
		for (int i = 0; i < v.length; i++)
			v[i] /= len;
	}

	/** a*fa + b*fb in a new array. */
	public static float[] add(float[] a, float fa, float[] b, float fb) {
		float[] r = new float[a.length];
		for (int i = 0; i < r.length; i++)
			r[i] = a[i] * fa + b[i] * fb;
		return r;
	}

	/** Adds b*fb to a, in place. */
	public static void addOptFirst(float[] a, float[] b, float fb) {
		for (int i = 0; i < a.length; i++)
			a[i] += b[i] * fb;
	}

	/** Row major 3x3 matrix rotating by angle radians about the given unit axis. */
	public static float[] makeEulerMatrix(float[] axis, float angle) {
		float x = axis[0], y = axis[1], z = axis[2];
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle), t = 1 - c;
		// Rodrigues' rotation formula; it only gives a rotation if axis has length 1.
		return new float[] {
			t * x * x + c, t * x * y - s * z, t * x * z + s * y,
			t * x * y + s * z, t * y * y + c, t * y * z - s * x,
			t * x * z - s * y, t * y * z + s * x, t * z * z + c };
	}

	/** a = a*b for row major 3x3 matrices, stored into a. */
	public static void matrixMultiply3OptFirst(float[] a, float[] b) {
		// The products go to a separate array because a is both input and output. Writing into a
		// directly would feed changed entries into later products.
		float[] r = new float[9];
		for (int row = 0; row < 3; row++)
			for (int col = 0; col < 3; col++)
				r[row * 3 + col] = a[row * 3] * b[col] + a[row * 3 + 1] * b[3 + col] + a[row * 3 + 2] * b[6 + col];
		System.arraycopy(r, 0, a, 0, 9);
	}

	/** {start, start+1, ..., start+length-1}. */
	public static int[] getCountingArray(int start, int length) {
		int[] r = new int[length];
		for (int i = 0; i < length; i++)
			r[i] = start + i;
		return r;
	}

	/** The whitespace separated numbers of the line. */
	public static float[] getFloatArray(String line) {
		// Trimmed first so leading whitespace gives no empty first part. A blank line still gives
		// one empty part and a NumberFormatException.
		String[] parts = line.trim().split("\\s+");
		float[] r = new float[parts.length];
		for (int i = 0; i < parts.length; i++)
			r[i] = Float.parseFloat(parts[i]);
		return r;
	}

	/**
	 * The largest rectangle of the given aspect ratio (width/height) that fits in width x height,
	 * centred in it.
	 */
	public static Rectangle computeLetterbox(int width, int height, double aspect) {
		int w = width, h = height;
		// For example, 1920 x 1200 at 16/9 needs 2133 pixels of width, more than 1920. So h
		// becomes 1080 and the box sits 60 pixels down.
		if (width > height * aspect)
			w = (int) Math.round(height * aspect);
		else
			h = (int) Math.round(width / aspect);
		return new Rectangle((width - w) / 2, (height - h) / 2, w, h);
	}

	// Arrays, enums and strings

	public static <T> boolean contains(T[] array, T key) {
		// null matches null; otherwise equals decides.
		for (T t : array)
			if (t == null ? key == null : t.equals(key))
				return true;
		return false;
	}

	public static String[] enumNames(Enum<?>[] values) {
		String[] r = new String[values.length];
		for (int i = 0; i < values.length; i++)
			r[i] = values[i].name();
		return r;
	}

	/** Makes dst contain e exactly if src does. */
	public static <E> void copyInclusionState(Set<E> src, E e, Set<E> dst) {
		if (src.contains(e))
			dst.add(e);
		else
			dst.remove(e);
	}

	public static String join(String[] parts, String separator) {
		return String.join(separator, parts);
	}

	public static boolean isEnglishVowel(char c) {
		return "aeiouAEIOU".indexOf(c) >= 0;
	}

	/** The names that match the regular expression; all of them if it is null. */
	public static String[] filter(String[] names, String regex) {
		// The same array is returned, not a copy. matches must match the whole name, not just part
		// of it.
		if (regex == null)
			return names;
		List<String> r = new ArrayList<>();
		for (String s : names)
			if (s.matches(regex))
				r.add(s);
		return r.toArray(new String[r.size()]);
	}

	/** The text after the last dot of the file name, or "" if there is none. */
	public static String getExtension(String fileName) {
		// Only the last dot counts, so "a.tar.gz" gives "gz".
		int i = fileName.lastIndexOf('.');
		return i < 0 ? "" : fileName.substring(i + 1);
	}

	/** The file name without the last dot and what follows it. */
	public static String stripExtension(String fileName) {
		int i = fileName.lastIndexOf('.');
		return i < 0 ? fileName : fileName.substring(0, i);
	}

	// Images

	public static String getBufferedImageTypeString(int type) {
		switch (type) {
			case BufferedImage.TYPE_CUSTOM: return "TYPE_CUSTOM";
			case BufferedImage.TYPE_INT_RGB: return "TYPE_INT_RGB";
			case BufferedImage.TYPE_INT_ARGB: return "TYPE_INT_ARGB";
			case BufferedImage.TYPE_INT_ARGB_PRE: return "TYPE_INT_ARGB_PRE";
			case BufferedImage.TYPE_INT_BGR: return "TYPE_INT_BGR";
			case BufferedImage.TYPE_3BYTE_BGR: return "TYPE_3BYTE_BGR";
			case BufferedImage.TYPE_4BYTE_ABGR: return "TYPE_4BYTE_ABGR";
			case BufferedImage.TYPE_4BYTE_ABGR_PRE: return "TYPE_4BYTE_ABGR_PRE";
			case BufferedImage.TYPE_USHORT_565_RGB: return "TYPE_USHORT_565_RGB";
			case BufferedImage.TYPE_USHORT_555_RGB: return "TYPE_USHORT_555_RGB";
			case BufferedImage.TYPE_BYTE_GRAY: return "TYPE_BYTE_GRAY";
			case BufferedImage.TYPE_USHORT_GRAY: return "TYPE_USHORT_GRAY";
			case BufferedImage.TYPE_BYTE_BINARY: return "TYPE_BYTE_BINARY";
			case BufferedImage.TYPE_BYTE_INDEXED: return "TYPE_BYTE_INDEXED";
			default: return "UNKNOWN(" + type + ")";
		}
	}

	/** A TYPE_4BYTE_ABGR copy of the image. */
	public static BufferedImage createByteABGRCopy(BufferedImage src) {
		BufferedImage r = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = r.createGraphics();
		// A BufferedImage source is drawn at once, so no image observer is needed.
		g.drawImage(src, 0, 0, null);
		g.dispose();
		return r;
	}

	// Files and threads

	/**
	 * The directory the game's files are relative to: the folder of the jar the class was loaded
	 * from, or the process's working directory when it was loaded from a class folder.
	 */
	public static String getWorkingDirectory(Class<?> mainClass) {
		try {
			// getCodeSource can be null, which ends in the NullPointerException caught below.
			File f = new File(mainClass.getProtectionDomain().getCodeSource().getLocation().toURI());
			// A jar is a file, while a class folder is a directory and falls through to user.dir.
			if (f.isFile())
				return f.getAbsoluteFile().getParent();
		} catch (URISyntaxException | SecurityException | NullPointerException e) {
		}
		return new File(System.getProperty("user.dir")).getAbsolutePath();
	}

	/** Creates the parent directories of the file; fails if the file exists and cannot be written. */
	public static void ensureWritable(File f) throws IOException {
		File parent = f.getAbsoluteFile().getParentFile();
		// isDirectory is checked first because mkdirs returns false when the directory already
		// exists.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs())
			throw new IOException("Could not create directory " + parent);
		if (f.exists() && !f.canWrite())
			throw new IOException("Cannot write to " + f);
	}

	/** Closes the stream if it is not null, ignoring any exception. */
	public static void forceClose(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/** Sleeps the full time even if the thread is interrupted. */
	public static void forceSleep(long millis) {
		// Each retry sleeps only the time left until end. The interrupt is swallowed and the
		// thread's interrupt flag is not set again.
		long end = System.currentTimeMillis() + millis;
		long left = millis;
		while (left > 0) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
			}
			left = end - System.currentTimeMillis();
		}
	}

	/** The names of the files and/or folders in the directory, sorted; empty if it is no directory. */
	public static String[] listFileNames(File dir, boolean files, boolean folders) {
		// listFiles returns null when dir is not a directory or cannot be read.
		File[] list = dir.listFiles();
		if (list == null)
			return new String[0];
		List<String> r = new ArrayList<>();
		for (File f : list)
			if (f.isDirectory() ? folders : files)
				r.add(f.getName());
		Collections.sort(r);
		return r.toArray(new String[r.size()]);
	}

	/**
	 * Adds the paths (relative to dir, '/' separated) of the files and/or folders in dir and all
	 * its subfolders to names, and returns names.
	 */
	public static List<String> listFileNamesRecursive(File dir, List<String> names, boolean files, boolean folders) {
		listRecursive(dir, "", names, files, folders);
		return names;
	}

	private static void listRecursive(File dir, String prefix, List<String> names, boolean files, boolean folders) {
		File[] list = dir.listFiles();
		if (list == null)
			return;
		// Sorted so the order does not depend on the file system.
		Arrays.sort(list);
		for (File f : list) {
			if (f.isDirectory()) {
				if (folders)
					names.add(prefix + f.getName());
				listRecursive(f, prefix + f.getName() + "/", names, files, folders);
			} else if (files) {
				names.add(prefix + f.getName());
			}
		}
	}
}
