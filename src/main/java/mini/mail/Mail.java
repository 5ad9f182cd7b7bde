/*
 * Runs a mail-sorting minigame: loading builds the models, fonts and text-offset effects, and
 * initImpl fills a queue of 50 boxes and sets up the camera and depth state. The queue holds 20
 * bogus boxes, one medal box and ordinary boxes, with the last slot always bogus. gameStart later
 * backs a truck in, and once it stops it shatters the spillage and, 60 steps on, creates the
 * Punch. Lambdas and anonymous subclasses reach the live game through the static me, which
 * initImpl sets and dispose clears.
 */
package mini.mail;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;

import java.awt.Font;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import mini.breakout.Camera3D;
import mini.drum.ModelEntity;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TTFFontRenderer;

import world.Global;

public class Mail extends HMinigame {

	/**
	 * Valid only between initImpl and dispose; wiggle and the medal box read it, so using them
	 * outside that span would dereference null.
	 */
	public static Mail me;

	// MODELS
	public final ObjModel [] boxes;
	public final ObjModel boxingGlove;
	public final ObjModel star;
	public final ObjModel dassdogg;
	public final ObjModel medal;
	public final ObjModel juice;

	public final TTFFontRenderer labelFont;
	public final TTFFontRenderer bebas;

	public final GLFont.OffsetProducer shake;
	public final GLFont.OffsetProducer wiggle;
	/**
	 * Phase counter that step advances through 0..59 while unpaused, driving the wiggle text
	 * effect.
	 */
	public float sine;

	/**
	 * π/30, so sine's 60-step cycle maps to exactly one full period of 2π.
	 */
	private final float mult;

	{
		boxes = new ObjModel[] { ObjModel.get(BogusCore.egl, Global.contentRelative("box.obj"), null, null),
				ObjModel.get(BogusCore.egl, Global.contentRelative("box2.obj"), null, null),
				ObjModel.get(BogusCore.egl, Global.contentRelative("box3.obj"), null, null),
				ObjModel.get(BogusCore.egl, Global.contentRelative("boxOpened.obj"), null, null), };
		boxingGlove = ObjModel.get(BogusCore.egl, Global.contentRelative("boxingGlove.obj"), null, null);
		star = ObjModel.get(BogusCore.egl, Global.contentRelative("star.obj"), null, null);
		dassdogg = ObjModel.get(BogusCore.egl, Global.contentRelative("dassdogg.obj"), null, null);
		medal = ObjModel.get(BogusCore.egl, Global.contentRelative("medal.obj"), null, null);
		juice = ObjModel.get(BogusCore.egl, Global.contentRelative("juice.obj"), null, null);

		Audio.getClip("bogusBoxOpen").setPosition(null, 0.65);
		Audio.getClip("medalBoxOpen").setPosition(null, 0.8);

		labelFont = new TTFFontRenderer(TTFFontRenderer.getFont("comic").deriveFont(Font.PLAIN, 24), 1.3f, ColorF.BLACK, true);
		bebas = new TTFFontRenderer(TTFFontRenderer.getFont("ARMY RUST").deriveFont(Font.PLAIN, 48), 1.6f, ColorF.BLACK, true);

		labelFont.forceInitialization(BogusCore.egl);
		bebas.forceInitialization(BogusCore.egl);

		// Gives each character a fresh random offset on every call, so text jitters independently
		// per glyph.
		shake = (line, lineNo, charPos) -> new V3F(
				(float) Calc.rangedRandom(.5),
				(float) Calc.rangedRandom(.5),
				(float) Calc.rangedRandom(.5));

		// Vertical offset of up to 3 units. Example: lineNo 0, charPos 5, sine 0 gives
		// (0+30+0)·π/30 = π, a sine near 0; neighbouring characters sit 6 phase steps (π/5) apart,
		// forming a travelling wave.
		wiggle = (line, lineNo, charPos) -> new V3F(0f, Calc.fastSin((lineNo * 13 + charPos * 6 + me.sine) * me.mult) * 3,
				0);

		sine = 0;
		mult = (float) (Math.PI / 30);
	}

	public void completed() {
	}

	// GAME

	public static final int BOGUS_PACKAGES = 20;

	/**
	 * Compared for exact equality with BOGUS_PACKAGES, so overshooting 20 would never count as all
	 * found.
	 */
	public int foundPackages;

	public Camera3D cam;

	public ArrayList<Box> boxList;
	public Queue<Box> boxQueue;
	public Getaway getaway;
	public Punch punch;
	public Spillage spillage;

