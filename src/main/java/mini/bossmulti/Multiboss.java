/*
 * Runs a boss minigame on top of a 2D level editor. The constructor allocates two offscreen
 * single-channel textures, fonts, models, quadtree sets and sound clips. init2 loads shaders,
 * builds an interpolating camera and several permanent render-hook entities, and creates the
 * Editor2D that loads and runs levels. Each step advances the depth-ordered instance list unless
 * frozen or paused, and render blends the previous and current camera state by interp. In level
 * rooms, footprints queued by entities are added into the prints texture, then multiplied over the
 * screen together with a surfaces texture; editor state flags clear the spatial sets and start
 * scripts, room type and music.
 */
package mini.bossmulti;

import static bogus.core.BogusCore.egl;
import static bogus.core.BogusCore.panel;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;

import com.jogamp.opengl.GL;

import fenlanix.Fenlanix;
import fenlanix.ResetTimingOnMapStart;
import fenlanix.entity.py.JythonInitializer;
import fenlanix.entity.py.PythonScriptPlaceable;
import fenlanix.entity.py.SimplePythonScriptPlaceableUtils;
import fenlanix.util.ClipSequence;
import fenlanix.util.ClonedClipSequence;
import fenlanix.util.CounterSet;

import java.awt.Dimension;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

import mini.bossmulti.MultibossRoomSettings.RoomType;
import mini.bossmulti.placeable.Bogus;
import mini.bossmulti.placeable.Floor;
import mini.bossmulti.placeable.FloorHotspot;
import mini.bossmulti.placeable.Worm;
import mini.owg.OwgMinigame;

import owg.util.Calc;
import owg.util.data.IOrderHashSet;
import owg.util.data.Pair;
import owg.util.data.property.Property;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.Editor2D.Flag;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.TreeInstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.Armature;
import owg.util.opengl.BlendMode;
import owg.util.opengl.Bone;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL3;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.GLFont;
import owg.util.opengl.ObjModel;
import owg.util.opengl.PrimitiveFactory;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.SpriteFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

import world.Global;

public class Multiboss extends OwgMinigame implements Editor2D.EditorListener, GameplayEvent.GameplayEventListener {

	/**
	 * Offscreen target that queued footprints are added into; a faint black quad drawn after each
	 * batch pulls it back toward black over time.
	 */
	FramebufferObject prints;
	FramebufferObject surfacesFBO;

    /**
     * Read through getFocus, which drops the reference once the entity is destroyed.
     */
    private EntityBase focus;
    private Map<String, ClipSequence> clipSequences;

    private final FubarGyfmFontRenderer smallFont;

    private final GLFont uiFont;
    private final FubarGyfmFontRenderer chatFont;

    public final HPRF wormTrail;

	public InstanceList depthTestList;

	/**
	 * When dirty outside edit mode, the camera's endStep rebuilds the shadow mesh from this set
	 * and then cleans it.
	 */
	DirtiableHashSet<ShadowCaster> casters;
	/**
	 * When dirty, the depth-418 hook redraws every surface into surfacesFBO and then cleans it.
	 */
	DirtiableHashSet<PrintsSurface> surfaces;

	QuadtreeSet<Target> targets;
	public QuadtreeSet<Floor> floors;
	/**
	 * One-element array so the lambda in isFloored can write its result; the same array is handed
	 * to consumeLeaves.
	 */
	private boolean[] abortPointer;

	public QuadtreeSet<AABB2D> solids;
	public Set<Weighable> weighables;
	public Set<Detectable> detectables;

	/**
	 * Cached once from targets in the constructor.
	 */
	final double targetsLeafWidth;
	final double targetsLeafHeight;

	/**
	 * Filled by queueFootprint and emptied by the depth-418 hook each time it renders in a level
	 * room.
	 */
	private Queue<Footprint> queuedPrints;

    public final ObjModel switchOn;
    public final ObjModel switchOff;
    final IdenticalVertices[] switchVerts;
    public final ObjModel[] rocks;

    ShaderProgram modulate;
    ShaderProgram hueshift;
	ShaderProgram screenSpaceSwizzle;

    ColorF shadowTop;
    ColorF shadowBottom;
    float shadowAngle;

    float hue;

    public Cone3D buildACone;

    private HPRF background;
    private HPRF shadows;
    public HPRF poorCircle;
    public HPRF diamond;

    public boolean bogusHurt;

    public Camera2D camera;

	Editor2D editor;
	
	public final CounterSet<File> deaths;
	
    public final Clip push;

