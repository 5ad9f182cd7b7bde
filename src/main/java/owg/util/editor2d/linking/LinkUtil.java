package owg.util.editor2d.linking;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;

import owg.util.ReflectionUtil;
import owg.util.data.Hidden;
import owg.util.opengl.ColorF;

public class LinkUtil {
	/**
	 * Scans the owner's Link-typed fields that are not Hidden, and records for each link the field
	 * holding it, so that nameOf and the annotation lookups work.
	 */
	public static Link<?, ?>[] getLinkSets(Object owner) {
		ArrayList<Link<?, ?>> list = new ArrayList<>();
		for (Field f : ReflectionUtil.getFields(owner.getClass())) {
			if (Link.class.isAssignableFrom(f.getType()) && f.getAnnotation(Hidden.class) == null) {
				f.setAccessible(true);
				try {
					Link<?, ?> link = (Link<?, ?>) f.get(owner);
					if (link == null) {
						System.err.println("Warning: " + owner + "." + f.getName() + " is a null " + Link.class.getSimpleName());
						continue;
					}
					// A link held by another owner, or by two fields, keeps the first field seen.
					if (link.discovered) {
						if (link.getOwner() != owner || !link.discoveredField.equals(f)) {
							System.err.println("Warning: " + owner + "." + f.getName() + " holds " + link + " which is also held by " + link.discoveredField);
						}
					} else {
						link.discoveredField = f;
						link.discovered = true;
					}
					list.add(link);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Link<?, ?>[] links = new Link[list.size()];
		list.toArray(links);
		return links;
	}
	
	/** @return The name of the owner's field holding the link. */
	public static String nameOf(Link<?, ?> link) {
		return getFieldFor(link).getName();
	}
	
	public static <A extends Annotation> A getAnnotation(Link<?, ?> link, Class<A> type) {
		return getFieldFor(link).getAnnotation(type);
	}
	
	/**
	 * @return 1 for an Input, 2 for an Output and 3 for a duplex link (with neither or both
	 * annotations).
	 */
	public static byte getFunc(Link<?, ?> link) {
		Field f = getFieldFor(link);
		byte func = 0;
		if (f.getAnnotation(Output.class) != null) {
			func |= 2;
		}
		if (f.getAnnotation(Input.class) != null) {
			func |= 1;
		}
		if (func == 0) {
			func = 3;
		}
		return func;
	}
	
	/** @return The mask of the link's Input annotation, or 0 when it has none. */
	public static long getInputMask(Link<?, ?> link) {
		Input in = getAnnotation(link, Input.class);
		return in == null ? 0 : in.value();
	}
	
	/** @return The mask of the link's Output annotation, or 0 when it has none. */
	public static long getOutputMask(Link<?, ?> link) {
		Output out = getAnnotation(link, Output.class);
		return out == null ? 0 : out.value();
	}
	
	/**
	 * The Colored annotation holds a hex RGB string; a malformed value falls back to the default.
	 */
	public static float[] getColorOrDefault(Link<?, ?> link, float[] defaultColor) {
		Colored c = getAnnotation(link, Colored.class);
		if (c == null) {
			return defaultColor;
		}
		try {
			return ColorF.rgbToFloat(Integer.parseInt(c.value(), 16));
		} catch (IllegalArgumentException e) {
			System.err.println("Warning: The color " + c.value() + " on " + link + " is malformed.");
			return defaultColor;
		}
	}
	
	/**
	 * Scans the owner if needed; throws when the link is not held in any of its fields.
	 */
	private static Field getFieldFor(Link<?, ?> link) {
		if (!link.discovered) {
			getLinkSets(link.getOwner());
			if (!link.discovered) {
				throw new RuntimeException(link + " is not a field on " + link.getOwner() + "!");
			}
		}
		return link.discoveredField;
	}
}
