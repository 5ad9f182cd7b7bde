/*
 * Minigame whose init() loads content, starts MIDI music, publishes itself as the static me, and
 * creates the instance list, entities, pause handler and camera; step() and render() pass on to
 * the list. Entities reach shared state through me, so me and list must exist before any entity is
 * constructed, and dispose() clears both. The fun flag picks the sprite folder and extra sounds,
 * doubles music frequency, and turns on bouncing and fast motion. Lighting is rebuilt by
 * useProgram() from the positions of bogus and borgus.
 */
package mini.boring;

import audio.Audio;
import audio.midi.MidiMusicStream;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.minigame.MinigameBase;
import bogus.minigame.Pause;
import bogus.minigame.PauseManager;
import bogus.settings.Settings;
import bogus.userInput.Input;

import fenlanix.GoodLightingUtil;
import fenlanix.Fenlanix;

import java.awt.event.KeyEvent;
import java.util.Arrays;

import mini.breakout.Camera3D;
import mini.mail.BounceGroup;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.TreeInstanceList;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;
import owg.util.opengl.PrimitiveFactory;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;

import world.Global;

public class Boring implements MinigameBase {
	public static final int width = 864;
	public static final int height = 486;

	public static Boring me;

	/**
	 * Eye point: x 432 is half the width, and it sits 864 units back along negative z.
	 */
	V3D cam = new V3D(432, 364.5, -864);
	InstanceList list;
	ShaderProgram shader;
	ShaderProgram heightMapShader;
	Borgus borgus;
	Bogus bogus;
	HPRF map;
	Camera3D camera;
	Pause pause;
	final boolean fun;
	BounceGroup bounce;

	Boring(boolean fun) {
		// Two bounce members: index 0 is read by Bogus and index 1 by Borgus.
		bounce = new BounceGroup(2, -2.0, 0.5, 60);
		this.fun = fun;
	}

	@Override
	public void init() {
		Global.addContentSprites(TextureLib.loadDir(Global.contentRelative(fun ? "fun" : "boring"), Settings.settings.forcePOTS));
		if (fun)
			Global.addContentAudio(Arrays.asList(Audio.loadDir(Global.fileRelative("res/content/FUN/sounds"), 0)));
		map = PrimitiveFactory.genSquareTesselated(BogusCore.egl, 31, 16, 1, "Blanket Geometry");

		// MIDI support is registered only once; later inits find the "mid" key already present and
		// skip it.
		if (!Audio.musicTypes.containsKey("mid")) {
			MidiMusicStream.initialize(Global.fileRelative("res/A320U.sf2"), null);
			Audio.registerMusicType(MidiMusicStream.class, new String[] { "mid", "midi" });
		}

		// me and list are set before any entity is built, because every entity constructor reads
		// Boring.me.list.
		me = this;
		list = new TreeInstanceList();
		pause = new Pause(this, list);
		Audio.playMusic(0, 0, 1, new String[] { "haema866.mid" });
		if (fun)
			Audio.musicFrequency = 2;

		new Background();
		bogus = new Bogus();
		borgus = new Borgus();

		new BoringSign(new V2D(864 - 144, 206));
		new BoringSign(new V2D(512, 128));
		new BoringSign(new V2D(128, 176));
		new BoringSign(new V2D(288, 72));
		new BoringSign(new V2D(480, 256));

		BogusCore.egl.setCullFaceEnabled(true);
		BogusCore.egl.setDepthTestEnabled(true);

		// Must come after bogus and borgus are created, since useProgram reads their locations for
		// the cone lights.
		reloadShader();
		// Looks at (432, 364.5, 0) with -Y as up, using a 16:9 aspect, a π/4 field of view, and
		// near and far planes of 1 and 65536.
		camera = new Camera3D(list, cam, new V3D(width / 2.0, 364.5, 0), V3D.NEG_Y, BogusCore.panel, 16f / 9f, 0.7853982f, 1, 65536);
		camera.clearColor = fun ? ColorF.BOGUSBLUE : ColorF.LTGRAY;
	}

	private void reloadShader() {
		shader = Fenlanix.loadProgram(null, null, Global.fileRelative("res/shaders/goodLighting.frag"), new String[] { "MAX_LIGHTS 3" }, true);
		heightMapShader = Fenlanix.loadProgram(Global.fileRelative("res/shaders/displacer.vert"), null, Global.fileRelative("res/shaders/goodLighting.frag"), new String[] { "MAX_LIGHTS 3" }, true);
		useProgram(shader);
	}

	@Override
	public void step() {
		// Backspace reloads both shaders from disk while the game runs.
		if (Input.checkFrameKey(KeyEvent.VK_BACK_SPACE))
			reloadShader();

		if (fun && !this.isPaused())
			bounce.step();

		list.step();

	}

