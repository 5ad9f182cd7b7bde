/*
 * Runs the drum minigame: it holds the shared scene (camera, lighting shader, loaded models,
 * sprites, clips, font) and the main actors, and drives a phase state machine. initImpl publishes
 * the instance through the static me, sets up GL state and the camera, builds the Drummer, Bogus
 * and HUD, then enters START_PHASE. Each phase change goes through setGamePhase, which leaves the
 * old phase, tells the registered listeners and enters the new one. restart re-enters a stored
 * restart phase with the restart flag set. Scenery lives in a ModelCollection that setModels
 * replaces as a whole, while single ephemeral models can be added or removed in between.
 */
package mini.drum;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.Fenlanix;
import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import java.awt.Font;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import mini.breakout.Camera3D;

import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TTFFontRenderer;

import world.Global;

public class Drum extends HMinigame {
	public static final String THE_DRUMMER = "#FF541CThe Drummer##";
	public static final String DRUMMER = "#FF541CDrummer##";
	public static final String BOGUS = "#878787Bogus##";
	public static final String CHARLES_BOBUCK = "#CE2934Charles Bobuck##";
	public static final String BOBUCK = "#CE2934Bobuck##";
	
	public static final ColorF BLUE = new ColorF("#0C81FF");
	
	/**
	 * Static handle that other classes use to reach the running game. It is set at the start of
	 * initImpl and cleared in dispose, so it is null outside that window.
	 */
	public static Drum me;
	
	public Camera3D camera;
	
	public TTFFontRenderer font = new TTFFontRenderer(TTFFontRenderer.getFont("Dosis-Bold").deriveFont(Font.PLAIN, 36), 1.3f, ColorF.WHITE, true);
	
	public ShaderProgram light;
	
	@Override
	public void completed() {

	}
	
	public ObjModel
		sweat = ObjModel.get(BogusCore.egl, Global.contentRelative("sweat.obj"), null, null),
		roadModel = ObjModel.get(BogusCore.egl, Global.contentRelative("road.obj"), null, null),
		building = ObjModel.get(BogusCore.egl, Global.contentRelative("building.obj"), null, null),
		cone = ObjModel.get(BogusCore.egl, Global.contentRelative("cone.obj"), null, null),
		sign = ObjModel.get(BogusCore.egl, Global.contentRelative("roadwork.obj"), null, null),
		mine = ObjModel.get(BogusCore.egl, Global.contentRelative("banaan.obj"), null, null),
		explode = ObjModel.get(BogusCore.egl, Global.contentRelative("explosion.obj"), null, null),
		boblock = ObjModel.get(BogusCore.egl, Global.contentRelative("boblock.obj"), null, null),
		chevron = ObjModel.get(BogusCore.egl, Global.contentRelative("chevron.obj"), null, null);
	
	public static final Phase START_PHASE = Phase.INTRO;
	
	/**
	 * Null until the first setGamePhase call, which initImpl makes with START_PHASE.
	 */
	private Phase gamePhase = null;
	/**
	 * Stays null until setRestartPhase is called.
	 */
	private Phase restartPhase = null;
	
	public Drummer drummer;
	public Bogus bogus;
	public Bobuck bobuck;
	public HUD hud;
	public Road road;
	
	public int bobuckPieces = 0;
	public int messagesShown = 0;
	
	public BattleState current = new BattleState();
	public BattleState previous = new BattleState();
	
	public Sprite
		dialogBlue = new Sprite("dialogBlue"),
		dialogYellow = new Sprite("dialogYellow"),
		dialogBogus = new Sprite("dialogBogus"),
		dialogBobuck = new Sprite("dialogBobuck"),
		shimmer = new Sprite("shimmer"),
		shimmerAlt = new Sprite("shimmer2"),
		heal = new Sprite("heal");

	public ArrayList<Song> availableSongs = new ArrayList<>();
	
	/**
	 * Insertion-ordered, so listeners are told of changes in the order they were added; adding the
	 * same listener twice keeps one entry.
	 */
	private LinkedHashSet<PhaseListener> phaseListeners = new LinkedHashSet<>();
	
	public Clip message = Audio.getClip("message"), smallMessage = Audio.getClip("smallMessage");
	
