/*
 * Runs the drum-lesson scene: init2 loads one DrummerClip per sequence folder and the scaled
 * textures, builds a camera, furniture, a shadow-drawing entity, a desk fan and a screen-space HUD
 * entity, then adds the Drummer and Bogus and starts the background music. The shadow entity's
 * render also does per-frame upkeep while unpaused: it eases the camera toward the targets set by
 * setCamera and advances the queued MutingClip fades. step() adds up the wall-clock time spent
 * unpaused. Other classes reach the running instance through Asmr.instance, for example getClip,
 * Caption and the shared caption framebuffer.
 */
package mini.asmr;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.GoodLightingUtil;
import fenlanix.Fenlanix;

import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import mini.asmr.entities.Bogus;
import mini.asmr.entities.Drummer;
import mini.breakout.Camera3D;
import mini.collage.Collage;
import mini.collage.ScaledTex;
import mini.drum.ModelEntity;
import mini.owg.MinEntity;
import mini.owg.OwgMinigame;
import mini.pet.Pet;

import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TTFFontRenderer;

import world.Global;

public class Asmr extends OwgMinigame implements UnpausedMillisTracker {

	/**
	 * Field initializers run before this body, so font already exists here; it is forced to
	 * initialise against the shared GL context while the scene is constructed.
	 */
	public Asmr() {
		font.forceInitialization(BogusCore.egl);
	}

	/**
	 * Camera presets that callers pass to setCamera, one pair for a close-up and one for the
	 * normal view.
	 */
	public static final V3D POS_CLOSEUP = new V3D(0, 1, 3), POS_NORMAL = new V3D(0, 3.75, 3);
	public static final V3D LOOKAT_CLOSEUP = new V3D(0, 0, 3), LOOKAT_NORMAL = new V3D(0, 0, 2.4);

	/**
	 * campos and lookat are the very objects handed to Camera3D in init2, so they are changed in
	 * place to move the camera; the two target copies are what setCamera writes.
	 */
	private final V3D camposTarget = POS_NORMAL.clone(), campos = POS_NORMAL.clone(), lookatTarget = LOOKAT_NORMAL
			.clone(), lookat = LOOKAT_NORMAL.clone();

	/**
	 * Values are copied, not referenced, so callers may reuse their vectors; the camera only
	 * glides toward the new targets over the following unpaused frames.
	 */
	public void setCamera(V3D target, V3D lookat) {
		camposTarget.set(target);
		lookatTarget.set(lookat);
	}

	public Camera3D camera;

	/**
	 * Entities that the shadow entity draws a second time, flattened and in a solid colour.
	 */
	public final LinkedList<EntityBase> shadowed = new LinkedList<EntityBase>();
	/**
	 * Drawn in insertion order by the HUD entity, in an 864×486 screen space with the origin at
	 * the top left.
	 */
	public final LinkedList<HUDable> components = new LinkedList<HUDable>();

	/**
	 * Shared 1024×256 target that each new Caption redraws its text into; it is freed in dispose2
	 * only on the GL thread.
	 */
	FramebufferObject caption = new FramebufferObject(BogusCore.egl, 1024, 256, true, false);

	public TTFFontRenderer font = new TTFFontRenderer(TTFFontRenderer.getFont("Dosis-Bold")
			.deriveFont(Font.PLAIN, 28), 1.3f, ColorF.WHITE, true);
	public static final ColorF YELLOW = new ColorF("#EFEF83");
	public static final ColorF PURPLE = new ColorF("#FF7A2C");

	/**
	 * Static flag that is true only while the shadow entity renders the shadowed list; the fan
	 * reads it to draw just its swinging face into the shadow.
	 */
	private static boolean SHADOW_PASS = false;

	/**
	 * Fades in progress; each unpaused frame replaces the list with a new one holding the fades
	 * still running.
	 */
	private ArrayList<MutingClip> muting = new ArrayList<>();

	/**
	 * Lowers a clip's gain in equal steps of gain/MUTE_LENGTH, then stops it. For example, a start
	 * gain of 1.0 gives muteBy 0.1, so the clip stops on roughly the tenth call.
	 */
	private class MutingClip {
		private static final byte MUTE_LENGTH = 10;
		private final Clip target;
		private float gain;
		private final float muteBy;

