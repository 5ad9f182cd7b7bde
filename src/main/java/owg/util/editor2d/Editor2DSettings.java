package owg.util.editor2d;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

import owg.util.data.property.Property;
import owg.util.editor2d.Editor2D.Pivot;

/**
 * The editor's own settings, kept in a text file of name=value lines in the working directory, so
 * they survive between sessions: the view, the snapping grid, the paint options and the pivot.
 * The Property fields can be shown and edited in the editor window.
 */
public class Editor2DSettings {
	/** Where the editor camera was when edit mode was last left. */
	public double cameraX = 0, cameraY = 0;
	/** Zoom of the editor view; 1 shows the game's own view size. */
	public double viewportScale = 1;
	/** Scale of the editor window. */
	public double windowScale = 1;
	
	/** Whether clicking with nothing selected places the chosen class. */
	public final Property<Boolean> createPaint = new Property<>(true);
	/** Whether clicking destroys the highlighted object. */
	public final Property<Boolean> destroyPaint = new Property<>(false);
	public final Property<Boolean> snapEnabled = new Property<>(false);
	public final Property<Boolean> snapVisible = new Property<>(true);
	/** Whether the mouse snaps to the grid when choosing the highlighted object. */
	public final Property<Boolean> snapSelect = new Property<>(false);
	/** Whether snapping rounds down to the grid line north-west of the point instead of to the nearest. */
	public final Property<Boolean> nwSnap = new Property<>(false);
	/** Whether snapped positions are rounded to whole numbers. */
	public final Property<Boolean> snapInteger = new Property<>(false);
	public final Property<Integer> snapWidth = new Property<>(16);
	public final Property<Integer> snapHeight = new Property<>(16);
	public final Property<Boolean> snapScaleEnabled = new Property<>(false);
	public final Property<Integer> snapScaleSize = new Property<>(1);
	public final Property<Pivot> pivot = new Property<>(Pivot.MEDIAN);
	
	/**
	 * The file save() writes to. It is set even when the file does not exist yet, so the first
	 * save creates it.
	 */
	private String path;
	
	/**
	 * Reads the settings from the file, or gives the defaults when it does not exist. Unknown or
	 * malformed values are reported and left at their defaults.
	 */
	public static Editor2DSettings open(String path) {
		Editor2DSettings s = new Editor2DSettings();
		s.path = path;
		File f = new File(path);
		if (!f.exists()) {
			return s;
		}
		Properties p = new Properties();
		try (Reader r = new FileReader(f)) {
			p.load(r);
		} catch (IOException e) {
			System.err.println("Warning: Could not read editor settings from " + f + ", using defaults");
			e.printStackTrace();
			return s;
		}
		// Each key must name a public field. getField throws for an unknown key, which is then
		// reported and skipped, so one bad line leaves the other settings applied.
		for (String key : p.stringPropertyNames()) {
			try {
				s.setValue(Editor2DSettings.class.getField(key), p.getProperty(key));
			} catch (Exception e) {
				System.err.println("Warning: Ignoring editor setting " + key + "=" + p.getProperty(key) + ": " + e);
			}
		}
		return s;
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void setValue(Field f, String text) throws ReflectiveOperationException {
		// Only double fields and Property fields are settings. A Property's value type is taken
		// from its current value, so it must not hold null.
		if (f.getType() == double.class) {
			f.setDouble(this, Double.parseDouble(text));
		} else if (f.getType() == Property.class) {
			Property prop = (Property)f.get(this);
			Class<?> type = prop.get().getClass();
			Object value;
			if (type.isEnum()) {
				value = Enum.valueOf((Class<Enum>)type, text);
			} else if (type == Boolean.class) {
				// parseBoolean gives false for any text but "true" (case ignored), so a misspelt
				// value becomes false rather than being reported.
				value = Boolean.parseBoolean(text);
			} else {
				// Other types, such as Integer, are built with their String constructor. Malformed
				// text makes it throw, and open() reports the setting and skips it.
				value = type.getConstructor(String.class).newInstance(text);
			}
			prop.set(value);
		} else {
			throw new IllegalArgumentException("not a setting");
		}
	}
	
	/**
	 * Writes the settings to the file they were opened from. The camera position is taken from
	 * the editor while it is in edit mode.
	 */
	public void save(Editor2D editor) {
		// Outside edit mode the camera belongs to the game, so the position from the last edit
		// session is kept.
		if (editor.isEditingEnabled()) {
			cameraX = editor.camera.pos.x();
			cameraY = editor.camera.pos.y();
		}
		Properties p = new Properties();
		for (Field f : Editor2DSettings.class.getFields()) {
			// getFields also returns public static fields. Only instance fields are settings.
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				Object v = f.get(this);
				// A Property is stored by its value, so the file holds e.g. snapWidth=16.
				p.setProperty(f.getName(), String.valueOf(v instanceof Property ? ((Property<?>)v).get() : v));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		File file = new File(path);
		// getParentFile is null for a bare file name, which goes in the working directory and
		// needs no folder.
		if (file.getParentFile() != null && !file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
			System.err.println("Warning: Could not create the folder for " + file);
			return;
		}
		try (Writer w = new FileWriter(file)) {
			p.store(w, "Editor2D settings");
		} catch (IOException e) {
			System.err.println("Warning: Could not save editor settings to " + file);
			e.printStackTrace();
		}
	}
}
