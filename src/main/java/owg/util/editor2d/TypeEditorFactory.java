/*
 * Maps value types to generators that build Swing TypeEditor widgets, with built-in entries filled
 * in by the static block. getEditor boxes primitives, then walks up the superclass chain to the
 * first registered generator. A null value is replaced by a type-specific default, the SP
 * modifiers set filters, delimiters and file lists, and their tooltip is put on each editor
 * returned. String properties carrying a FileList modifier get a fixed choice of file names
 * instead of free text.
 */
package owg.util.editor2d;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import owg.util.Calc;
import owg.util.awt.BooleanEditor;
import owg.util.awt.ColorFEditor;
import owg.util.awt.EnumEditor;
import owg.util.awt.StringArrayEditor;
import owg.util.awt.StringConstantEditor;
import owg.util.awt.StringFormattedEditor;
import owg.util.awt.StringListEditor;
import owg.util.awt.TypeEditor;
import owg.util.data.OwgEnum;
import owg.util.editor2d.entity.SP;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

public class TypeEditorFactory {

	/**
	 * A public, replaceable hook that turns a folder name from the modifiers into a File before
	 * listing it.
	 */
	public static Function<String, File> fileTransform = (String fname) -> new File(fname);

	/**
	 * Keyed by exact class; getEditor finds entries for subclasses by walking up their
	 * superclasses.
	 */
	private static final HashMap<Class<?>, TypeEditorGenerator<?>> generators;

	static {
		generators = new HashMap<>();
		TypeEditorGenerator<Enum<?>> enumGen = new TypeEditorGenerator<Enum<?>>() {
			@Override
			public TypeEditor<Enum<?>> getEditor(Class<Enum<?>> type, Enum<?> value, SP modifiers) {
				// A null enum value defaults to the first constant unless the AllowNull modifier
				// is present.
				return new EnumEditor<>(type, (value == null && !modifiers.contains(SP.AllowNull.class)) ? type.getEnumConstants()[0] : value);
			}
		};
		registerEditor(Enum.class, enumGen);
		TypeEditorGenerator<ArrayList<String>> listGen = new TypeEditorGenerator<ArrayList<String>>() {
			@Override
			public TypeEditor<ArrayList<String>> getEditor(Class<ArrayList<String>> type, ArrayList<String> value, SP modifiers) {
				return new StringListEditor(value, modifiers.getFilter(), modifiers.getSplitDelimiter(), modifiers.getDisplayDelimiter(), modifiers.shouldRetainEmptyStrings());
			}
		};
		// Registered under raw ArrayList, so every ArrayList property gets the string list editor.
		registerEditor(ArrayList.class, listGen);
		registerEditor(String[].class, (type, value, modifiers) -> new StringArrayEditor(value, modifiers.getFilter(), modifiers.getSplitDelimiter(), modifiers.getDisplayDelimiter(), modifiers.shouldRetainEmptyStrings()));
		// Null vector values are replaced by default-constructed vectors.
		registerEditor(V2D.class, (type, value, modifiers) -> new StringFormattedEditor<V2D>(type, (value == null ? new V2D() : value)));
		registerEditor(V2F.class, (type, value, modifiers) -> new StringFormattedEditor<V2F>(type, (value == null ? new V2F() : value)));
		registerEditor(V3D.class, (type, value, modifiers) -> new StringFormattedEditor<V3D>(type, (value == null ? new V3D() : value)));
		registerEditor(V3F.class, (type, value, modifiers) -> new StringFormattedEditor<V3F>(type, (value == null ? new V3F() : value)));
		// A null colour defaults to a ColorF with all four components set to 1.
		registerEditor(ColorF.class, (type, value, modifiers) -> new ColorFEditor((value == null ? new ColorF(1f, 1f, 1f, 1f) : value)));
		registerEditor(Byte.class, (type, value, modifiers) -> new StringFormattedEditor<Byte>(type, (value == null ? (byte)0 : value)));
		registerEditor(Short.class, (type, value, modifiers) -> new StringFormattedEditor<Short>(type, (value == null ? (short)0 : value)));
		registerEditor(Integer.class, (type, value, modifiers) -> new StringFormattedEditor<Integer>(type, (value == null ? 0 : value)));
		registerEditor(Long.class, (type, value, modifiers) -> new StringFormattedEditor<Long>(type, (value == null ? (long)0 : value)));
		registerEditor(Float.class, (type, value, modifiers) -> new StringFormattedEditor<Float>(type, (value == null ? 0f : value)));
		registerEditor(Double.class, (type, value, modifiers) -> new StringFormattedEditor<Double>(type, (value == null ? 0d : value)));
		// A null character defaults to 'a'.
		registerEditor(Character.class, (type, value, modifiers) -> new StringFormattedEditor<Character>(type, (value == null ? 'a' : value)));
		registerEditor(Boolean.class, (type, value, modifiers) -> new BooleanEditor((value == null ? false : value)));
		registerEditor(String.class, (type, value, modifiers) -> {
			// With a FileList modifier, the string is chosen from names found in the modifier's
			// folder rather than typed in.
			SP.FileList fl = modifiers.getInstanceOf(SP.FileList.class);
			if (fl != null) {
				String[] fileNames;
				if (fl.recursive()) {
					List<String> workingNames = new ArrayList<>();
					// The recursive listing gathers names into workingNames, which also sizes the
					// result array.
					fileNames = Calc.listFileNamesRecursive(fileTransform.apply(modifiers.getFolder()), workingNames, modifiers.getFileTypes().allowFiles(), modifiers.getFileTypes().allowFolders()).toArray(new String[workingNames.size()]);
				} else {
					fileNames = Calc.listFileNames(fileTransform.apply(modifiers.getFolder()), modifiers.getFileTypes().allowFiles(), modifiers.getFileTypes().allowFolders());
				}
				// Names are filtered first, then passed through the optional string processor, and
				// null is allowed only with AllowNull.
				return new StringConstantEditor(value, modify(Calc.filter(fileNames, modifiers.getFilter()), modifiers.getStringProcessor()), modifiers.contains(SP.AllowNull.class));
			} else {
				return new StringFormattedEditor<>(type, (value == null ? "" : value));
			}
		});
	}