		private MutingClip(Clip clip, float gain) {
			target = clip;
			this.gain = gain;
			muteBy = gain / MUTE_LENGTH;
		}

		/**
		 * Returns false once the fade is done or cancelled. A clip listed in abortedMutes is
		 * dropped without stop(), so it keeps playing at the gain it had reached.
		 */
		boolean step() {
			if (abortedMutes.contains(target))
				return false;
			if (gain > muteBy)
				target.setPosition(null, gain -= muteBy);
			else {
				target.stop();
				return false;
			}
			return true;
		}
	}

	/**
	 * Muting the same clip twice queues two independent fades; the first step runs on the next
	 * unpaused frame.
	 */
	void mute(Clip clip, float gain) {
		muting.add(new MutingClip(clip, gain));
	}

	/**
	 * Clips whose fades should be cancelled; every fade checks this on the next unpaused pass,
	 * then it is cleared, so an entry counts for one frame only (entries pile up while paused).
	 */
	final LinkedHashSet<Clip> abortedMutes = new LinkedHashSet<>();

	/**
	 * Maps mouth-track tokens to the row index of the table below; for example "th" maps to 5 and
	 * "m" maps to 6.
	 */
	private final HashMap<String, Byte> mouths = new LinkedHashMap<>();

	{
		String[][] m = { { "a", "ah", "i" }, { "e", "eh", "uh", "g" }, { "u", "w", "ur", "q", "c", "k", "r", "x", "y" },
				{ "o", "oh", "h" }, { "f", "v" }, { "l", "n", "d", "t", "th" }, { "m", "b", "p" },
				{ "s", "z", "j", "sh", "ch" } };
		for (byte b = 0; b < m.length; b++)
			for (String s : m[b])
				mouths.put(s, b);
	}

	private final HashMap<String, ScaledTex> scaledTex = new HashMap<>();

	public ScaledTex getScaledTex(String scaledTexName) {
		return scaledTex.get(scaledTexName);
	}

