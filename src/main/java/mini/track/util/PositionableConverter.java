/*
 * Turns an arbitrary object into a Positionable that reads and writes the object's position in
 * place, so set changes the underlying object rather than a copy. convert first tries direct types
 * (WallSegment, Positionable, Supplier, VXD, VXF, StateTrackingFenlanixEntity). It then tries, by
 * reflection, a pos field, the Placeable2D interface, and finally x and y fields. An optional z
 * field supplies depth in the two-component cases. Each leaf adapter's get builds a new V3D, as
 * the Positionable contract asks. When nothing matches, a warning is printed and a detached zero
 * vector is wrapped.
 */
package mini.track.util;

import fenlanix.entity.StateTrackingFenlanixEntity;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import mini.track.placeable.WallSegment;

import owg.util.ReflectionUtil;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.euclidian.VXD;
import owg.util.euclidian.VXF;

public final class PositionableConverter {

	public static Positionable convert(Object object) {
		// WallSegment is tested before Positionable, so a WallSegment always gets the adapter
		// whose z goes through its z member.
		if (object instanceof WallSegment) {
			final WallSegment wallSegment = (WallSegment) object;
			return createWallSegmentPositionable(wallSegment);
		}
		else if (object instanceof Positionable) {
			return (Positionable) object;
		}
		else if (object instanceof Supplier<?>) {
			final Supplier<?> supplier = (Supplier<?>) object;
			return new SupplierPositionable(supplier);
		}
		else if (object instanceof VXD) {
			final VXD vxd = (VXD) object;
			return new VXDPositionable(vxd);
		}
		else if (object instanceof VXF) {
			final VXF vxf = (VXF) object;
			return new VXFPositionable(vxf);
		}
		else if (object instanceof StateTrackingFenlanixEntity) {
			// An entity is represented by its state object, which is converted instead.
			return convert(((StateTrackingFenlanixEntity) object).state);
		}

		// The z field is looked up once and shared by the pos, Placeable2D and x/y branches.
		// Without one, readWriteZero makes z read as 0 and drops writes.
		final Field posField = ReflectionUtil.getField(object, "pos");
		final Field optFieldZ = ReflectionUtil.getField(object, "z");
		ReadWriteDouble optReadWriteZ = readWriteZero;
		if (optFieldZ != null)
			optReadWriteZ = ReadWriteDoubleAccess.create(optFieldZ, object);

		if (posField != null) {
			final Class<?> posFieldType = posField.getType();
			// Dispatch uses the field's declared type. A V3D or V3F pos is converted on its own
			// value, so the object's z field is not used. A VXD or VXF pos takes x and y from the
			// vector and z from the optional field.
			if (V3D.class.isAssignableFrom(posFieldType) ||
					V3F.class.isAssignableFrom(posFieldType))
				return convert(get(posField, object));
			else if (VXD.class.isAssignableFrom(posFieldType)) {
				final VXD vxd = (VXD) get(posField, object);
				return new VXDOneDoublePositionable(vxd, optReadWriteZ);
			}
			else if (VXF.class.isAssignableFrom(posFieldType)) {
				final VXF vxf = (VXF) get(posField, object);
				return new VXFOneDoublePositionable(vxf, optReadWriteZ);
			}
		}

		if (object instanceof Placeable2D) {
			final Placeable2D placeable2D = (Placeable2D) object;
			return new PlaceableOneDoublePositionable(placeable2D, optReadWriteZ);
		}

		final Field fieldX = ReflectionUtil.getField(object, "x");
		final Field fieldY = ReflectionUtil.getField(object, "y");
		if (fieldX != null && fieldY != null) {
			return new ThreeDoublePositionable(
					ReadWriteDoubleAccess.create(fieldX, object),
					ReadWriteDoubleAccess.create(fieldY, object),
					optReadWriteZ);
		}

		// The fallback vector is not linked to the object, so set on the result changes nothing on
		// it.
		System.err.println("Failed to derive a V3D from " + object + ", returning zero");
		return new VXDPositionable(new V3D());
	}

	private static Positionable createWallSegmentPositionable(final WallSegment wallSegment) {
		return new PlaceableOneDoublePositionable(wallSegment, new ReadWriteDouble() {
			@Override
			public double read() {
				return wallSegment.z.get();
			}
			@Override
			public void write(double d) {
				wallSegment.z.set(d);
			}
		});
	}