	private ModelCollection models;
	/**
	 * Destroys any previous collection before wrapping the given list, so only one collection is
	 * alive at a time.
	 */
	public void setModels(ArrayList<ModelEntity> m) {
		destroyModels();
		models = new ModelCollection(m.toArray(new ModelEntity[0]));
	}
	/**
	 * Needs a collection from setModels first, because models is null before that and after
	 * destroyModels.
	 */
	public void addEphemeralModel(ModelEntity m) {
		models.addEphemeral(m);
	}
	public void removeEphemeralModel(ModelEntity m) {
		models.removeEphemeral(m);
	}
	public void destroyModels() {
		if (models != null) {
			models.destroy();
			models = null;
		}
	}
	
	/**
	 * Order matters: the old phase leaves, the listeners see the new phase, then the new phase
	 * enters with the old one as its predecessor. gamePhase is assigned last, so getGamePhase
	 * still returns the old phase during the listener calls and during enter.
	 */
	public void setGamePhase(Phase newPhase, boolean restart) {
		if (gamePhase != null)
			gamePhase.leave();
		
		notifyPhaseListeners(newPhase);
		newPhase.enter(gamePhase, restart);
		
		gamePhase = newPhase;
	}
	public void setGamePhase(Phase newPhase) {
		setGamePhase(newPhase, false);
	}
	public Phase getGamePhase() {
		return gamePhase;
	}
	public void setRestartPhase(Phase newRestartPhase) {
		restartPhase = newRestartPhase;
	}
	/**
	 * Re-enters the stored phase with restart set to true, calling leave and enter even when it is
	 * already the current phase.
	 */
	public void restart() {
		setGamePhase(restartPhase, true);
	}
	
	/**
	 * Listeners that return true are removed only after the loop, because removing them while
	 * iterating the set would throw ConcurrentModificationException.
	 */
	private void notifyPhaseListeners(Phase newPhase) {
		ArrayList<PhaseListener> remove = new ArrayList<>();
		for (PhaseListener p : phaseListeners)
			if (p.phaseChanged(newPhase))
				remove.add(p);
		
		for (PhaseListener p : remove)
			removePhaseListener(p);
	}
	
	public void addPhaseListener(PhaseListener p) {
		phaseListeners.add(p);
	}
	public void removePhaseListener(PhaseListener p) {
		phaseListeners.remove(p);
	}

	@Override
	public void initImpl() {
		// Published first so that entities built below can reach this game through Drum.me.
		me = this;
		
		MessageLook.updateSprites();
		font.forceInitialization(BogusCore.egl);
		
		message.setPosition(null, 0.6);
		smallMessage.setPosition(null, 0.6);
		
		camera = new Camera3D(list, 
				new V3D(432, 210, 80),
				new V3D(432, 239, 0), 
				V3D.NEG_Y.clone(), BogusCore.panel,
				16f / 9, (float) Math.PI / 4, 1, 65536);
		camera.clearColor = new ColorF("#84CEFF");
		
		// Culling and depth testing stay on for the 3D scene; Drummer.render turns culling off for
		// its flat overlays and back on afterwards.
		BogusCore.egl.swapCullFace();
		BogusCore.egl.setCullFaceEnabled(true);
		BogusCore.egl.setDepthFunc(515); // GL_LEQUAL
		BogusCore.egl.setDepthTestEnabled(true);
		light = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/badLighting.frag"));
		
		BogusCore.egl.setAlphaTestThreshold(1);
		// The lighting program becomes current and gets its sun direction, shininess and
		// brightness once, here.
		BogusCore.egl.useProgram(light);
		light.enableUniform3fv("sun", new float[]{0, 0, -1}, 0);
		light.enableUniform1f("shiny", -.4f);
		light.enableUniform1f("brightness", 0.7f);

		drummer = new Drummer(435, 243);
		bogus = new Bogus(429, 243);
		
		hud = new HUD(); 
		
		// Entered after all the setup above, so the first phase's enter runs with the camera,
		// lighting, actors and HUD already in place.
		setGamePhase(START_PHASE);
		
		System.out.println(BogusCore.egl.modelviewMatrix());
		System.out.println(BogusCore.egl.projectionMatrix());
	}

	@Override
	public void dispose(boolean gl) {

		// Drops the static handle before the base class disposes.
		MessageLook.clearSprites();
		me = null;
		
		super.dispose(gl);
	}

	@Override
	public int getFps() {
		return 60;
	}

	@Override
	public int getSps() {
		return 60;
	}

}