	/**
	 * The hook at NO_ALPHA_TEST + 1 pops the alpha-test attributes pushed at the end of the
	 * depth-418 hook.
	 */
	public static final int NO_ALPHA_TEST = 100;
	private static final boolean START_IN_EDITOR = false;
    
	/**
	 * Each constant reads its font from the current Multiboss instance, so get() only works once a
	 * Multiboss has been constructed.
	 */
	public enum Font implements Supplier<GLFont> {
		SMALL {
			@Override
			public GLFont get() {
				return instance(Multiboss.class).smallFont;
			}
		}, UI {
			@Override
			public GLFont get() {
				return instance(Multiboss.class).uiFont;
			}
		}, CHAT {
			@Override
			public GLFont get() {
				return instance(Multiboss.class).chatFont;
			}
		};

		@Override
		public GLFont get() {
			
			return null;
		}
	}


	public Multiboss() {
		TextureLib.tex("prize").setRepeating(egl, false, false);

    GL gl = egl.getGL();
		
    int w = 512;
    int h = 512;
    int[] printsTex = new int[1];

    // single-channel (GL_R8 / GL_RED) texture, swizzled to intensity
    gl.glGenTextures(1, printsTex, 0);
    gl.glBindTexture(GL.GL_TEXTURE_2D, printsTex[0]);
    // ByteBuffer.allocate is zero-filled, so the texture starts at zero; one byte per texel gives
    // 512 * 512 = 262144 bytes.
    gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, 33321, w, h, 0, 6403, GL.GL_UNSIGNED_BYTE, ByteBuffer.allocate(w * h));
    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
    gl.glTexParameteriv(GL.GL_TEXTURE_2D, 36422, EGL3.SWIZZLE_MASK_INTENSITY, 0);
    gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

    // Wraps the texture as a render target with no depth attachment.
    prints = new FramebufferObject(egl, printsTex, null, w, h);

		// Same single-channel layout as prints but with nearest filtering, so surface edges stay
		// hard when sampled.
		int surfacesW = 512;
	  int surfacesH = 512;
	  int[] surfacesTex = new int[1];