	/**
	 * Stands in for a missing z: reads 0 and ignores writes.
	 */
	private static final ReadWriteDouble readWriteZero = new ReadWriteDouble() {
		@Override
		public double read() {
			return 0;
		}

		@Override
		public void write(double d) { }
	};

	@SuppressWarnings("unchecked")
	private static <T> T get(Field field, Object object) {
		try {
			// Access failures surface as an unchecked RuntimeException.
			return (T) field.get(object);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static class SupplierPositionable implements Positionable {
		private final Supplier<?> supplier;

		private SupplierPositionable(Supplier<?> supplier) {
			this.supplier = supplier;
		}

		@Override
		public void set(double x, double y, double z) {
			convert(supplier.get()).set(x, y, z);
		}

		@Override
		public V3D get() {
			return convert(supplier.get()).get();
		}
	}

	private static class PlaceableOneDoublePositionable implements Positionable {
		private final Placeable2D placeable2D;
		private final ReadWriteDouble z;

		private PlaceableOneDoublePositionable(Placeable2D placeable2D, ReadWriteDouble z) {
			this.placeable2D = placeable2D;
			this.z = z;
		}

		@Override
		public void set(double x, double y, double z) {
			placeable2D.setLocation(x, y);
			this.z.write(z);
		}

		@Override
		public V3D get() {
			// Each call reads the Placeable2D anew and returns a fresh vector.
			return new V3D(placeable2D.getX(), placeable2D.getY(), this.z.read());
		}
	}

	private static class VXFOneDoublePositionable implements Positionable {
		private final VXF vxf;
		private final ReadWriteDouble z;

		private VXFOneDoublePositionable(VXF vxf, ReadWriteDouble z) {
			this.vxf = vxf;
			this.z = z;
		}

		@Override
		public void set(double x, double y, double z) {
			// Coordinates are narrowed to float, so set keeps only float precision; for example,
			// 0.1 is stored as the nearest float.
			vxf.array()[0] = (float) x;
			vxf.array()[1] = (float) y;
			this.z.write(z);
		}

		@Override
		public V3D get() {
			return new V3D(vxf.array()[0], vxf.array()[1], this.z.read());
		}
	}

	private static class VXDOneDoublePositionable implements Positionable {
		private final VXD vxd;
		private final ReadWriteDouble z;

		private VXDOneDoublePositionable(VXD vxd, ReadWriteDouble z) {
			this.vxd = vxd;
			this.z = z;
		}

		@Override
		public void set(double x, double y, double z) {
			vxd.array()[0] = x;
			vxd.array()[1] = y;
			this.z.write(z);
		}

		@Override
		public V3D get() {
			return new V3D(vxd.array()[0], vxd.array()[1], this.z.read());
		}
	}

	private static class ThreeDoublePositionable implements Positionable {
		private final ReadWriteDouble x, y, z;

		private ThreeDoublePositionable(ReadWriteDouble x, ReadWriteDouble y, ReadWriteDouble z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		@Override
		public void set(double x, double y, double z) {
			this.x.write(x);
			this.y.write(y);
			this.z.write(z);
		}

		@Override
		public V3D get() {
			return new V3D(this.x.read(), this.y.read(), this.z.read());
		}
	}

	private static class VXFPositionable implements Positionable {
		private final VXF vxf;

		private VXFPositionable(VXF vxf) {
			this.vxf = vxf;
		}

		@Override
		public void set(double x, double y, double z) {
			final float[] array = vxf.array();
			array[0] = (float) x;
			array[1] = (float) y;
			// A two-component array keeps only x and y, and the z argument is discarded.
			if (array.length > 2)
				array[2] = (float) z;
		}

		@Override
		public V3D get() {
			return new V3D(vxf.x(), vxf.y(), vxf.z());
		}
	}

	private static class VXDPositionable implements Positionable {
		private final VXD vxd;

		private VXDPositionable(VXD vxd) {
			this.vxd = vxd;
		}

		@Override
		public void set(double x, double y, double z) {
			final double[] array = vxd.array();
			array[0] = x;
			array[1] = y;
			if (array.length > 2)
				array[2] = z;
		}

		@Override
		public V3D get() {
			return new V3D(vxd.x(), vxd.y(), vxd.z());
		}
	}

	private PositionableConverter() { }
}
