/*
 * Copies a speed given as a VXD, VXF or Jython PyList into a new V3D. Anything else is reported on
 * standard error and becomes a zero vector.
 */
package mini.track.util;

import org.python.core.Py;
import org.python.core.PyList;

import owg.util.euclidian.V3D;
import owg.util.euclidian.VXD;
import owg.util.euclidian.VXF;

public final class SpeedConverter {

	public static V3D convert(Object speedVariant) {
		if (speedVariant instanceof VXD) {
			final VXD speedVxd = (VXD) speedVariant;
			return new V3D(speedVxd.x(), speedVxd.y(), speedVxd.z());
		}
		else if (speedVariant instanceof VXF) {
			final VXF speedVxf = (VXF) speedVariant;
			return new V3D(speedVxf.x(), speedVxf.y(), speedVxf.z());
		}
		else if (speedVariant instanceof PyList) {
			final PyList pyList = (PyList) speedVariant;
			// Jython converts the list to a double array. Absent components become 0, so [1.5, 2]
			// gives (1.5, 2, 0), and entries past the third are ignored.
			final double[] asDoubles = (double[]) Py.tojava(pyList, double[].class);
			return new V3D(getOrZero(asDoubles, 0), getOrZero(asDoubles, 1), getOrZero(asDoubles, 2));
		}

		System.err.println("Failed to convert " + speedVariant + " to a speed, returning zero");
		return new V3D();
	}

	private static double getOrZero(double[] itms, int index) {
		return index < itms.length ? itms[index] : 0;
	}

	private SpeedConverter() { }
}
