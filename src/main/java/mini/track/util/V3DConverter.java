/*
 * Produces a V3D snapshot of an object's position. The lookup order is like
 * PositionableConverter's: vector types, entity state, a pos field, Placeable2D, then x and y
 * fields. Apart from the fallback, the result is a new vector, so later changes on either side are
 * not shared. Fields holding a Property are unwrapped to the Property's current value. A z field,
 * when present, supplies depth in the two-component cases.
 */
package mini.track.util;

import fenlanix.entity.StateTrackingFenlanixEntity;

import java.lang.reflect.Field;

import owg.util.ReflectionUtil;
import owg.util.data.property.Property;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.euclidian.VXD;
import owg.util.euclidian.VXF;

public final class V3DConverter {

	public static V3D convertToV3D(Object object) {
		if (object instanceof V3D)
			return ((V3D) object).clone();
		else if (object instanceof VXD) {
			final VXD vxd = (VXD) object;
			return new V3D(vxd.x(), vxd.y(), vxd.z());
		}
		else if (object instanceof VXF) {
			final VXF vxf = (VXF) object;
			return new V3D(vxf.x(), vxf.y(), vxf.z());
		}
		else if (object instanceof StateTrackingFenlanixEntity) {
			return convertToV3D(((StateTrackingFenlanixEntity) object).state);
		}

		final Field posField = ReflectionUtil.getField(object, "pos");
		final Field optField = ReflectionUtil.getField(object, "z");
		// z is read once before the branches. It stays 0 when there is no z field or when its
		// value is not a Double, Float or Integer.
		double z = 0;
		if (optField != null)
			z = getDouble(optField, object);

		if (posField != null) {
			final Class<?> posFieldType = posField.getType();
			// Dispatch uses the declared field type, so a pos declared as a Property matches none
			// of these and falls through to the Placeable2D and x/y checks. A V3D or V3F pos
			// recurses and ignores the object's z field.
			if (V3D.class.isAssignableFrom(posFieldType) ||
					V3F.class.isAssignableFrom(posFieldType))
				return convertToV3D(get(posField, object));
			else if (VXD.class.isAssignableFrom(posFieldType)) {
				final VXD vxd = (VXD) get(posField, object);
				return new V3D(vxd.x(), vxd.y(), z);
			}
			else if (VXF.class.isAssignableFrom(posFieldType)) {
				final VXF vxf = (VXF) get(posField, object);
				return new V3D(vxf.x(), vxf.y(), z);
			}
		}

		if (object instanceof Placeable2D) {
			final Placeable2D placeable2D = (Placeable2D) object;
			return new V3D(placeable2D.getX(), placeable2D.getY(), z);
		}

		final Field fieldX = ReflectionUtil.getField(object, "x");
		final Field fieldY = ReflectionUtil.getField(object, "y");
		if (fieldX != null && fieldY != null)
			return new V3D(getDouble(fieldX, object), getDouble(fieldY, object), z);

		System.err.println("Failed to derive a V3D from " + object + ", returning zero");
		// Returns the V3D.ZERO constant itself rather than a new vector.
		return V3D.ZERO;
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Field field, Object object) {
		return (T) getFromFieldOrProperty(field, object);
	}

	private static double getDouble(Field field, Object object) {
		final Object fieldValue = getFromFieldOrProperty(field, object);
		if (fieldValue instanceof Float)
			return (float) fieldValue;
		else if (fieldValue instanceof Double)
			return (Double) fieldValue;
		else if (fieldValue instanceof Integer)
			return (Integer) fieldValue;
		return 0;
	}

	private static Object getFromFieldOrProperty(Field field, Object object) {
		try {
			// Unwrapping happens here, so get and getDouble see a Property's value rather than the
			// Property itself.
			if (Property.class.isAssignableFrom(field.getType())) {
				@SuppressWarnings("unchecked")
				final Property<Object> property = (Property<Object>) field.get(object);
				return property.get();
			}
			else
				return field.get(object);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private V3DConverter() { }
}