	public boolean gotMedal;

	public boolean foundAllPackages() {
		if (foundPackages == BOGUS_PACKAGES)
			return true;
		return false;
	}

	public Mail() {
		foundPackages = 0;
		boxList = new ArrayList<>();
		boxQueue = new LinkedList<>();

		gotMedal = false;
	}

	@Override
	public void initImpl() {
		// Must come first: the medal box's open() and the wiggle effect read me.
		me = this;

		new Intro();

		final int QUEUE_SIZE = 50;

		ArrayList<Integer> bogusPositions = new ArrayList<>();
		// Reserves the final slot so the queue always ends on a bogus box, and keeps random picks
		// off it.
		bogusPositions.add(QUEUE_SIZE - 1);

		for (int i = 0; i < BOGUS_PACKAGES; i++) {
			int addAt = -1;
			// Retries until an unused slot is drawn, so the 20 picks are distinct; with slot 49
			// already taken, 21 distinct positions result.
			while (addAt == -1 || bogusPositions.contains(addAt))
				addAt = (int) Calc.random(QUEUE_SIZE - 2);

			bogusPositions.add(addAt);
		}

		// The last random slot holds the medal box instead of a bogus one
		int addMedal = bogusPositions.remove(bogusPositions.size() - 1);

		for (int i = 0; i < QUEUE_SIZE; i++) {
			if (bogusPositions.contains(i))
				boxQueue.add(new BogusBox());
			else if (addMedal == i) {
				// Opening this box sets gotMedal, plays its sound and shows the medal model
				// instead of the default contents.
				boxQueue.add(new Box("Ms. Peanut", "420 Medallion Ln.\n" + "(Insured: contains\n"
						+ "one (1) medal.)") {
					@Override
					public ObjModel open() {
						me.gotMedal = true;
						Sound.playPitched("medalBoxOpen");
						return medal;
					}
				});
			} else
				boxQueue.add(new Box());
		}

		// Both collections hold the same Box objects, so a box taken from the queue remains
		// reachable in boxList.
		boxList.addAll(boxQueue);

		cam = new Camera3D(list, new V3D(0, 0, 5), new V3D(0, -20, 5), V3D.Z.clone(), BogusCore.panel,
				16.0f / 9.0f, (float) (Math.PI / 4), 1, 65536);
		cam.clearColor = ColorF.BOGUSBLUE;

		BogusCore.egl.setDepthTestEnabled(true);
		BogusCore.egl.setCullFaceEnabled(true);
	}

	@Override
	public void dispose(boolean isGLThread) {
		// Punch exists only once the truck has stopped and its 60-step delay has run out, so it
		// may still be null here.
		if (punch != null)
			punch.destroy();
		me = null;
		super.dispose(isGLThread);
	}

	public void gameStart() {
		spillage = new Spillage();

		// Spawn truck
		getaway = new Getaway(new V3D(25, -47, -8)) {
			private boolean setup = false;
			private int punchIn = -1;

			@Override
			public void step() {
				super.step();

				// Runs once, when the truck's y has climbed from its spawn at -47 to at least -40.
				if (!setup && pos.y() >= -40.0) {
					setup = true;

					spd.set(0, 0, 0);
					engineOn = false;
					me.spillage.shatter();

					// Starts a 60-step countdown; the Punch is created on the step where it
					// reaches zero.
					punchIn = 60;
				}

				if (punchIn > 0) {
					if (--punchIn == 0)
						me.punch = new Punch();
				}
			}
		};
		// Sets the positive y velocity that carries the truck toward the stopping threshold in
		// step().
		getaway.spd.set(-0.16, 0.16, 0.00);
		getaway.setScale(new V3F(4, 4, 4));
		getaway.setAngle(new V3F(0, 0, 2.4f));

		ModelEntity m = new ModelEntity("usps.obj", HMinigame.me.getList(), new V3D(-30, -47, -18));
		m.setScale(new V3F(9, -9, 9));
		m.setAngle(new V3F(0.07079995f, 0, 2));

		m = new ModelEntity("scene.obj", HMinigame.me.getList(), new V3D(0, -80, -18));
		m.setCullBackface(false);
		m.setScale(new V3F(70, 50, 50));
		m.setAngle(new V3F(-0.0292000771f, 0, 3.14f));

		Sound.play("truckBackup");
	}

	@Override
	public void step() {
		if (!isPaused())
			sine = (sine + 1) % 60;
		super.step();
	}

	@Override
	public int getFps() {
		return 60;
	}

	@Override
	public int getSps() {
		return 30;
	}
}