	  gl.glGenTextures(1, surfacesTex, 0);
	  gl.glBindTexture(GL.GL_TEXTURE_2D, surfacesTex[0]);
	  gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, 33321, surfacesW, surfacesH, 0, 6403, GL.GL_UNSIGNED_BYTE, ByteBuffer.allocate(surfacesW * surfacesH));
	  gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
	  gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
	  gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
	  gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
	  gl.glTexParameteriv(GL.GL_TEXTURE_2D, 36422, EGL3.SWIZZLE_MASK_INTENSITY, 0);
	  gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

		surfacesFBO = new FramebufferObject(egl, surfacesTex, null, surfacesW, surfacesH);

		focus = null;
	  
    // Each name maps to a ClonedClipSequence built with the given byte count; getClip draws from
    // these.
    clipSequences = new HashMap<String, ClipSequence>();
    insertClip("cone shot", (byte) 2);
    insertClip("cone struck", (byte) 4);
    insertClip("cone boost", (byte) 4);
    insertClip("mirror struck", (byte) 4);

    File f = Global.fileRelative("res/fonts/SpriteFont_01Logistix_Regular_(8)_[0,0,0,0]_9x13.png");
    this.smallFont = new FubarGyfmFontRenderer(f, new Dimension(9, 13), true, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.,;:?!-_~#\"'&()[]|`\\/@{+=*${{<>%", ColorF.WHITE, 4, null, 1, 2);

    this.uiFont = new SpriteFontRenderer("acornBeeb", (char) ('!'), ColorF.WHITE, 1f, 1.5f);
    this.chatFont = new FubarGyfmFontRenderer(Global.fileRelative("res/fonts/SpriteFont_00Acrobatix_Regular_(8)_[0,0,0,0]_11x15.png"), new Dimension(11, 15), false, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.,;:?!-_~#\"'&()[]|`\\/@{+=*${{<>%", ColorF.BLACK, 4, null, 1, 2);

    wormTrail = PrimitiveFactory.genSquare(egl, 2f, -0.25f, 0f, 0.25f, 1f, 1f);

    this.depthTestList = new TreeInstanceList();

    this.casters = new DirtiableHashSet<ShadowCaster>();
    this.surfaces = new DirtiableHashSet<PrintsSurface>();

    // The three quadtrees are built with identical arguments, so they share the same bounds and
    // subdivision.
    this.targets = new QuadtreeSet<Target>(new V2D(432.0, 160.0), 500.0, 220.0, (byte) 5);

	  this.floors = new QuadtreeSet<Floor>(new V2D(432.0, 160.0), 500.0, 220.0, (byte) 5);
    this.abortPointer = new boolean[1];

	  this.solids = new QuadtreeSet<AABB2D>(new V2D(432.0, 160.0), 500.0, 220.0, (byte) 5);
		this.weighables = new HashSet<Weighable>();
		this.detectables = new IOrderHashSet<Detectable>();

		targetsLeafWidth = targets.getLeafWidth();
		targetsLeafHeight = targets.getLeafHeight();

	  this.queuedPrints = new LinkedList<Footprint>();

    switchOn = ObjModel.get(egl, Global.contentRelative("switch on.obj"), null, null);
    switchOff = ObjModel.get(egl, Global.contentRelative("switch off.obj"), null, null);
    switchVerts = Bogus.getIdenticalVertices(switchOn);

    // Seven models, rock0.obj to rock6.obj, each drawn with materials disabled.
    this.rocks = new ObjModel[7];
    for (int i = 0; i < rocks.length; ++i) {
    	this.rocks[i] = ObjModel.get(egl, Global.contentRelative("rock" + i + ".obj"), null, null);
    	this.rocks[i].useMaterials = false;
    }
    
    
    shadowTop = ColorF.DKYELLOW;
    shadowBottom = ColorF.WHITE;
    // 2π/8 is 45 degrees, so tan(shadowAngle) is 1 and shadows lean right by the distance from a
    // caster's top to y = 486.
    shadowAngle = (float) (2.0 * Math.PI / 8.0);
    hue = 0f;
    
    buildACone = new Cone3D();

    poorCircle = Fenlanix.genCircle(BogusCore.egl, "Unit Circle", 0f, 0f, 1f, (byte) 16);
    diamond = Fenlanix.genCircle(BogusCore.egl, "Diamond", 0f, 0f, 1f, (byte) 4);

    this.bogusHurt = false;

    this.deaths = new CounterSet<File>();
    
    this.push = Audio.getClip("cone push");
    
    // These fields are declared further down but assigned here, so they are ready before init2
    // builds the camera.
    prevCameraPos = new V2D();
    currentCameraPos = new V2D();
    won = false;
    boguses = new ArrayList<Bogus>();
	}
	
	/**
	 * Returns null both when nothing is focused and when the focused entity has been destroyed,
	 * and clears the stale reference in the second case.
	 */
	public EntityBase getFocus() {
		if (focus != null && focus.isDestroyed()) {
			focus = null;
		}
		
		return focus;
	}
	
	void setFocus(EntityBase newFocus) {
		this.focus = newFocus;
	}
	
	@Override
	public void completed() {
		
	}
	
	/**
	 * Replaces any sequence already stored under the same name.
	 */
	private void insertClip(String name, byte number) {
		this.clipSequences.put(name, new ClonedClipSequence(name, number));
	}

	/**
	 * The name must be one of the four registered in the constructor; next() advances that
	 * sequence and returns its clip.
	 */
	public static Clip getClip(String clip) {

		Map<String, ClipSequence> clipSequences = ((Multiboss) instance(Multiboss.class)).clipSequences;
		
		return clipSequences.get(clip).next();
	}

	/**
	 * Listeners and clip sequences are released on any thread, while background, shadows and
	 * poorCircle are disposed only when called on the GL thread.
	 */
	@Override
	protected void dispose2(boolean isGLThread) {

		GameplayEvent.clearListeners();

    this.wormTrail.dispose(egl);
    this.smallFont.dispose(isGLThread);

		for (ClipSequence c : clipSequences.values()) {
			c.dispose(isGLThread);
		}
		
		if (isGLThread) {
			if (this.background != null) {
				this.background.dispose(egl);
			}
			if (this.shadows != null) {
				this.shadows.dispose(egl);
			}
	    this.poorCircle.dispose(egl);
		}
	}

	public boolean isFloored(AABB2D foot) {

		// The flag is reset first because it also carries the previous call's result; the lambda
		// sets it on the first powered floor whose box overlaps foot, and the flag is the return
		// value.
		abortPointer[0] = false;
		floors.consumeLeaves(foot, (q) -> {
			for (Floor floor : q.set()) {
				if (floor.powered && foot.hasUnion(floor)) {
		    	abortPointer[0] = true;
		    	break;
		    }
	  	} 
		}, abortPointer);
		
		return abortPointer[0];
	}
	
	// this function may not do what you expect it to
	// it queues a polygon (using the supplied hprf model) to be sprayed with the supplied texture
	// at the supplied location
	public void queueFootprint(Tex t, HPRF model, float x, float y, float xscale, float yscale, float angle) {
		// Transforms are packed as x, y, xscale, yscale, angle, matching the indices read in
		// Footprint.render.
		queuedPrints.add(new Footprint(t, model, new float[]{x, y, xscale, yscale, angle}));
	}
	
	class Footprint {
		final Tex tex;
		final HPRF model;
		final float[] transforms;
		Footprint(Tex tex, HPRF model, float[] transforms) {
			this.tex = tex;
			this.model = model;
			this.transforms = transforms;
		}
		/**
		 * The matrix calls run translate, rotate, scale, so vertices are scaled first, then
		 * rotated clockwise by the angle about z, then moved to x, y.
		 */
		void render() {
			egl.modelviewMatrix().push();
			egl.modelviewMatrix().translatef(transforms[0], transforms[1], 0f);
			egl.modelviewMatrix().rotatef(transforms[4], 0f, 0f, -1f);
			// A zero z scale flattens the model onto the z = 0 plane.
			egl.modelviewMatrix().scalef(transforms[2], transforms[3], 0f);
			egl.enableTexture2D(tex, 0);
			model.render();
			egl.modelviewMatrix().pop();
		}
	}

	/**
	 * Casts the editor's room settings, so it only works after init2 has created the editor.
	 */
	public static MultibossRoomSettings getSettings() {
		return (MultibossRoomSettings) instance(Multiboss.class).editor.getRoomSettings();
	}

	public static RoomType getRoomType() {
		return getSettings().roomType.get();
	}
	
	/**
	 * Clones prevCameraPos so the blend leaves the stored previous position unchanged.
	 */
	V2D getCameraPos() {
		return prevCameraPos.clone().makeAverage(currentCameraPos, interp);
	}

	@Override
	protected void init2() {
    // Starts the looping push clip, re-registers gameplay listeners, precomputes worm eye offsets,
    // loads shaders and builds the camera, render hooks and editor.
    JythonInitializer.initializeJython();

    this.push.setLooping(true);
    this.push.setPosition(null, 0.0);
    this.push.play();
    
		// Listeners are cleared before register() so a restart does not leave stale listeners
		// behind.
		GameplayEvent.clearListeners();
		register();
		
    // For each armature frame i, the bone pose is computed and the head transform applied to the
    // worm's untransformed eye, giving relativeEyePos[i].
    Armature armature = Armature.get(Global.contentRelative("worm.bvh")).softCopy();
    Bone head = armature.getBone("Head");
    
    float[] refAsArray = Worm.UNTRANSFORMED_EYE.p;
    
    Worm.relativeEyePos = new V2F[armature.frames];
    for (int i = 0; i < armature.frames; ++i) {
      armature.computeFrame(i, 1f, false);
      Worm.relativeEyePos[i] = new V2F(head.getPositionFor(refAsArray), 0);
    }

    this.modulate = Fenlanix.loadProgram(null, null, Global.fileRelative("res/shaders/modulate.frag"), new String[] {"SAMPLER2"}, false);
    this.hueshift = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/hueshift.frag"));
    this.screenSpaceSwizzle = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/screenSpaceSwizzle.frag"));
    
		registerIndividual(new Random());
		registerIndividual(new Minimanager(list));
		registerIndividual(list);
		registerIndividual(new Burst(list, -30));
		
		// Camera over an 864 by 486 view with a z range of -800 to 800; it keeps the previous
		// position and size for render-time interpolation.
		this.camera = new Camera2D(depthTestList, V2D.ZERO.clone(), new V2D(864.0, 486.0), panel, true, -800f, 800f) {

			// Counts endStep calls modulo 4 so edit mode rebuilds shadows on every fourth step.
			private byte cleanTick;
			private final EntityBase shadowRenderer;
			private ColorF lastBottom;
			private ColorF lastTop;
	    private final V2D prevSize;

			{			
				this.cleanTick = (byte) 0;
				
				// Permanent entity at depth 3000 that draws the shadow mesh untextured with a
				// white tint, so only its vertex colours show.
				this.shadowRenderer = new EntityBase(depthTestList, 3000) {

					@Override
					public void beginStep() {}

					@Override
					public void step() {}

					@Override
					public void endStep() {}

					@Override
					public void render() {
						egl.disableTexture();
						egl.setColor(ColorF.WHITE);
						if (shadows != null) {
							shadows.render();
						}
					}

					@Override
					public boolean isPermanent() {
						return true;
					}
				};
				
				this.prevSize = new V2D();
			}

			@Override
	    public void beginStep() {
				// Recorded before super.beginStep so they hold the state from before this step's
				// camera movement.
				prevCameraPos.set(super.pos);
				prevSize.set(super.size);
		    super.beginStep();
	    }

			// Builds one quad covering 0..864 by 0..486 with the bottom colour at y = 486 and the
			// top colour at y = 0, giving a vertical gradient.
			private void updateBackground(HPRF background, ColorF bottomColor, ColorF topColor) {
				float[] bottom = bottomColor.getFloat();
				float[] top = topColor.getFloat();
				background.addVertex(new VertexF(new float[] {0f, 486f}, null, bottom, null, null));
				background.addVertex(new VertexF(new float[] {0f, 0f}, null, top, null, null));
				background.addVertex(new VertexF(new float[] {864f, 486f}, null, bottom, null, null));
				background.addVertex(new VertexF(new float[] {864f, 0f}, null, top, null, null));
				background.quad(false);

				background.end(egl);
			}

			// Rebuilds the background model only when the room's colours change; a null colour
			// leaves the previous model in place.
			private void handleBackground() {
				ColorF bottom = getSettings().backgroundBottomColor.get();
				ColorF top = getSettings().backgroundColor.get();

				if (bottom == null || top == null) {
					return;
				}

				// lastBottom and lastTop start null, so the first non-null pair always builds a
				// model.
				if (bottom.equals(lastBottom) && top.equals(lastTop)) { 
					return;
				}
				
				if (background != null) {
					background.dispose(egl);
				}
	
    		background = egl.genModel("Background model", false, false, 4, 2, false, 4, 0, 0);
	    	updateBackground(background, bottom, top);
	    	lastBottom = bottom;
	    	lastTop = top;
			}

			@Override
			public void endStep() {
		    super.endStep();
				
		    handleBackground();
	    	
				// The pre-increment and modulo make cleanTick cycle 1, 2, 3, 0.
				cleanTick = (byte) (++cleanTick % 4);

				// In edit mode shadows are rebuilt every fourth step whatever the dirty flag says;
				// in play mode only when a caster has changed.
				if ((editor.isEditingEnabled() && cleanTick == 0) || (!editor.isEditingEnabled() && casters.isDirty())) {

			    if (shadows != null) {
				    shadows.dispose(egl);
			    }

			    shadows = egl.genModel("Shadows model", false, false, 4, 2, false, 4, 0, 0);

			    Collection<ShadowCaster> c = casters;

			    // When the set is not dirty, which only happens on the edit-mode branch, casters
			    // are collected afresh from the editor's world objects instead.
			    if (!casters.isDirty()) {

			    	c = new LinkedList<ShadowCaster>();
			    	for (Pair<Placeable2D, ConstructorParams> p : editor.worldObjectsImmutable) {

			    		if (p.a instanceof ShadowCaster) {
				    		c.add((ShadowCaster) p.a);
			    		}
						}
			    }

			    float[] bottom = shadowBottom.getFloat();
			    float[] top = new float[4];
			    float xtl, xtr, xbl, xbr, y0;

			    // Each caster gives a trapezoid from its top edge down to y = 486; for minX 100,
			    // maxX 140, minY 286 at 45 degrees, the bottom runs from 100 to 140 + 1 * 200 =
			    // 340.
			    for (ShadowCaster sc : c) {
				    xtl = (float) sc.getMinX();
				    xtr = (float) sc.getMaxX();
				    y0 = (float) sc.getMinY();
				    if (shadowAngle < (float) Math.PI / 2f) {
					    xbl = xtl;
					    xbr = xtr + (float) Math.tan(shadowAngle) * (486f - y0);
				    } else {
					    // Angles of π/2 or more lean the shadow left by tan(angle - π/2) times the
					    // height instead of right.
					    xbl = xtl - (float) Math.tan(shadowAngle - (float) Math.PI / 2f) * (486f - y0);
					    xbr = xtr;
				    }

				    // The top colour is mixed by y0 / 486, so a caster whose top is at 286 uses a
				    // factor of about 0.59 toward shadowBottom.
				    top = shadowTop.deriveMix(shadowBottom, y0 / 486f).getFloat();
				    
				    shadows.addVertex(new VertexF(new float[] {xbl, 486f}, null, bottom, null, null));
				    shadows.addVertex(new VertexF(new float[] {xtl, y0}, null, top, null, null));
				    shadows.addVertex(new VertexF(new float[] {xbr, 486f}, null, bottom, null, null));
				    shadows.addVertex(new VertexF(new float[] {xtr, y0}, null, top, null, null));

				    shadows.quad(false);
			    }

			    shadows.end(egl);

			    // Marks the set clean so play mode does not rebuild again until a caster changes.
			    casters.clean();
				}
				
				// Taken after super.endStep so it holds this step's final camera position for
				// interpolation.
				currentCameraPos.set(super.pos);
			}

			@Override
			public void render() {

		    // Pos and size are swapped for interpolated values only while super.render runs, then
		    // restored so step logic keeps the real camera state.
		    V2D storedPos = super.pos.clone();
		    V2D storedSize = super.size.clone();
		    
		    super.pos = getCameraPos();
		    super.size = prevSize.clone().makeAverage(super.size, interp);
		    
		    super.render();

		    super.pos.set(storedPos);
		    super.size.set(storedSize);

				// The background model is drawn untextured with a white tint, after super.render.
				egl.disableTexture();
				egl.setColor(ColorF.WHITE);
		    if (background != null) {
			    background.render();
		    }
			}
			
	  };
	  
		// Kept permanent at depth 4000 so the camera's shadow rebuild and interpolation keep
		// running.
		this.camera.setPermanent(true);
	  
		this.camera.setDepth(4000);

		// In level rooms, pushes attributes and binds the hue-shift shader with the current hue;
		// the matching popAttribs is in the depth-418 hook.
		new EntityBase(this.depthTestList, 421) {

			@Override
			public void beginStep() {}
	
			@Override
			public void step() {}
	
			@Override
			public void endStep() {}
	
			@Override
			public void render() {
			
				if (getRoomType() != RoomType.LEVEL) {
					return;
				}
				
				egl.pushAttribs(8L);
				egl.useProgram(hueshift);
				hueshift.enableUniform3fv("offset", new float[] {hue, 0f, 0f}, 0);
				hueshift.enableUniform3fv("scale", new float[] {1f, 1f, 1f}, 0);
			}
	
			@Override
			public boolean isPermanent() {
				return true;
			}
		};

		// Level-room hook that closes the hue-shift section, flushes footprints and dirty surfaces
		// into their textures, multiplies both over the screen, then opens depth- and alpha-test
		// state for the entities below it.
		new EntityBase(this.depthTestList, 418) {
			
			@Override
			public boolean isPermanent() {
				return true;
			}

			@Override
			public void beginStep() {}
	
			@Override
			public void step() {}
	
			@Override
			public void endStep() {}
	
			@Override
			public void render() {
			
				if (getRoomType() != RoomType.LEVEL) {
					return;
				}
				
				// Pops the attributes pushed by the depth-421 hook.
				egl.popAttribs();

	      if (!queuedPrints.isEmpty()) {
					egl.modelviewMatrix().push();
					egl.projectionMatrix().push();
	  	  	egl.pushAttribs(-1L);
	  	  	egl.resetAttribs(-1L);

	  	  	FramebufferObject fbo = instance(Multiboss.class).prints;
	        egl.enableFramebuffer(fbo);
	        egl.setViewport(0, 0, fbo.getTextureWidth(), fbo.getTextureHeight());
					egl.projectionMatrix().identity();
					// Maps the camera's world rectangle onto the whole texture, so prints are
					// stored in screen-aligned texels.
					egl.projectionMatrix().ortho((float) camera.pos.x(), (float) (camera.pos.x() + camera.size.x()), (float) camera.pos.y(), (float) (camera.pos.y() + camera.size.y()), (float) camera.zNear, (float) camera.zFar);
					egl.modelviewMatrix().identity();
					// Additive blending lets overlapping footprints build up in the prints
					// texture.
					egl.setBlendMode(BlendMode.ADD);

					for (Footprint f : Multiboss.this.queuedPrints) {
						f.render();
					}
					
					// Clearing after the draw makes each queued footprint land only once.
					queuedPrints.clear();

				  // Interesting effect: restores some of the white at a slow rate.
				  egl.setBlendMode(BlendMode.NORMAL);
    			egl.setColor(ColorF.BLACK.deriveAlpha(0.025f));
					egl.modelviewMatrix().scalef(864f, 486f, 1f);
					egl.disableTexture();
					egl.nwSquare.render();
					
					egl.popAttribs();
					egl.modelviewMatrix().pop();
					egl.projectionMatrix().pop();
	      }
	      
	      // Surfaces are redrawn only when the set changed: the target is cleared to black and
	      // each surface is drawn in white.
	      if (Multiboss.this.surfaces.isDirty()) {
					egl.modelviewMatrix().push();
					egl.projectionMatrix().push();
	  	  	egl.pushAttribs(-1L);
	  	  	egl.resetAttribs(-1L);

	  	  	FramebufferObject fbo = instance(Multiboss.class).surfacesFBO;
	        egl.enableFramebuffer(fbo);
	        egl.setViewport(0, 0, fbo.getTextureWidth(), fbo.getTextureHeight());
					egl.projectionMatrix().identity();
					egl.projectionMatrix().ortho((float) camera.pos.x(), (float) (camera.pos.x() + camera.size.x()), (float) camera.pos.y(), (float) (camera.pos.y() + camera.size.y()), (float) camera.zNear, (float) camera.zFar);
					egl.modelviewMatrix().identity();
					egl.clearColor(ColorF.BLACK);
					egl.setColor(ColorF.WHITE);
					for (PrintsSurface p : Multiboss.this.surfaces) {
						p.renderSurface();
					}
					
					egl.popAttribs();
					egl.modelviewMatrix().pop();
					egl.projectionMatrix().pop();
					
					surfaces.clean();
	      }

	      // Modulate it on top of everything at screen space
	      egl.pushAttribs(72L);
  	  	// Unit 0 holds the prints, unit 1 the garbage texture and unit 2 the surfaces, all
  	  	// stretched over the 864 by 486 screen and multiplied onto the frame.
  	  	egl.useProgram(modulate);

  	  	egl.modelviewMatrix().push();
				egl.modelviewMatrix().scalef(864f, 486f, 1f);
				egl.enableTexture2D(0, prints.getRenderTexture(), prints.getTextureWidth(), prints.getTextureHeight());
  	  	egl.enableTexture2D(1, TextureLib.tex("garbage"), 0);
				egl.enableTexture2D(2, surfacesFBO.getRenderTexture(), surfacesFBO.getTextureWidth(), surfacesFBO.getTextureHeight());
				egl.setBlendMode(BlendMode.MULTIPLY);
	  	  egl.nwSquare.render();
  	  	egl.modelviewMatrix().pop();
  	  	egl.popAttribs();

  	  	// Pushes two attribute sets that stay open: the alpha-test one is popped by the
  	  	// NO_ALPHA_TEST + 1 hook and the depth one by the Integer.MIN_VALUE + 1 hook.
  	  	egl.pushAttribs(272L);
  	  	egl.clearDepth(Float.MAX_VALUE);
				egl.setDepthFunc(GL.GL_LEQUAL);
				egl.setDepthTestEnabled(true);
				egl.setDepthMask(true);
				egl.setCullFaceEnabled(false);
				egl.pushAttribs(1024L);
				egl.setAlphaTestEnabled(true);
				egl.setAlphaTestThreshold(1f);
			}
		};
		
		// Level-room hook that pops the alpha-test attributes pushed by the depth-418 hook.
		new EntityBase(depthTestList, NO_ALPHA_TEST + 1) {

			@Override
			public boolean isPermanent() {
				return true;
			}

			@Override
			public void beginStep() {}
	
			@Override
			public void step() {}
			
			@Override
			public void endStep() {}
	
			@Override
			public void render() {
			
				if (getRoomType() != RoomType.LEVEL) {
					return;
				}
				
				egl.popAttribs();
			}
		};

		// Level-room hook that pops the depth-test attributes pushed by the depth-418 hook.
		new EntityBase(depthTestList, Integer.MIN_VALUE + 1) {

			@Override
			public boolean isPermanent() {
				return true;
			}
			
			@Override
			public void beginStep() {}

			@Override
			public void step() {}

			@Override
			public void endStep() {}

			@Override
			public void render() {

				if (getRoomType() != RoomType.LEVEL) {
					return;
				}
				
				egl.popAttribs();
			}
		};

		// Both this minigame and a ResetTimingOnMapStart receive the editor's state changes.
		List<Editor2D.EditorListener> l = new ArrayList<Editor2D.EditorListener>();
		l.add(this);
		l.add(new ResetTimingOnMapStart());

    List<Class<?>> registeredClasses = new LinkedList<Class<?>>();
    registeredClasses.add(Property.class);

    // Maps the older class names to the current classes when the editor resolves placeable types.
    Editor2D.addRefactoredClassName("fenlanix.entity.py.PythonScript", PythonScriptPlaceable.class);
    Editor2D.addRefactoredClassName("mini.bossmulti.placeable.HotspotFloor", FloorHotspot.class);
    
    // Opens first.dat from the levels directory and allows placeables from the listed packages and
    // classes.
    editor = new Editor2D(depthTestList, BogusCore.getCanvas(), Global.contentRelative("/levels"), new File(Global.contentRelative("/levels"), "first.dat"), true, l, Editor2D.STEP_NOT_PLACEABLE2D, MultibossRoomSettings.class, null, camera, false, "mini.bossmulti.placeable", "fenlanix.entity.py.PythonScript", "mini.pacman.Decal", "fenlanix.entity.py.SimplePythonScriptPlaceable", "fenlanix.entity.AdvancedDecal");

		TextureLib.tex("coneHalf").setRepeating(egl, false, false);
		cone = ObjModel.get(egl, Global.contentRelative("cone.obj"), null, null);
	}

	private final V2D prevCameraPos;
	private final V2D currentCameraPos;
	
	/**
	 * Number of steps still to skip; each skipped step decrements it by one.
	 */
	public static byte freeze = 0;
	private static byte freezePrev = 0;

	public boolean won;
	
	/**
	 * Blend factor between the previous and current camera state, set once per render.
	 */
	public static float interp;
	
	public List<Bogus> boguses;
	
	/**
	 * Throws to end the minigame once won, then either runs one game step or spends one frozen
	 * step.
	 */
	@Override
	public void step() {

      
	  if (won) {
	  	throw new WinMinigameException();
	  }

	  
  	push.setPosition(null, 0.0);

  	// Saved before any decrement so render can tell whether this step was frozen.
  	freezePrev = freeze;
  	
  	if (freeze == 0) {
  		
      if (!isPaused()) {

      	instance().removeKey(FloorHotspot.class);
      	
				depthTestList.step();

    		Bogus.fuckulate2(switchOn, switchOn.getVertices(), switchVerts, new float[] {0.05f, 0.05f, 0});

        // Bogus.invulnerable counts down by one per unpaused, unfrozen step and stops at zero.
        if (Bogus.invulnerable > 0) {
        	--Bogus.invulnerable;
        }
      }

      // The parent step runs only outside edit mode, even while paused.
      if (!editor.isEditingEnabled()) {
	      super.step();
      }
      
  	} else {
  		--freeze;
  	}
	}


	ObjModel cone;


	
	@Override
	public void render() {

		// Paused frames use the current state, normal frames take the core's interpolation, and
		// frozen frames move interp toward 1 by approachDiv.
		if (isPaused()) {
			interp = 1f;
		} else if (freezePrev == 0) {
			interp = BogusCore.getInterp();
		} else {
			interp = Calc.approachDiv(interp, 1f, 2f);
		}
		
		depthTestList.render();
		
		super.render();
	}

	/**
	 * Reacts to editor flags: hides the manager when editing starts, tears down ephemeral entities
	 * and the spatial sets when a map is left or opened, and starts scripts, room logic, counters
	 * and music when a map starts.
	 */
	@Override
	public void stateChanged(Editor2D editor, Flag flag) {

		MultibossRoomSettings mrs = (MultibossRoomSettings) editor.getRoomSettings();
		if (flag == Flag.EDIT_MODE_STARTED) {
			this.getIndividual(Minimanager.class).setVisible(false);
			Audio.stopMusic(30);
		}
		
		if (flag == Flag.DESTROYING_CURRENT_MAP_STATE) {
			// toArray gives a snapshot, so destroying entities does not disturb the iteration.
			for (EntityBase e : list.toArray()) {
				if (!e.isDestroyed() && e instanceof Ephemeral) {
					e.destroy();
				}
			}
			System.gc();
		}


		if (flag == Flag.DESTROYING_CURRENT_MAP_STATE || flag == Flag.OPENING_MAP) {
			targets.clear();
			floors.clear();
			casters.clear();
			surfaces.clear();
			solids.clear();
			boguses.clear();
			weighables.clear();
			detectables.clear();
			((Burst) this.getIndividual(Burst.class)).clear();
		}
		
		if (flag == Flag.MAP_STARTED) {
			SimplePythonScriptPlaceableUtils.startScripts(editor.worldObjectsImmutable);
			// The room type's start receives this minigame, the instance list and the settings.
			mrs.roomType.get().start(this, list, mrs);
			this.clearCounters();

			mrs.music.get().play(30);

  	  // Clears the prints texture to black so footprints from a previous map do not carry over.
  	  BogusCore.egl.pushAttribs(-1L);
			BogusCore.egl.enableFramebuffer(this.prints);
			BogusCore.egl.clearColor(ColorF.BLACK);
			BogusCore.egl.popAttribs();
		}
	}

	@Override
	public void onGameplayEvent(GameplayEvent e) {
		// On death the music fades out and every entity in the depth list is destroyed.
		if (e == GameplayEvent.DIED) {
			Audio.stopMusic(30);
			this.depthTestList.destroyAll();
		}
	}
}
