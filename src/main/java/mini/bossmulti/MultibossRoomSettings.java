/*
 * Holds the editable settings of one multiboss room, grouped into editor tabs, and links them to
 * the running game. Once initialize runs, four cosmetic properties (tile hue, shadow angle and the
 * two shadow colours) feed the Multiboss instance through listeners, so editing them changes the
 * room live. The room type decides what start does to the Minimanager. A LEVEL room copies the
 * starting cones and health into it and begins a new game with a Jumping built from these
 * settings, while a SCENE room only hides it. Scripts are looked up under the content scripts
 * folder, and the Minimanager is exposed to them as mini.
 */
package mini.bossmulti;

import audio.Audio;

import fenlanix.entity.py.PythonNamespace;
import fenlanix.entity.py.PythonScriptUtils;
import fenlanix.entity.py.PythonSettings;

import java.io.File;

import org.python.core.Py;

import owg.util.data.property.Property;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.ParametricSettings;
import owg.util.editor2d.entity.SP;
import owg.util.opengl.ColorF;

import world.Global;

public class MultibossRoomSettings extends ParametricSettings implements PythonSettings {

	private static final transient String COSMETICS = "Cosmetics";
	private static final transient String CONES = "Cones";
	private static final transient String CONTROL = "Control";
	private static final transient String PREFERENCES = "Preferences";
	
	/**
	 * Music choices; each entry keeps a loop index and a volume that are handed to Audio.playMusic
	 * along with its file sequence.
	 */
	public enum Music {
		AMBIANCE(0, 1.0, "multiboss tapeambience.ogg"),
		EARLY(0, 1.0, "multiboss early loop.ogg"),
		ENEMY(1, 1.0, "multiboss enemy intro.ogg", "multiboss enemy loop.ogg"),
		BORGUS(1, 1.0, "borgus-multiboss-intro.ogg", "borgus-multiboss-loop.ogg"),
		EXPELLED(-1, .95, "borgus expelled.ogg"),
		NONE(0, 0) {
			@Override
			public void play(int fadeoutSteps) {
				Audio.stopMusic(fadeoutSteps);
			}
		};
		
		private final int loopIndex;
		private final double volume;
		private final String[] sequence;
		
		Music(int loopIndex, double volume, String... sequence) {
			this.loopIndex = loopIndex;
			this.volume = volume;
			this.sequence = sequence;
		}
		
		/**
		 * Skips the call when this sequence is already playing, so picking the same track again
		 * does not restart it; NONE replaces this with stopping music over the given fade.
		 */
		public void play(int fadeoutSteps) {
			if (!Audio.isMusicPlaying(sequence))
				Audio.playMusic(loopIndex, fadeoutSteps, volume, sequence);
		}
		
	}
	
	public enum RoomType {
		LEVEL {
			@Override
			public void start(Multiboss m, InstanceList list, MultibossRoomSettings s) {
				Minimanager mini = m.getIndividual(Minimanager.class);
				mini.setVisible(true);
				// Cones and hearts are set before startNewGame, so the new game begins with the
				// room's starting values.
				mini.cones = s.startingCones.get().shortValue();
				mini.hearts = s.startingHealth.get().byteValue();
				mini.startNewGame(new Jumping(s));
			}
		},
		SCENE {
			@Override
			public void start(Multiboss m, InstanceList list, MultibossRoomSettings s) {
				m.getIndividual(Minimanager.class).setVisible(false);
			}
		};
		
		/**
		 * Does nothing by default; both constants override it.
		 */
		public void start(Multiboss m, InstanceList list, MultibossRoomSettings s) {}
	}
	
	@Tab(COSMETICS)
	public final Property<ColorF> backgroundColor = new Property<>(new ColorF("#4087A3"));

	@Tab(COSMETICS)
	public final Property<ColorF> backgroundBottomColor = new Property<>(new ColorF("#4087A3"));
	
	@Tab(COSMETICS)
	final Property<ColorF> shadowColor = new Property<>(new ColorF("#7F7F00"));

	@Tab(COSMETICS)
	final Property<ColorF> shadowBottomColor = new Property<>(ColorF.WHITE);

	@Tab(COSMETICS)
	final Property<Float> shadowAngle = new Property<>(1.5707964f);
	
	@Tab(COSMETICS)
	final Property<Float> tilesHue = new Property<>(0f);

	@Tab(COSMETICS)
	final Property<Music> music = new Property<>(Music.AMBIANCE);
	
	@Tab(COSMETICS)
	final Property<Boolean> showHealth = new Property<>(true);
	
	// CONES
	
	@SP.ToolTip("s=STAND, j=JUMP_SHORT, t=JUMP_TALL, a=JUMP_ANY, d=DUCK")
	@Tab(CONES)
	final Property<String> level = new Property<>("");

	@Tab(CONES)
	final Property<Integer> levelSpeed = new Property<>(2);
	
	@Tab(CONES)
	final Property<Double> levelSpacing = new Property<>(6d);
	
	@Tab(CONES)
	public final Property<Boolean> levelActive = new Property<>(true);
	
	@Tab(CONTROL)
	final Property<RoomType> roomType = new Property<>(RoomType.class, RoomType.LEVEL);

	@Tab(CONTROL)
	final Property<Short> startingCones = new Property<>((short) 0);
	
	@Tab(CONTROL)
	final Property<Byte> startingHealth = new Property<>((byte) 8);
	
	@Tab(CONTROL)
	public final Property<Byte> prizesToWin = new Property<>((byte) 1);
	
	@Tab(CONTROL)
	final Property<String> nextLevel = new Property<>("");
	
	@Tab(PREFERENCES)
	final Property<Boolean> showBoundariesInEditMode = new Property<>(true);

	/**
	 * Kept from initialize so getEditor can return it; null until initialize has run.
	 */
	private transient Editor2D editor;
	
	@Override
	public void initialize(Editor2D editor) {
		super.initialize(editor);
		
		this.editor = editor;
		
		// Each listener writes the property's new value into the matching Multiboss field, so
		// these four settings shape the running room rather than only being stored.
		final Multiboss m = Multiboss.instance(Multiboss.class);
		addWeakListenerAndDispatch(tilesHue, (property, oldValue, newValue) -> m.hue = newValue);
		addWeakListenerAndDispatch(shadowAngle, (property, oldValue, newValue) -> m.shadowAngle = newValue);
		addWeakListenerAndDispatch(shadowColor, (property, oldValue, newValue) -> m.shadowTop = newValue);
		addWeakListenerAndDispatch(shadowBottomColor, (property, oldValue, newValue) -> m.shadowBottom = newValue);
	}

	@Override
	public File getScriptDirectory() {
		return Global.contentRelative("scripts/");
	}
	
	@Override
	public void configureNamespace(PythonNamespace namespace) {
		// The default namespace setup runs first, then the Minimanager, wrapped for Python, and a
		// SimpleNamespace type are added for scripts.
		PythonSettings.super.configureNamespace(namespace);
		namespace.set("mini", Py.java2py(Multiboss.instance().getIndividual(Minimanager.class)));
		namespace.set("SimpleNamespace", PythonScriptUtils.makeSimpleNamespaceType("SimpleNamespace"));
	}

	@Override
	public Editor2D getEditor() {
		return editor;
	}

}