	public interface TypeEditorGenerator<X> {
		public TypeEditor<X> getEditor(Class<X> type, X value, SP modifiers);
	}

	/**
	 * Registering the same class again replaces the earlier generator.
	 */
	@SuppressWarnings("unchecked")
	public static <Y> void registerEditor(Class<Y> type, TypeEditorGenerator<? extends Y> gen) {
		generators.put(type, (TypeEditorGenerator<Y>) gen);
	}

	/**
	 * Rewrites the array in place with a new processor instance; a processor that cannot be
	 * created causes a RuntimeException.
	 */
	private static String[] modify(String[] fnames, Class<? extends SP.StringProcessor> processorClass) {
		if (processorClass != null) {
			try {
				SP.StringProcessor p = processorClass.newInstance();
				for (int i = 0; i < fnames.length; i++) {
					fnames[i] = p.modify(fnames[i]);
				}
				return fnames;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			return fnames;
		}
	}

	@SuppressWarnings("unchecked")
	public static <Y> TypeEditor<Y> getEditor(Class<Y> type, Y value, SP modifiers) {
		// Primitives are mapped to their boxes, so int.class uses the Integer generator.
		if (type.isPrimitive()) {
			type = (Class<Y>) Boxed.getBoxedType(type);
		}
		Class<?> t = type;
		TypeEditorGenerator<Y> gen = null;
		// Walk up the class hierarchy until a registered generator is found
		do {
			// Only superclasses are searched, not interfaces. For example, an enum class E has no
			// entry of its own, so the search moves to its superclass Enum and finds the enum
			// generator.
			gen = (TypeEditorGenerator<Y>) generators.get(t);
			if (gen != null) {
				break;
			} else {
				t = t.getSuperclass();
			}
		} while (t != null);
		if (gen == null) {
			throw new IllegalArgumentException(new StringBuilder().append("No editor defined for argument type: ").append(type).toString());
		}
		// Falling back to Enum or OwgEnum is expected, so no warning is printed for those.
		if (type != t && t != Enum.class && t != OwgEnum.class) {
			System.err.println(new StringBuilder().append("Warning: No editor for type ").append(type).append(". Trying to use editor for ").append(t).append(" instead.").toString());
		}
		// An enum constant with a body is an anonymous subclass whose isEnum() is false. The
		// assertion catches this, but only when assertions are enabled.
		assert t != Enum.class || type.isEnum() : new StringBuilder().append("Cannot create editor for ").append(type).append(" because it appears to be an anonymous enum class. Pass the declaring enum class instead.").toString();
		TypeEditor<Y> editor = gen.getEditor(type, value, modifiers);
		editor.setToolTipText(modifiers.getToolTipText());
		return editor;
	}

}