	@Override
	protected void init2() {
		// Each subfolder of sequences/ becomes a DrummerClip keyed by the folder's name; the first
		// listener does nothing.
		Pet.directory(Global.contentRelative("sequences/"), listener -> {}, (dir, index) -> {
			assert dir.isDirectory();
			String name = dir.getName();
			// A clip.ogg is renamed on disk to <folder>.ogg before the clip is read; the result of
			// renameTo is ignored.
			File clipFile = new File(dir, "clip.ogg");
			if (clipFile.exists())
				clipFile.renameTo(new File(dir, name + ".ogg"));
			// Any .txt file except properties.txt counts as the mouth track; if there are several,
			// the last one listed wins, and listFiles gives no fixed order. A missing track only
			// prints a warning and passes null on.
			File mouth = null;
			for (File f : dir.listFiles()) {
				String fileName = f.getName();
				if (fileName.endsWith(".txt") && !fileName.equals("properties.txt"))
					mouth = f;
			}
			if (mouth == null)
				System.err.println(" Warning! No mouth track for " + name + "!");
			clips.put(name, DrummerClip.read(this, new File(dir, "properties.txt"), dir, mouth, name));
		});

		Collage.loadScaledTexturesDir(Global.contentRelative("scaled/"), scaledTex::put, Collage.NAME_ONLY,
				Collage.NEAREST_NEIGHBOR_IF_NAME_BEGINS_PIXEL, true);

		// Aspect ratio 16:9, a π/3 field of view, a near plane at 1 and a far plane at 65536.
		camera = new Camera3D(list, campos, lookat, V3D.Z.clone(), BogusCore.panel, 1.7777778f, (float) (Math.PI / 3),
				1.f, 65536f);
		ModelEntity furniture = new ModelEntity("home.obj", list, new V3D(0, 0, 0));
		furniture.setDepth(501);

		try {
			// Besides drawing shadows, this entity's render holds the camera easing and fade
			// upkeep, which is skipped while paused so both freeze.
			new MinEntity(new V2D()) { // draw shadows of entities in shadowed
				private final ShaderProgram shadow = Fenlanix.loadProgram(null,
						Global.fileRelative("/res/shaders/solid.frag"));
				private final ShaderProgram light = GoodLightingUtil.load("gouraudLighting.vert", 1, true);
				private final ColorF shadowColor = new ColorF("#218CD3");

				@Override
				public void step() {}

				@Override
				public void render() {
					if (!isPaused()) {
						campos.set(Calc.approachDiv(campos, camposTarget, 6));
						lookat.set(Calc.approachDiv(lookat, lookatTarget, 6));
						// A fresh list is built so that finished fades are dropped without
						// removing items from the list while iterating over it.
						ArrayList<MutingClip> working = new ArrayList<>();
						for (MutingClip m : muting)
							if (m.step())
								working.add(m);
						muting = working;
						abortedMutes.clear();
					}

					// Shadow setup: the model is lifted 0.02 on z, enlarged by 1% in x and y,
					// flattened to zero depth and turned slightly about z, then drawn in one
					// colour with the depth test off.
					BogusCore.egl.setDepthTestEnabled(false);
					BogusCore.egl.useProgram(shadow);
					shadow.enableUniform4fv("solid", shadowColor.getFloat(), 0);
					MatrixStack modelview = BogusCore.egl.modelviewMatrix();
					modelview.push();
					modelview.translatef(0, 0, 0.02f);
					modelview.scalef(1.01f, 1.01f, 0);
					modelview.rotatef(0.025f, 0, 0, 1);
					SHADOW_PASS = true;
					for (EntityBase m : shadowed)
						m.render();
					SHADOW_PASS = false;

					modelview.pop();
					// Restores the lighting program and the depth test for whatever renders after
					// this entity.
					BogusCore.egl.useProgram(light);
					light(light);
					BogusCore.egl.setDepthTestEnabled(true);
				}
			}.setDepth(500);
			// The fan draws its base and face with face culling off, then turns it back on after
			// the blades.
			shadowed.add(new MinEntity(new V2D()) { // desk fan with swinging head and spinning blades
				private final ShaderProgram light = Fenlanix.loadProgram(
						Global.fileRelative("res/shaders/gouraudLighting.vert"), new String[] { "MAX_LIGHTS 1" },
						Global.fileRelative("res/shaders/alphaTest.frag"), null, true);

				private final ObjModel base = ObjModel.get(BogusCore.egl, Global.contentRelative("fanbase.obj"), null,
						null), face = ObjModel.get(BogusCore.egl, Global.contentRelative("fanface.obj"), null, null),
						blades = ObjModel.get(BogusCore.egl, Global.contentRelative("fanblades.obj"), null, null);
				private int angle = 0;

				@Override
				public void step() {}

				@Override
				public void render() {
					MatrixStack modelview = BogusCore.egl.modelviewMatrix();
					modelview.push();
					modelview.translatef(4.25947f, -6.94433f, 1.22906f);
					float scale = 0.4f;
					modelview.scalef(scale, scale, scale);
					if (!SHADOW_PASS) {
						BogusCore.egl.setCullFaceEnabled(false);
						base.render();
					}
					// The head swings by sin(angle·π/512). angle cycles through 0 to 1023, so one
					// full swing takes 1024 frames; at angle 256 the swing is at its peak,
					// sin(π/2) = 1.
					modelview.rotatef(Calc.fastSin((float) angle / 512f * (float) Math.PI), 0, 0, 1);
					if (!SHADOW_PASS) {
						// angle only advances in the normal pass, so the shadow pass does not
						// speed up the swing.
						if (!isPaused())
							angle = (angle + 1) % 1024;
						// The previous program is saved and restored so that the base and blades
						// render with whatever program the caller had made current.
						ShaderProgram previousProgram = BogusCore.egl.getCurrentProgram();
						BogusCore.egl.useProgram(light);
						light(light);
						light.enableUniform1f("threshold", 0.1f);
						face.render();
						BogusCore.egl.useProgram(previousProgram);
						modelview.translatef(0, .97481f, 2.82065f);
						// The blades turn about y by a quarter turn (π/2) per unit of fourstage.
						modelview.rotatef(fourstage * (float) Math.PI / 2f, 0, 1, 0);
						blades.render();
						BogusCore.egl.setCullFaceEnabled(true);
					} else
						face.render();
					modelview.pop();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// HUD pass: it saves the attributes and both matrices, sets up a top-left-origin 864×486
		// ortho projection, draws the components with the default program, then restores
		// everything.
		new MinEntity(new V2D()) {
			@Override
			public void step() {}

			@Override
			public void render() {
				BogusCore.egl.pushAttribs(-6L);
				BogusCore.egl.modelviewMatrix().push();
				BogusCore.egl.projectionMatrix().push();
				BogusCore.egl.resetAttribs(-6L);

				BogusCore.egl.modelviewMatrix().identity();
				BogusCore.egl.projectionMatrix().identity();
				BogusCore.egl.projectionMatrix().ortho(0.0F, 864.0F, 486.0F, 0.0F, -1.0F, 1.0F);
				ShaderProgram previousProgram = BogusCore.egl.getCurrentProgram();
				BogusCore.egl.useDefaultProgram();
				for (HUDable h : components)
					h.HUDrender();
				BogusCore.egl.useProgram(previousProgram);

				BogusCore.egl.popAttribs();
				BogusCore.egl.projectionMatrix().pop();
				BogusCore.egl.modelviewMatrix().pop();
			}
		}.setDepth(-500);

		// The Drummer is both shadowed and drawn as a HUD component.
		Drummer d = new Drummer(new V2D(0, -4), list);
		shadowed.add(d);
		components.add(d);

		// The mouse listener added here is removed again in dispose2.
		bogus = new Bogus(d);
		shadowed.add(bogus);
		BogusCore.getCanvas().addMouseListener(bogus);

		shadowed.add(new ModelEntity("furniture.obj", list, new V3D(0, 0, 0)));

		BogusCore.egl.swapCullFace();
		BogusCore.egl.setCullFaceEnabled(true);
		BogusCore.egl.setDepthFunc(515); // GL_LEQUAL
		BogusCore.egl.setDepthTestEnabled(true);

		Audio.playMusic(0, 0, 1, "desk fan.ogg");
	}

	/**
	 * Uniforms belong to each program, so both the shadow entity and the fan call this after
	 * making their own lighting program current: one directional light along (0,-1,-1),
	 * normalised.
	 */
	private static void light(ShaderProgram light) {
		GoodLightingUtil.setNumLights(light, 1);
		GoodLightingUtil.setDirectionalLight(light, 0, new V3D(0, -1, -1).normalize(), LIGHT_COLOR, 1f);
		GoodLightingUtil.setMaterial_Good(light, 1000f, new float[] { 1, 1, 1 }, new float[] { 0, 0, 0 });
	}

	private static final ColorF LIGHT_COLOR = new ColorF("#A7BCCC");
	/**
	 * Mouth index used for tokens not found in mouths, the same shape as "a".
	 */
	private static final byte ZERO = 0;
	private Bogus bogus;

	@Override
	public void dispose2(boolean isGLThread) {
		BogusCore.getCanvas().removeMouseListener(bogus);
		DrummerClip.dispose();
		if (isGLThread)
			caption.dispose(BogusCore.egl);
	}

	/**
	 * Set to null while paused, so the first unpaused step after a pause adds nothing. For
	 * example, steps at 1000 and 1016 add 16; after a pause, a step at 5000 only records the time
	 * and one at 5016 adds 16.
	 */
	private Long previousUnpaused;
	private long unpausedMs = 0;

	@Override
	public void step() {
		long time = System.currentTimeMillis();
		if (isPaused())
			previousUnpaused = null;
		else {
			if (previousUnpaused != null)
				unpausedMs += time - previousUnpaused;
			previousUnpaused = time;
		}
		super.step();
	}

	@Override
	public void completed() {}

	Pair<Long, Byte> getMouthPair(long time, String mouth) {
		return new Pair<Long, Byte>(time, mouths.getOrDefault(mouth, ZERO));
	}

	private final HashMap<String, DrummerClip> clips = new LinkedHashMap<>();

	@Override
	public long getUnpausedMillis() {
		return unpausedMs;
	}

	/**
	 * Looks the clip up in the running instance; returns null for an unknown name.
	 */
	public static DrummerClip getClip(String name) {
		return ((Asmr) instance(Asmr.class)).clips.get(name);
	}

}