	/**
	 * Called by Background during list rendering. It sets depth state, resets projection and
	 * modelview to the fixed camera, and draws the displaced ground with the height-map shader. It
	 * then switches back to the lit shader, so entities rendered after it are drawn with normal
	 * lighting.
	 */
	public void back() {
		// GL_LEQUAL
		BogusCore.egl.setDepthFunc(515);
		BogusCore.egl.setDepthTestEnabled(true);
		BogusCore.egl.setDepthMask(true);

		BogusCore.egl.setCullFaceEnabled(true);

		BogusCore.egl.projectionMatrix().identity();
		BogusCore.egl.projectionMatrix().perspective(0.7853982f, 4 / 3f, 1, 65536);
		BogusCore.egl.modelviewMatrix().identity();
		BogusCore.egl.modelviewMatrix().lookAt(cam, new V3D(width / 2.0, 364.5, 0), V3D.NEG_Y);

		// Ground scale of 1280 units per side of the unit square.
		final float s = 64f * 20;

		useProgram(heightMapShader);
		heightMapShader.enableUniform1f("max_displacement", 128f);
		GoodLightingUtil.setMaterial_Good(heightMapShader, 48f, new ColorF(0x080808, false).getFloat(), ColorF.BLACK.getFloat()); // shiny!

		BogusCore.egl.enableTexture2D(0, TextureLib.tex("boringGround"), 0);
		// Unit 1 holds the height map, which the displacer shader reads with a maximum
		// displacement of 128.
		BogusCore.egl.enableTexture2D(1, TextureLib.tex("heightMap"), 0);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(width / 2.0, height - 16.0, 256);
		BogusCore.egl.modelviewMatrix().rotatef(1.5707964f, 1, 0, 0);
		// Placed at the bottom of the view (y 470, depth 256), turned π/2 about x to lie flat, and
		// mirrored on both plane axes by the negative scale.
		BogusCore.egl.modelviewMatrix().scalef(-s, -s, 1);
		map.render();
		BogusCore.egl.modelviewMatrix().pop();

		// Unit 1 is switched off so later draws do not keep sampling the height map.
		BogusCore.egl.disableTexture(1);

		useProgram(shader);
		GoodLightingUtil.setMaterial_Good(shader, 16f, new ColorF(0x181818, false).getFloat(), ColorF.BLACK.getFloat()); // shiny!
	}

	/**
	 * Binds the given program and sets three lights on it: light 0 is a dim gray directional light
	 * along (0, 1, 1), and lights 1 and 2 are cones placed 128 units above each figure (up is -Y).
	 * Each cone points from the top point (432, -486) toward its figure.
	 */
	private void useProgram(ShaderProgram shader) {
		BogusCore.egl.useProgram(shader);
		float[] lit = { 0, 1, 1, 0 };
		BogusCore.egl.modelviewMatrix().transform(lit);
		Calc.normalize(lit);
		final V3D top = new V3D(width / 2.0, -height, 0);
		GoodLightingUtil.setDirectionalLight(shader, 0, new V3D(0, 1, 1), ColorF.GRAY, .1f);
		// For Bogus at (160, 416) the cone direction has x -272 and y 902.
		GoodLightingUtil.setConeLight(shader, 1, bogus.location.asV3D().add(0, -128, 0), .0025f, .002f, 0, bogus.location.asV3D().sub(top), 0.7853982f, .2f, ColorF.WHITE, 0);
		GoodLightingUtil.setConeLight(shader, 2, borgus.location.asV3D().add(0, -128, 0), .0025f, .002f, 0, borgus.location.asV3D().sub(top), 0.7853982f, .2f, ColorF.WHITE, 0);
		GoodLightingUtil.setNumLights(shader, 3);
	}

	@Override
	public void render() {
		list.render();
	}

	@Override
	public void dispose(boolean isGLThread) {
		// Clearing me removes the static link that entities use, so init() must run again before
		// new entities are built.
		list = null;
		Audio.stopMusic(0);
		me = null;
	}

	@Override
	public CoreParams getCoreParams() {
		return new CoreParams(120, 30);
	}

	@Override
	public void completed() {}

	@Override
	public PauseManager getPauseManager() {
		return pause;
	}

	/**
	 * Draws a model with a gray shadow in three passes. First, with colour and depth writes off
	 * and culling swapped, the model is drawn offset by dz, writing stencil 1 wherever it lands.
	 * Second, with colour back on, it is drawn only where the stencil is 1, darkening the scene by
	 * reverse-multiply. Third, it is drawn normally with materials at its original offset. It
	 * leaves blending normal, stencil off and colour white.
	 */
	public static void drawShadowingModel(ObjModel model, float dz) {
		model.useMaterials = false;
		BogusCore.egl.setColor(ColorF.GRAY);
		BogusCore.egl.setBlendMode(BlendMode.REVERSE_MULTIPLY);
		BogusCore.egl.disableTexture();
		BogusCore.egl.modelviewMatrix().translatef(0, 0, dz);
		BogusCore.egl.setColorMask(false, false, false, false);
		BogusCore.egl.setDepthMask(false);

		BogusCore.egl.clearStencil(0);
		// GL_ALWAYS
		BogusCore.egl.setStencilFunc(519, 1, -1);
		// GL_KEEP, GL_REPLACE, GL_KEEP
		BogusCore.egl.setStencilOp(7680, 7681, 7680);
		BogusCore.egl.setStencilTestEnabled(true);
		BogusCore.egl.swapCullFace();
		model.render();
		BogusCore.egl.swapCullFace();

		BogusCore.egl.setColorMask(true, true, true, true);
		// GL_EQUAL
		BogusCore.egl.setStencilFunc(514, 1, -1);
		model.render();

		BogusCore.egl.setStencilTestEnabled(false);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		BogusCore.egl.setDepthMask(true);
		model.useMaterials = true;
		// Undoes the dz offset, so the caller's modelview is back where it started.
		BogusCore.egl.modelviewMatrix().translatef(0, 0, -dz);
		model.render();
		BogusCore.egl.setColor(ColorF.WHITE);
	}

}
