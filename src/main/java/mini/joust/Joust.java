/*
 * Sets up a 384 by 384 jousting minigame. init2 prepares the bird skins, background, lava, terrain
 * layers, a camera that draws into an offscreen framebuffer, the level editor, an xBR shader and a
 * blitter. When the editor reports that a map has started, the map's Platforms are stamped into
 * the terrain, its teleporters are gathered in y order, a Waves controller is created if any
 * teleporter exists, and score and lives are reset. Destroying the map state undoes those steps.
 * Other entities use this instance for wrapped collision tests, scoring and the playing flag.
 */
package mini.joust;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.CoreParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mini.owg.OwgMinigame;

import owg.util.Calc;
import owg.util.FixedDimensionSupplier;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ShaderLib;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.SpriteFontRenderer;

import world.Global;

public class Joust extends OwgMinigame implements Editor2D.EditorListener {
	public static final File FIRST_LEVEL = Global.contentRelative("levels/levelV2.dat");
	public final static int TER_DEPTH = 10;
	public final static float GRAVITY = 0.1f;
	private final static int START_LIVES = 8;
	private final static int EXTRA_LIFE_VALUE = 5000;
	public final static ColorF TEXT_COLOR = new ColorF(0xffe43d, false);

	public Camera2D camera;
	public Editor2D editor;

	public Background bg;

	public Lava lava;
	public Terrain ter;
	public PostTerrain pTer;
	public Blitter blitter;
	public Waves waves;
	public Death death;
	ShaderProgram shader;

	FramebufferObject fbo;
	/**
	 * points is the score and lives the remaining lives. ladder counts how many EXTRA_LIFE_VALUE
	 * steps have already paid out a life.
	 */
	int points, lives, ladder;

	public SpriteFontRenderer font = new SpriteFontRenderer("acornBeeb", (char) 33, ColorF.WHITE, 1f, 1.5f);
	public SpriteFontRenderer tinyFont = new SpriteFontRenderer("tomThumb", (char) 0, ColorF.WHITE, 1f, 1.25f);
	/**
	 * Holds null outside a running map. While a map runs it holds that map's teleporters in
	 * ascending y order.
	 */
	public ArrayList<Teleporter> teleportersSorted = null;

	@Override
	public void completed() {
	}

	@Override
	protected void dispose2(boolean isGLThread) {
		// Skin resources are released only when this is called on the GL thread. On any other
		// thread nothing is disposed here.
		if (isGLThread)
			for (Bird.Skin s : Bird.Skin.values())
				s.dispose();
	}

	@Override
	public int width() {
		return 384;
	}

	@Override
	public int height() {
		return 384;
	}

	@Override
	public CoreParams getCoreParams() {
		return new CoreParams(60, 60, 8);
	}

	@Override
	protected void init2() {
		for (Bird.Skin s : Bird.Skin.values())
			s.init();

		bg = new Background();
		lava = new Lava();
		ter = new Terrain();
		pTer = new PostTerrain();
		// The anonymous subclass binds fbo before every render, so the scene is drawn offscreen.
		// fbo is created later in init2, but before any frame is rendered.
		camera = new Camera2D(list, V2D.ZERO.clone(), new V2D(width(), height()), new FixedDimensionSupplier(width(),
		        height()), false) {
			@Override
			public void render() {
				BogusCore.egl.enableFramebuffer(fbo);
				super.render();
			}
		};
		camera.clearColor = ColorF.BOGUSBLUE;

		editor = new Editor2D(list, BogusCore.getCanvas(), Global.contentRelative("levels"), FIRST_LEVEL,
		        FIRST_LEVEL != null, Collections.singleton((Editor2D.EditorListener) this), Editor2D.STEP_NOT_PLACEABLE2D, null,
		        null, camera, FIRST_LEVEL == null, "mini.joust");
		editor.setDepth(-100);

		try {
			shader = ShaderLib.get(BogusCore.egl, Global.streamRelative("res/shaders/xBR.vert"),
			        Global.streamRelative("res/shaders/xBR.frag"));
		} catch (Exception e) {
			// A shader that fails to load aborts init2 with an unchecked exception.
			throw new RuntimeException(e);
		}
		fbo = new FramebufferObject(BogusCore.egl, width(), height(), false, true);

		blitter = new Blitter();
	}

	@Override
	public void step() {
		super.step();
	}

	@Override
	public void stateChanged(Editor2D editor, Editor2D.Flag s) {
		if (s == Editor2D.Flag.MAP_STARTED) {
			Audio.playMusic(0, 0, 0.75, "you_still_suck.ogg");
			camera.clearColor = ColorF.BLACK;
			// The whole terrain is cleared to 0 first, so nothing from a previous map survives
			// when the platform shapes are copied in.
			ter.fillRect((byte) 0, 0, 0, width(), height());
			for (Platform p : getAllIndividuals(Platform.class))
				ter.copyAlpha(p.texture, (int) p.imageIndex, (int) p.pos.x(), (int) p.pos.y());
			// update runs once, after every platform has been copied.
			ter.update();

			teleportersSorted = new ArrayList<Teleporter>();
			for (Teleporter tp : getAllIndividuals(Teleporter.class))
				teleportersSorted.add(tp);
			teleportersSorted.sort(new Comparator<Teleporter>() {
				@Override
				public int compare(Teleporter o1, Teleporter o2) {
					return Double.compare(o1.pos.y(), o2.pos.y());
				}
			});
			// Waves is created only when at least one teleporter exists. With none, waves stays
			// null and only a warning is printed.
			if (teleportersSorted.size() > 0)
				waves = new Waves();
			else
				System.err.println("Warning: No teleporters...");

			points = 0;
			ladder = 0;
			lives = START_LIVES;
		} else if (s == Editor2D.Flag.DESTROYING_CURRENT_MAP_STATE) {
			camera.clearColor = ColorF.BOGUSBLUE;
			teleportersSorted = null;
			if (waves != null) {
				waves.destroy();
				waves = null;
			}
			if (death != null) {
				death.destroy();
				death = null;
			}
		}
	}

	@Override
	public void render() {
		super.render();
	}

	public boolean collides(V2D posA, BBox boxA, V2D posB, BBox boxB) {
		// Calc.cyclic brings the horizontal offset into the range -width/2 to width/2, so boxes
		// near opposite edges can touch across the wrap. With width 384, A at x 380 and B at x 4
		// gives 8 rather than -376.
		double hdiff = Calc.cyclic(posB.p[0] - posA.p[0], -width() / 2, width() / 2);
		// H acts as a half-width. The vertical test asks whether the two spans from T to B
		// overlap, and touching edges count as a hit.
		if (Math.abs(hdiff) <= boxA.H + boxB.H && posA.p[1] + boxA.B >= posB.p[1] + boxB.T
		        && posA.p[1] + boxA.T <= posB.p[1] + boxB.B)
			return true;
		else
			return false;
	}

	public boolean isPlaying() {
		// A non-null death marks the end-of-game sequence, so play is over until the map state is
		// destroyed.
		return death == null;
	}

	public void addPts(int pts) {
		points += pts;
		// Lives are granted by crossing multiples of 5000. Going from 4900 to 5100 gives newLadder
		// 1, so one life is added. A single award that crosses two multiples adds two lives with
		// one sound.
		int newLadder = points / EXTRA_LIFE_VALUE;
		if (newLadder > ladder) {
			Audio.play("life", null, 1.0, null, 1.0);
			lives += newLadder - ladder;
			ladder = newLadder;
		}
	}
}
