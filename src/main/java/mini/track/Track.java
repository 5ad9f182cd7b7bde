/*
 * Runs a world-map minigame in which a truck is driven across a map loaded through a 2D editor,
 * and in development builds lets that map be edited. TrackLoader calls doWork phase by phase to
 * load textures, fonts and shaders, build and open the editor, and add scene entities. Until
 * loading finishes, step and render hand each frame to the loader. After that, editor state flags
 * arrive in stateChanged, and onMapStarted builds the player, HUD, minimap and quadtree. When
 * editing is off, render draws the scene into offscreen framebuffers, may blur and post-process
 * it, and then composites the HUD and the result. Most members share the static egl context and
 * the inherited entity list.
 */
package mini.track;

import static bogus.core.BogusCore.egl;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.core.RendererListener;
import bogus.main.BogusMkII;
import bogus.minigame.SharedResources;
import bogus.settings.Settings;

import fenlanix.GoodLightingUtil;
import fenlanix.Fenlanix;
import fenlanix.async.FutureBufferExceptionHandler;
import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.py.JythonInitializer;
import fenlanix.util.ClonedClipSequence;
import fenlanix.util.ColorComponents;
import fenlanix.util.GaussianBlur;
import fenlanix.util.GaussianBlurImpl;
import fenlanix.util.MaximizedFramebufferObjectBuilder;
import fenlanix.util.MinigameContextStack;
import fenlanix.util.ResizeTexture;
import fenlanix.util.TimeSpan;
import fenlanix.util.opengl.FramebufferObjectBuilder;
import fenlanix.util.opengl.GlBaseInternalFormat;
import fenlanix.util.opengl.GlComponentValue;
import fenlanix.util.opengl.GlFormat;
import fenlanix.util.opengl.GlTexParameter2d;
import fenlanix.util.opengl.GlTextureMagFilter;
import fenlanix.util.opengl.GlTextureMinFilter;
import fenlanix.util.opengl.GlTextureWrap;
import fenlanix.util.opengl.GlType;
import fenlanix.util.tex.Texture;
import fenlanix.util.tex.VideoTex;
import fenlanix.util.tex.VideoTexBuilder;
import fenlanix.util.tex.VideoTexEntity;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import loc.Bogusona;

import mini.ads.Ads;
import mini.bossmulti.QuadtreeSet;
import mini.excavate.Photoshoot;
import mini.owg.OwgMinigame;
import mini.pet.Pet;
import mini.track.dev.DeveloperFrame;
import mini.track.dev.DeveloperGlobalStore;
import mini.track.dev.DeveloperPlayMode;
import mini.track.dev.GlobalStoreChangeRetention;
import mini.track.dev.GlobalStoreMod;
import mini.track.dev.GlobalStoreStack;
import mini.track.dev.HeightmapPainter;
import mini.track.entities.PedestrianSpawner;
import mini.track.event.GlobalEventRunner;
import mini.track.fx.LicensePlate;
import mini.track.fx.SkyDome;
import mini.track.graphics.BillboardTex;
import mini.track.graphics.CableSegmentRenderer;
import mini.track.graphics.PedestrianRenderer;
import mini.track.graphics.PlaceableModelRenderer;
import mini.track.graphics.RoadRenderer;
import mini.track.graphics.WallSegmentRenderer;
import mini.track.graphics.WorldEntranceRenderer;
import mini.track.placeable.PlaceableHeightmap;
import mini.track.placeable.PlaceableModel;
import mini.track.placeable.PlaceableRegion;
import mini.track.placeable.Pool;
import mini.track.placeable.TrackSegment;
import mini.track.placeable.WallSegment;
import mini.track.placeable.WorldEntrance;
import mini.track.util.GramesCount;
import mini.track.util.ObjModelXYRadiusEstimator;
import mini.track.util.WorldEntranceQueries;

import owg.util.Calc;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceCondition;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.SuperInstanceList;
import owg.util.editor2d.TreeInstanceList;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;
import world.Medal;
import world.MedalCount;
import world.MedalRepository;
import world.World;
import world.WorldUtils;

/**
 * Track has three roles: it is the editor's only listener (createEditor passes it as a singleton),
 * a renderer listener registered in init2 and removed in dispose2, and the worker whose doWork
 * phases 0 to 8 TrackLoader runs before the map can be used.
 */
public class Track extends OwgMinigame implements Editor2D.EditorListener, RendererListener, TrackLoader.Worker {
  public static final String SCRIPTS_DIRECTORY_NAME = "scripts";

  /**
   * These draw depths go to entities built in this class: the sky dome gets 100, the model, cable
   * and road renderers 50, the wall renderer 50, and the world-entrance and pedestrian renderers
   * 5.
   */
  public static int SKYBOX_DEPTH = 100;
  public static int OPAQUE_OBJECTS_DEPTH = 50;
  public static int DISTANT_OPAQUE_OBJECTS_DEPTH = 50;
  public static int GROUND_DEPTH = 20;
  public static int POOL_DEPTH = 20;
  public static int BLENDED_OBJECTS_DEPTH = 5;

  public Camera2D camera;
  public DeveloperFrame developerFrame;
  public Editor2D editor;
  public Truck player = null;
  /**
   * updateSolidQuadTree builds this when a map starts, and onDestroyingCurrentMapState sets it
   * back to null, so readers must allow for null between maps.
   */
  public QuadtreeSet<Solid> quadTree = null;

  /**
   * There is a single worker thread, so tasks that WorldChooser submits through it run one at a
   * time in submission order.
   */
  public final ExecutorService executorService = Executors.newFixedThreadPool(1);
  /**
   * The fonts are built when the class is constructed, phase 2 of doWork forces their GL setup,
   * and dispose2 releases them.
   */
  public TTFFontRenderer armyRust30Font = new TTFFontRenderer(TTFFontRenderer.getFont("ARMY RUST").deriveFont(Font.BOLD, 30), ColorF.BLACK, true);
  public TTFFontRenderer ubuntuMono20Font = new TTFFontRenderer(TTFFontRenderer.getFont("UbuntuMono-B").deriveFont(Font.PLAIN, 20), 1.6f, ColorF.BLACK, true);
  public TTFFontRenderer licensePlate24Font = new TTFFontRenderer(TTFFontRenderer.getFont("LicensePlate-mod").deriveFont(Font.PLAIN, 24), ColorF.BLACK, true);

  /**
   * loadShaders assigns these in phase 3 and again each time play mode starts. render uses
   * blurProgram and postScreenProgram only when highDefinitionMode is set.
   */
  public ShaderProgram quantizeProgram, metalProgram, heightmapProgram, postScreenProgram, lightProgram, blurProgram;

  /**
   * makeMaskedTex swizzles every sub-texture so that sampling returns white RGB and takes alpha
   * from the red channel, which lets a grayscale image act as a shape mask.
   */
  public final Tex bogusPulseTex = makeMaskedTex("bogus pulse");
  public final Tex circleTex = makeMaskedTex("circle");
  public final Tex fuzzyRoundRectTex = makeMaskedTex("fuzzy roundrect");
  public final Tex northTex = makeMaskedTex("north");
  public final Tex symbolsTex = makeMaskedTex("symbols");
  public final Tex regionNotificationMaskTex = makeMaskedTex("region notification mask");
  /**
   * The mask swizzle is applied first. The resulting texture's name is then passed to
   * makeNoRepeatTex, which clamps S and T wrapping on the texture TextureLib returns for that
   * name.
   */
  public final Tex mapUnexploredTex = makeNoRepeatTex(makeMaskedTex("map unexplored").name);
  public final Tex hemmasonTex = makeNoRepeatTex("hemmason walk");

  public Tex bogusonaTex, signatureTex, excavateHouseTex;

  public VideoTex skyDomeVideoTex;
  public Texture licensePlateTexture;

  /**
   * getPetTexture falls back to this when no pet was created.
   */
  public Texture noSignalTexture = Texture.create("no signal", 0);

  /**
   * Each of these is null when BillboardTex.create fails for that level's image file.
   */
  public Texture firstBillboardTexture = loadBillboardTexture(Ads.Level.FIRST);
  public Texture secondBillboardTexture = loadBillboardTexture(Ads.Level.SECOND);
  public Texture lastBillboardTexture = loadBillboardTexture(Ads.Level.LAST);

  public ClonedClipSequence discoBassClipSequence = new ClonedClipSequence("disco bass", (byte) 3);

  /**
   * These are resolved under the content models directory through getModelFile and loaded when a
   * Track is constructed.
   */
  public final ObjModel exhaustModel = ObjModel.get(egl, getModelFile("exhaust.obj"), null, null);
  public final ObjModel mudSplashModel = ObjModel.get(egl, getModelFile("mud splash.obj"), null, null);
  public final ObjModel buttonUnpressedModel = ObjModel.get(egl, getModelFile("button unpressed.obj"), null, null);
  public final ObjModel buttonPressedModel = ObjModel.get(egl, getModelFile("button pressed.obj"), null, null);

  public GaussianBlur gaussianBlur;
  public PlayState playState;
  public PlaceableModelRenderer placeableModelRenderer;
  private TrackHud hud;
  public WorldChooser worldChooser;
  public Minimap minimap;
  public SkyDome skyDome;
  public WallSegmentRenderer wallSegmentRenderer;
  public RoadRenderer roadRenderer;
  public TrackDialogDisplay dialogDisplay;
  public CutsceneRunner cutsceneRunner;
  public RegionManager regionManager;
  public MusicPlayer musicPlayer;
  public CableSegmentRenderer cableSegmentRenderer;
  private HeightmapPainter heightmapPainter;

  /**
   * The setting is read once at construction. It picks the 1.5 scale for the full-size
   * framebuffers and the blur and post-process path in render, so changing the setting later does
   * not affect a running Track.
   */
  public final boolean highDefinitionMode = Settings.settings.worldMapVisualEffects;

  public int numberOfOnscreenNotifications;

  private TrackPet trackPet;

  /**
   * This is static, so it outlives a single Track. After any Track has been disposed, later ones
   * pass false to markInitialized in phase 6.
   */
  private static boolean hasBeenDisposedOnce = false;

  private TrackLoader loader;

  private final boolean isProduction = !BogusMkII.dev;
  private final File levelsDirectory = Global.contentRelative("levels");
  /**
   * This is null in development builds, so phase 5 opens the editor's default map instead of
   * worldMap.dat.
   */
  private final File worldMapFile = isProduction ? new File(levelsDirectory, "worldMap.dat") : null;

  /**
   * setAwardedMedals sets these three fields together, deriving the count and the half-medal value
   * from the collection.
   */
  public Collection<Medal> awardedMedals;
  public MedalCount awardedMedalCount;
  public int awardedHalfMedalValue;
  /**
   * pushGlobalStore pushes an entry when play mode starts, but only in development builds with the
   * discard-changes setting. onEditModeStarted and dispose2 pop it when the stack is not empty.
   */
  private final GlobalStoreStack globalStoreStack = new GlobalStoreStack();

  public static final String MODELS_DIRECTORY_NAME = "models";

  /**
   * Failures from futures and from destroying buffered items are only logged here. For a failed
   * get, the wrapped cause's trace is printed too.
   */
  public final FutureBufferExceptionHandler<Object> futureBufferExceptionHandler = new FutureBufferExceptionHandler<>() {
    @Override
    public void onFutureGetException(Future future, Exception exception) {
      System.err.println("An error occurred while getting the result from the future: " + future + ":");
      exception.printStackTrace();


      System.err.println("Caused by:");
      exception.getCause().printStackTrace();
    }

    @Override
    public void onItemDestroyException(Object item, Exception exception) {
      System.err.println("An error occurred while destroying the item: " + item + ":");
      exception.printStackTrace();
    }
  };

  /**
   * updateFullscreenFramebufferObject rebuilds these in init2 and on every canvas resize.
   * makeFullscreenFramebufferObject disposes each previous instance before creating the new one.
   */
  public FramebufferObject halfscreenFramebufferObjectRgb;
  public FramebufferObject halfscreenFramebufferObjectRgb2;
  public FramebufferObject fullscreenFramebufferObjectRgb;
  public FramebufferObject fullscreenFramebufferObjectRgba;
  /**
   * step compares the truck camera's eye with this stored copy. cameraEyeJustJumped is true only
   * on frames where the eye moved more than 8 units since the previous step; a move of 10 sets it,
   * a move of 5 clears it.
   */
  private final V3D previousCameraEye = new V3D();
  public boolean cameraEyeJustJumped;


  /**
   * trackPet exists only when onAfterEditorCreated found the pet world loaded and a pet save file
   * present. Otherwise the status is NOT_STARTED.
   */
  public TrackPetStatus getPetStatus() {
    if (trackPet == null) {
      return TrackPetStatus.NOT_STARTED;
    }

    return trackPet.getStatus();
  }

  public Texture getPetTexture() {
    if (trackPet == null) {
      return noSignalTexture;
    }

    return trackPet.texture;
  }

  /**
   * list() casts the inherited list to SuperInstanceList, and that cast holds only because this
   * factory supplies that type.
   */
  @Override
  protected InstanceList makeInstanceList() {
    return new SuperInstanceList();
  }

  public SuperInstanceList list() {
    return (SuperInstanceList) list;
  }

  /**
   * Called from init2. The inherited pause entity must already be set here, because it is
   * destroyed and then cleared.
   */
  private void removePauseScreen() {
    pause.destroy();
    pause = null;
  }

  /**
   * Each case does one loading step and returns next, so the loader decides what runs afterwards.
   * Any phase outside 0 to 8 throws. Fonts and shaders are prepared before phase 4 builds the
   * editor, and phase 5 needs that editor to open a map.
   */
  @Override
  public int doWork(int phase, int next) {
    switch (phase) {
      case 0:
        // Phase 0 starts Jython and frees cached placeable models before any map content loads.
        JythonInitializer.initializeJython();
        PlaceableModel.free();
        return next;

      case 1:
        // The bogusona and signature textures are always registered as content sprites. The
        // excavate house texture is registered only when a saved one exists.
        Global.addContentSprite(bogusonaTex = Bogusona.loadBogusonaTex());
        Global.addContentSprite(signatureTex = Bogusona.loadSignatureTex());
        excavateHouseTex = Photoshoot.loadHouseTexOrNull("excavateHouse");

        if (excavateHouseTex != null) {
          Global.addContentSprite(excavateHouseTex);
        }

        return next;

      case 2:
        ubuntuMono20Font.forceInitialization(BogusCore.egl);
        armyRust30Font.forceInitialization(BogusCore.egl);
        licensePlate24Font.forceInitialization(BogusCore.egl);
        SharedResources.PAUSE_MENU_FONT_RENDERER.forceInitialization(BogusCore.egl);
        return next;

      case 3:
        loadShaders();
        return next;

      case 4:
        editor = createEditor();
        return next;

      case 5:
        try {
          // An IOException while opening the map is rethrown unchecked, so the loader sees a
          // RuntimeException with the I/O failure as its cause.
          editor.open(worldMapFile == null ? editor.getDefaultMapName() : worldMapFile);
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
        return next;

      case 6:
        // The argument is true only in a development build, and only before any Track has been
        // disposed in this process.
        editor.markInitialized(!isProduction && !hasBeenDisposedOnce);
        return next;

      case 7:
        onAfterEditorCreated();
        return next;

      case 8:
        System.gc();
        BogusCore.resetAnimatorTiming();
        return next;

      default:
        throw new IllegalStateException("Unexpected value: " + phase);
    }
  }

  @Override
  public int getTerminalWorkPhase() {
    // This is one past the last case handled in doWork.
    return 9;
  }

  private void onAfterEditorCreated() {
    skyDome = new SkyDome(list, new V3D(132, -255, 0), SKYBOX_DEPTH);
    new Hinter(list);

    // The stack's callback assigns me to whichever minigame is current. Track is pushed under
    // World.TRACK before TrackPet.create receives the stack.
    var owgMinigameContextStack = new MinigameContextStack<OwgMinigame>(owgMinigame -> me = owgMinigame, 8);
    owgMinigameContextStack.push(World.TRACK, this);

    if (World.PET.hasBeenLoaded() && Pet.hasPetSaveFile()) {
      trackPet = TrackPet.create(list, owgMinigameContextStack);
    }

    // These GL defaults are set after the editor and map exist: a low alpha-test cutoff, normal
    // blending and a white draw colour.
    egl.setAlphaTestThreshold(.025f);
    egl.setBlendMode(BlendMode.NORMAL);
    egl.setColor(ColorF.WHITE);

    updateTextureParams();

    new LightTextureAnimator(list);

    // Each animator cycles the frames of one library texture, and its speed is set right after
    // construction: 1/15 for cli, 1/3 for static and 8/15 for flame.
    var cliAnimator = new TexAnimator(list, TextureLib.tex("cli"));
    cliAnimator.speed = 1 / 15f;

    var staticAnimator = new TexAnimator(list, TextureLib.tex("static"));
    staticAnimator.speed = 1 / 3f;

    var flameAnimator = new TexAnimator(list, TextureLib.tex("flame"));
    flameAnimator.speed = 8 / 15f;
  }

  /**
   * The four renderers are added to the list before the editor exists. The depth range given to
   * the camera is -65536 to 65535, because 64 * 1024 is 65536.
   */
  private Editor2D createEditor() {
    placeableModelRenderer = new PlaceableModelRenderer(list, OPAQUE_OBJECTS_DEPTH);
    cableSegmentRenderer = new CableSegmentRenderer(list, OPAQUE_OBJECTS_DEPTH);
    roadRenderer = new RoadRenderer(list, OPAQUE_OBJECTS_DEPTH);
    wallSegmentRenderer = new WallSegmentRenderer(list, DISTANT_OPAQUE_OBJECTS_DEPTH);

    if (!isProduction) {
      new DeveloperPlayMode(list);
    }

    camera = new Camera2D(
        list,
        V2D.ZERO.clone(),
        new V2D(width(), height()),
        BogusCore.panel,
        true,
        -64 * 1024,
        64 * 1024 - 1
    );

    // Editing is enabled only outside production. The two package names at the end are handed to
    // the editor together with TrackRoomSettings as its room settings class.
    return new Editor2D(
        list,
        BogusCore.getCanvas(),
        levelsDirectory,
        Collections.singleton(this),
        Editor2D.STEP_NOT_PLACEABLE2D,
        TrackRoomSettings.class,
        null,
        camera,
        !isProduction,
        "mini.track.placeable",
        "fenlanix.entity"
    );
  }

  /**
   * The loader must exist before the first step or render, because both return early while it
   * reports work. The framebuffers are built here because the non-editing path of render draws
   * into them.
   */
  @Override
  protected void init2() {
    loader = new TrackLoader(this);

    BogusCore.renderer.addRendererListener(this);

    updateFullscreenFramebufferObject();
    removePauseScreen();
  }

  /**
   * Binds the disco ball texture on unit 0, sets mirrored-repeat wrapping on both axes, and
   * unbinds it again.
   */
  private static void updateTextureParams() {
    egl.enableTexture2D(TextureLib.tex("disco ball"), 0);
    GlTexParameter2d.applyWrapS(egl, GlTextureWrap.MIRRORED_REPEAT);
    GlTexParameter2d.applyWrapT(egl, GlTextureWrap.MIRRORED_REPEAT);
    egl.disableTexture();
  }

  @Override
  public CoreParams getCoreParams() {
    return new CoreParams(
        30,
        30,
        2.6f,
        new Dimension(width(), height()),
        true,
        false
    );
  }

  @Override
  public void completed() {

  }

  public static Track track() {
    return instance(Track.class);
  }

  /**
   * playState is assigned only in onMapStarted, so this and currentScreen return null or throw
   * NullPointerException before a map has started.
   */
  public static PlayState playState() {
    return track().playState;
  }

  public static PlayState.Screen currentScreen() {
    return playState().getCurrentScreen();
  }

  @Override
  public void stateChanged(Editor2D editor, Editor2D.Flag flag) {
    // The editor from the event replaces the stored one before the flag is handled, so the
    // handlers see the instance that sent it.
    this.editor = editor;

    switch (flag) {
      case DESTROYING_CURRENT_MAP_STATE -> {
        // Cached placeable models are released before the truck and quadtree are torn down.
        PlaceableModel.free();
        onDestroyingCurrentMapState();
      }

      case EDIT_MODE_STARTED -> onEditModeStarted();
      case PLAY_MODE_STARTED -> onPlayModeStarted();
      case MAP_STARTED -> onMapStarted();
      case MAP_SAVED -> onMapSaved();
    }
  }

  private void onMapSaved() {
    // heightmapPainter is created in onEditModeStarted and destroyed when play mode starts.
    heightmapPainter.save();
  }

  /**
   * popGlobalStore runs before the developer frame opens. The heightmap painter gets the lowest
   * possible depth, Integer.MIN_VALUE.
   */
  private void onEditModeStarted() {
    Audio.stopMusic(0);
    popGlobalStore();

    developerFrame = new DeveloperFrame();
    heightmapPainter = new HeightmapPainter(list, Integer.MIN_VALUE);
  }

  private void onPlayModeStarted() {
    if (heightmapPainter != null) {
      heightmapPainter.destroy();
      heightmapPainter = null;
    }

    // The push happens before DeveloperGlobalStore.modifyGlobalStore, so the pushed entry comes
    // before those modifications.
    pushGlobalStore();

    if (BogusMkII.dev && getTrackRoomSettings().globalStoreMod.get() == GlobalStoreMod.APPLY_DeveloperGlobalStore) {
      DeveloperGlobalStore.modifyGlobalStore();
    }

    // This is null when the video failed to load, because makeSkyDomeTex catches every Throwable.
    skyDomeVideoTex = makeSkyDomeTex(list);

    loadShaders();

    // The developer frame exists only after edit mode has started, so it is disposed and cleared
    // only in that case.
    if (developerFrame == null) {
      return;
    }

    developerFrame.dispose(true);
    developerFrame = null;
  }

  /**
   * Quantize, metal and blur are fragment-only programs, with a null vertex file. Heightmap and
   * postScreen pair the displacer vertex shader with their fragment shaders.
   */
  private void loadShaders() {
    this.quantizeProgram = Fenlanix.loadProgram((File) null, Global.fileRelative("res/shaders/quantize.frag"), true);
    this.metalProgram = Fenlanix.loadProgram((File) null, Global.fileRelative("res/shaders/metal.frag"), true);
    this.heightmapProgram = Fenlanix.loadProgram(Global.fileRelative("res/shaders/displacer.vert"), Global.fileRelative("res/shaders/quantize.frag"), true);
    this.postScreenProgram = Fenlanix.loadProgram(Global.fileRelative("res/shaders/displacer.vert"), Global.fileRelative("res/shaders/trackScreen.frag"), true);
    this.lightProgram = createLightProgram();
    this.blurProgram = Fenlanix.loadProgram((File) null, Global.fileRelative("res/shaders/blur.frag"), true);
  }

  /**
   * Builds a Gouraud program with one directional light. Its direction (0, -1, -1) normalises to
   * about (0, -0.707, -0.707). The program is then switched off with useDefaultProgram so the
   * caller does not inherit it.
   */
  public static ShaderProgram createLightProgram() {
    var lightProgram = GoodLightingUtil.load("gouraudLighting.vert", 1, true);
    GoodLightingUtil.setNumLights(lightProgram, 1);
    GoodLightingUtil.setDirectionalLight(lightProgram, 0, new V3D(0, -1, -1).normalize(), new ColorF("#A7BCCC"), 1.0f);
    GoodLightingUtil.setMaterial_Good(lightProgram, 1000, new float[]{1, 1, 1}, new float[]{0, 0, 0});

    egl.useDefaultProgram();

    return lightProgram;
  }

  /**
   * player must be non-null here, because it is destroyed unconditionally. Depth testing and face
   * culling are turned off so that later non-map drawing does not inherit them.
   */
  private void onDestroyingCurrentMapState() {
    quadTree = null;

    player.destroy();
    player = null;

    egl.setDepthTestEnabled(false);
    egl.setCullFaceEnabled(false);

    clearKeys();
  }

  /**
   * Bounds are the union of every solid's extent. Solids spanning x from -100 to 300 and y from 0
   * to 200 give a centre of (100, 100), a width of 400 and a height of 200. With no solids, both
   * width and height become negative infinity.
   */
  public void updateSolidQuadTree() {
    Set<Solid> solids = list().getInstances(Solid.class);

    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;

    for (Solid s : solids) {
      // The return value of getPoints is dropped; it is called only for whatever it computes
      // before the bounds are read.
      if (s instanceof TrackSegment) {
        ((TrackSegment) s).getPoints();
      }

      if (s instanceof WallSegment) {
        ((WallSegment) s).updateBounds();
      }

      minX = Math.min(minX, s.getMinX());
      maxX = Math.max(maxX, s.getMaxX());
      minY = Math.min(minY, s.getMinY());
      maxY = Math.max(maxY, s.getMaxY());
    }

    quadTree = new QuadtreeSet<>(new V2D((minX + maxX) / 2, (minY + maxY) / 2), maxX - minX, maxY - minY, (byte) 5);

    for (Solid s : solids) {
      quadTree.add(s, s);
    }
  }

  private void onMapStarted() {
    musicPlayer = new MusicPlayer(list);

    GlobalEventRunner.runEventsImmediately();

    // With no last-visited entrance, the truck starts at the room settings' panic position.
    // Otherwise it starts at a clone of the entrance position and records that entrance as its
    // safe one.
    var worldEntrance = WorldEntranceQueries.getLastVisitedWorldEntrance();

    var truckPositionVector = worldEntrance == null
        ? getTrackRoomSettings().truckPanicPosition.get()
        : ((EntityStatePosD<V2D>) worldEntrance.state).pos.clone();

    player = new Truck(truckPositionVector);

    if (worldEntrance != null) {
      player.setSafeWorldEntrance(worldEntrance);
    }

    player.snapToSafe();

    playState = new PlayState();
    playState.dispatch(PlayState.Action.BEGIN_DRIVING);

    // The quadtree is built after the truck and play state exist but before the HUD children.
    // Every HUD child uses hud's instance list, so hud must be assigned first.
    updateSolidQuadTree();
    this.gaussianBlur = GaussianBlurImpl.create(list, 512, 512);

    this.hud = new TrackHudImpl(list, Integer.MIN_VALUE + 100, new TreeInstanceList());
    new QuitToTitle(hud.getInstanceList());
    new TrackNotifications(hud.getInstanceList(), -50);
    this.worldChooser = new WorldChooser(hud.getInstanceList(), 0, executorService);
    new WorldEntranceRenderer(list, BLENDED_OBJECTS_DEPTH);

    // The previously shown medal count is read before the current awards are computed and saved.
    // LicensePlate therefore receives both the old and the new count.
    var medalCount = TrackSpawner.readMedalCountShownToPlayer();
    setAwardedMedals(WorldUtils.getAllAwardedMedals());
    TrackSpawner.saveMedalCountShownToPlayer(awardedMedalCount);
    licensePlateTexture = new LicensePlate(list, medalCount, awardedMedalCount).texture;
    regionManager = new RegionManager(hud.getInstanceList(), 2, getRegions(list()));
    // updateMinimap needs hud, and it reads the list as it stands here, after the world-entrance
    // renderer has been added.
    updateMinimap();
    dialogDisplay = new TrackDialogDisplay(hud.getInstanceList(), 100);
    cutsceneRunner = new CutsceneRunner(hud.getInstanceList(), -10000);
    cutsceneRunner.enqueueEventCutscenes();

    PedestrianSpawner.spawnPedestrians(50);
    new PedestrianRenderer(list, BLENDED_OBJECTS_DEPTH);

    GramesCount.populate();
    System.gc();
    BogusCore.resetAnimatorTiming();
  }

  private void setAwardedMedals(Collection<Medal> awardedMedals) {
    this.awardedMedals = awardedMedals;
    awardedMedalCount = MedalRepository.getMedalCount(awardedMedals);
    awardedHalfMedalValue = MedalRepository.asHalfMedals(awardedMedalCount);
  }

  /**
   * An earlier minimap is destroyed only if it is still alive, and then a new one is built from
   * the current list. Road entities always start with the shared roadRenderer.
   */
  public void updateMinimap() {
    if (minimap != null && !minimap.isDestroyed()) {
      minimap.destroy();
    }

    minimap = new Minimap(
        hud.getInstanceList(),
        1,
        getTerrainEntities(list()),
        getLandmarkEntities(list()),
        getRoadEntities(list()),
        getWallEntities(list()),
        getFoliageEntities(list()),
        getMapWorldBounds(getTrackRoomSettings()),
        new ArrayList<>(list().getInstances(WorldEntrance.class))
    );
  }

  private void pushGlobalStore() {
    if (BogusMkII.dev && getTrackRoomSettings().globalStoreChangeRetention.get() == GlobalStoreChangeRetention.DISCARD_CHANGES_ON_TRACK_END_OR_EDIT_MODE_BEGIN) {
      globalStoreStack.push();
    }
  }

  /**
   * Popping is skipped on an empty stack, which is the case in production and whenever no push
   * happened.
   */
  private void popGlobalStore() {
    if (!globalStoreStack.isEmpty()) {
      globalStoreStack.pop();
    }
  }

  /**
   * Builds a looping 512 by 512 video texture, starts it, and waits up to 5 seconds for a first
   * frame. It then adds an entity to the list to drive playback. Any failure, including a null
   * tex(), is logged and turns into a null return.
   */
  private static VideoTex makeSkyDomeTex(InstanceList list) {
    try {
      final var videoTex = new VideoTexBuilder(
          egl,
          Global.contentRelative("videos/skyrim.scrm"),
          512,
          512
      )
          .setMinFilter(true)
          .setMagFilter(true)
          .setLooping(true)
          .setPicturesCapacity(2)
          .setTexDatasCapacity(2)
          .useScrum()
          .makeVideoTex();

      videoTex.start();
      videoTex.tryConsumeNextFrame(new TimeSpan(5, TimeUnit.SECONDS));

      new VideoTexEntity(list, videoTex, 6, 30, new TimeSpan(100, TimeUnit.MICROSECONDS));

      final var tex = videoTex.tex();

      if (tex == null) {
        throw new RuntimeException("Got null after call to videoTex.tex()");
      }

      return videoTex;
    } catch (Throwable t) {
      System.err.println("An error occurred while loading the skydome video texture, returning dummy texture:");
      t.printStackTrace();

      return null;
    }
  }

  /**
   * The global store is popped before the superclass disposes. The full-size framebuffers are
   * disposed only on the GL thread. The static flag is set last, so every later Track sees it.
   */
  @Override
  protected void dispose2(boolean isGLThread) {
    popGlobalStore();

    super.dispose2(isGLThread);

    if (isGLThread) {
      if (fullscreenFramebufferObjectRgba != null) {
        fullscreenFramebufferObjectRgba.dispose(egl);
      }

      if (fullscreenFramebufferObjectRgb != null) {
        fullscreenFramebufferObjectRgb.dispose(egl);
      }
    }

    if (developerFrame != null) {
      developerFrame.dispose(isGLThread);
    }

    BogusCore.renderer.removeRendererListener(this);
    PlaceableModel.free();
    ObjModelXYRadiusEstimator.free();
    GramesCount.free();

    ubuntuMono20Font.dispose();
    licensePlate24Font.dispose();
    armyRust30Font.dispose();
    hasBeenDisposedOnce = true;
  }

  /**
   * The current render condition is saved, replaced with the preview filter for a single render,
   * and then restored.
   */
  public void renderPreview() {
    InstanceCondition renderCondition = list.getRenderCondition();

    list.setRenderCondition(Track::canRenderInPreview);
    render();
    list.setRenderCondition(renderCondition);
  }

  /**
   * Entities are skipped in previews if they are cameras, editors or world choosers, or if their
   * class is anonymous. Every other entity is drawn.
   */
  private static boolean canRenderInPreview(Object entity) {
    if (entity instanceof Camera2D
        || entity instanceof Editor2D
        || entity instanceof WorldChooser
        || entity.getClass().isAnonymousClass()) {
      return false;
    }

    return true;
  }

  public static File getModelFile(String fileName) {
    File modelsDirectoryFile = Global.contentRelative(MODELS_DIRECTORY_NAME);

    return new File(modelsDirectoryFile, fileName);
  }

  public static final String ARMATURES_DIRECTORY_NAME = "animations";

  public static File getArmatureFile(String fileName) {
    File modelsDirectoryFile = Global.contentRelative(ARMATURES_DIRECTORY_NAME);

    return new File(modelsDirectoryFile, fileName);
  }

  /**
   * editor must already exist, because its room settings are cast to TrackRoomSettings without a
   * check.
   */
  public TrackRoomSettings getTrackRoomSettings() {
    return (TrackRoomSettings) editor.getRoomSettings();
  }

  /**
   * Heightmaps come first, followed by pools.
   */
  private static Iterable<EntityBase> getTerrainEntities(SuperInstanceList superInstanceList) {
    var list = new ArrayList<EntityBase>(superInstanceList.getInstances(PlaceableHeightmap.class));
    list.addAll(superInstanceList.getInstances(Pool.class));

    return list;
  }

  private static Iterable<EntityBase> getLandmarkEntities(SuperInstanceList superInstanceList) {
    return superInstanceList.getInstances(PlaceableModel.class)
        .stream()
        .filter(placeableModel -> placeableModel.mapType.get() == PlaceableModelMapType.LANDMARK)
        .collect(Collectors.toList());
  }

  private static Iterable<EntityBase> getFoliageEntities(SuperInstanceList superInstanceList) {
    return superInstanceList.getInstances(PlaceableModel.class)
        .stream()
        .filter(placeableModel -> placeableModel.mapType.get() == PlaceableModelMapType.FOLIAGE)
        .collect(Collectors.toList());
  }

  /**
   * This reaches the running Track through track() to include its roadRenderer ahead of every
   * placeable model whose map type is ROAD.
   */
  private static Iterable<EntityBase> getRoadEntities(SuperInstanceList superInstanceList) {
    List<EntityBase> entityBaseList = new ArrayList<>();
    entityBaseList.add(track().roadRenderer);

    for (var placeableModel : superInstanceList.getInstances(PlaceableModel.class)) {
      if (placeableModel.mapType.get() == PlaceableModelMapType.ROAD) {
        entityBaseList.add(placeableModel);
      }
    }

    return entityBaseList;
  }

  private static List<Region> getRegions(SuperInstanceList superInstanceList) {
    return superInstanceList.getInstances(PlaceableRegion.class)
        .stream()
        .map(PlaceableRegion::toRegion)
        .collect(Collectors.toList());
  }

  private static Iterable<? extends EntityBase> getWallEntities(SuperInstanceList superInstanceList) {
    return superInstanceList.getInstances(WallSegmentRenderer.class);
  }

  /**
   * A top-left of (-1000, -500) and a bottom-right of (3000, 1500) give a size of (4000, 2000), so
   * the rectangle is (-1000, -500, 4000, 2000). The int casts truncate any fractions toward zero.
   */
  private static Rectangle getMapWorldBounds(TrackRoomSettings trackRoomSettings) {
    var mapTopLeft = trackRoomSettings.mapTopLeft.get();
    var size = trackRoomSettings.mapBottomRight.get().clone().sub(mapTopLeft);

    return new Rectangle((int) mapTopLeft.x(), (int) mapTopLeft.y(), (int) size.x(), (int) size.y());
  }

  /**
   * Returns null when the image cannot be made into a texture. Otherwise the texture is registered
   * as a content sprite and wrapped as frame 0.
   */
  private static Texture loadBillboardTexture(Ads.Level level) {
    final var tex = BillboardTex.create(egl, level.billboardImageFile, 128, 128);

    if (tex == null) {
      return null;
    }

    Global.addContentSprite(tex);

    return Texture.create(tex, 0);
  }

  /**
   * The swizzle maps R, G and B to one and alpha to the red channel of each sub-texture.
   */
  private static Tex makeMaskedTex(String texName) {
    var tex = TextureLib.tex(texName);

    forEachSubTexture(tex, () -> GlTexParameter2d.applySwizzleRgba(egl, GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.RED));

    return tex;
  }

  /**
   * Clamps S and T so that sampling at the edges does not wrap around.
   */
  private static Tex makeNoRepeatTex(String texName) {
    var tex = TextureLib.tex(texName);

    forEachSubTexture(tex, () -> {
      GlTexParameter2d.applyWrapS(egl, GlTextureWrap.CLAMP_TO_EDGE);
      GlTexParameter2d.applyWrapT(egl, GlTextureWrap.CLAMP_TO_EDGE);
    });

    return tex;
  }

  /**
   * Binds each of the tex.length sub-textures on unit 0 in turn so the runnable's GlTexParameter2d
   * calls act on it, then unbinds. With zero sub-textures it only unbinds.
   */
  private static void forEachSubTexture(Tex tex, Runnable runnable) {
    for (int i = 0; i < tex.length; i++) {
      egl.enableTexture2D(tex, i);
      runnable.run();
    }

    egl.disableTexture();
  }

  /**
   * The two half-size buffers use scale 0.625 with a 1024 by 512 fallback. The full-size RGB and
   * RGBA buffers use scale 1.5 or 1 with a 2048 by 1024 fallback.
   */
  private void updateFullscreenFramebufferObject() {
    halfscreenFramebufferObjectRgb = makeFullscreenFramebufferObject(halfscreenFramebufferObjectRgb, ColorComponents.RGB, 0.625f, 1024);
    halfscreenFramebufferObjectRgb2 = makeFullscreenFramebufferObject(halfscreenFramebufferObjectRgb2, ColorComponents.RGB, 0.625f, 1024);
    fullscreenFramebufferObjectRgb = makeFullscreenFramebufferObject(fullscreenFramebufferObjectRgb, ColorComponents.RGB, highDefinitionMode ? 1.5f : 1, 2048);
    fullscreenFramebufferObjectRgba = makeFullscreenFramebufferObject(fullscreenFramebufferObjectRgba, ColorComponents.RGBA, highDefinitionMode ? 1.5f : 1, 2048);
  }

  /**
   * The size is the panel's 16:9 letterbox, as computed by Calc.computeLetterbox, times scale. A
   * 1920 by 1080 letterbox at 0.625 requests 1200 by 675. The result has a linear, clamped colour
   * texture and a nearest-filtered 24/8 depth-stencil texture.
   */
  public static FramebufferObject makeFullscreenFramebufferObject(FramebufferObject previousFramebufferObject, ColorComponents colorComponents, float scale, int panicWidth) {
    if (previousFramebufferObject != null) {
      previousFramebufferObject.dispose(egl);
    }

    int panelWidth = BogusCore.panel.getWidth();
    int panelHeight = BogusCore.panel.getHeight();
    int panicHeight = panicWidth / 2;

    var letterbox = Calc.computeLetterbox(panelWidth, panelHeight, 16d / 9d);

    return MaximizedFramebufferObjectBuilder.makeMaximizedFramebufferObjectBuilder(
            egl,
            (int) (letterbox.width * scale),
            (int) (letterbox.height * scale),
            Settings.settings.forcePOTS ? ResizeTexture.FORCE_POWER_OF_TWO_MAX_2048 : ResizeTexture.ALLOW_NON_POWER_OF_TWO,
            colorComponents.glFormat,
            GlType.UNSIGNED_BYTE,
            colorComponents.glInternalFormat
        )
        .orElseGet(() -> {
          // When no maximized builder is available, the fallback is panicWidth by half that, for
          // example 2048 by 1024.
          System.err.println("Warning: Failed to get a maximized framebufferobject (initial size was " + new V2F(letterbox.width, letterbox.height) + "), using default size of " + new V2D(panicWidth, panicHeight));

          return new FramebufferObjectBuilder(panicWidth, panicHeight);
        })
        .addRenderTexture((t) -> t
            .setType(GlType.UNSIGNED_BYTE)
            .setFormat(colorComponents.glFormat)
            .setInternalFormat(colorComponents.glInternalFormat)
            .setMinFilter(GlTextureMinFilter.LINEAR)
            .setMagFilter(GlTextureMagFilter.LINEAR)
            .setWrapS(GlTextureWrap.CLAMP_TO_EDGE)
            .setWrapT(GlTextureWrap.CLAMP_TO_EDGE)
        )
        .setDepthTexture((t) -> t
            .setType(GlType.UNSIGNED_INT_24_8)
            .setInternalFormat(GlBaseInternalFormat.DEPTH_STENCIL)
            .setFormat(GlFormat.DEPTH_STENCIL)
            .setMagFilter(GlTextureMagFilter.NEAREST)
            .setMinFilter(GlTextureMinFilter.NEAREST)
            .setWrapS(GlTextureWrap.CLAMP_TO_EDGE)
            .setWrapT(GlTextureWrap.CLAMP_TO_EDGE)
        )
        .build(egl);
  }


  @Override
  public void canvasResized() {
    updateFullscreenFramebufferObject();
  }

  /**
   * Returns 8 unless the room settings ask for zoom scaling. With zoom scaling, a viewport scale
   * of 0.5 gives 4, and a scale of 2 is capped at 8.
   */
  private float getSelectableCircleSize() {
    if (!getTrackRoomSettings().resizeSelectableCircleWithZoom.get()) {
      return 8;
    }

    return (float) (8 * Math.min(1, editor.settings.viewportScale));
  }

  @Override
  public void step() {
    // While the loader still reports work, the superclass step and the editor and camera updates
    // are skipped for this frame.
    if (loader.step()) {
      return;
    }

    super.step();

    if (editor.isEditingEnabled()) {
      float selectableCircleSize = getSelectableCircleSize();

      // The selection distance is always twice the circle size, so a circle of 4 selects within 8.
      editor.SELECT_DISTANCE = selectableCircleSize * 2;
      editor.selectableCircleSize = selectableCircleSize;
    }

    if (player != null) {
      var eye = player.trackCamera.getV3DPos();
      cameraEyeJustJumped = eye.distance(previousCameraEye) > 8;
      previousCameraEye.set(eye);
    }
  }

  @Override
  public void render() {
    if (loader.render()) {
      return;
    }

    // In edit mode the scene goes straight to the current target with the editor camera visible,
    // bypassing the framebuffers.
    if (editor.isEditingEnabled()) {
      editor.camera.setVisible(true);

      super.render();

      return;
    }

    editor.camera.setVisible(false);

    // Attributes are pushed so that the viewport, framebuffer, blend and depth changes below are
    // undone at popAttribs.
    egl.pushAttribs(-1);
    egl.setScissorEnabled(false);
    // The viewport matches the RGBA framebuffer's texture size rather than the window's, so the
    // scene fills the offscreen buffer.
    egl.setViewport(0, 0, fullscreenFramebufferObjectRgba.getTextureWidth(), fullscreenFramebufferObjectRgba.getTextureHeight());
    egl.enableFramebuffer(fullscreenFramebufferObjectRgba);

    super.render();

    // Identity modelview and a 0 to 1 orthographic projection make every later nwSquare.render
    // call map onto unit coordinates for full-buffer passes.
    egl.modelviewMatrix().identity();

    egl.projectionMatrix().identity();
    egl.projectionMatrix().ortho(0, 1, 0, 1, -1, 1);

    egl.setDepthTestEnabled(false);
    egl.setDepthMask(false);
    egl.setBlendMode(BlendMode.REPLACE);
    egl.setCullFaceEnabled(false);

    // Two blur passes run at half size. The first reads the scene and writes to Rgb2 with
    // direction (0, 0.2). The second reads Rgb2 and writes to Rgb with direction (0.2, 0). The
    // post program then samples scene colour on unit 0, scene depth on unit 1 and the blurred
    // image on unit 2.
    if (highDefinitionMode) {
      var hw = halfscreenFramebufferObjectRgb.getTextureWidth();
      var hh = halfscreenFramebufferObjectRgb.getTextureHeight();

      egl.setViewport(0, 0, hw, hh);

      egl.useProgram(blurProgram);
      blurProgram.enableUniform2f("resolution", 333f, 333f);

      egl.enableFramebuffer(halfscreenFramebufferObjectRgb2);
      blurProgram.enableUniform2f("direction", 0.0f, 0.2f);
      Texture.create(fullscreenFramebufferObjectRgba).bind2d(egl, 0);
      egl.nwSquare.render();

      egl.enableFramebuffer(halfscreenFramebufferObjectRgb);
      blurProgram.enableUniform2f("direction", 0.2f, 0.0f);
      Texture.create(halfscreenFramebufferObjectRgb2).bind2d(egl, 0);
      egl.nwSquare.render();

      egl.useProgram(postScreenProgram);
      postScreenProgram.enableUniform1f("distortionMinimum", 0.99f);
      Texture.create(fullscreenFramebufferObjectRgba).bind2d(egl, 0);
      Texture.createFromDepthTexture(fullscreenFramebufferObjectRgba).bind2d(egl, 1);
      Texture.create(halfscreenFramebufferObjectRgb).bind2d(egl, 2);
    } else {
      // Without high definition, only the scene colour is bound, and the quad below copies it into
      // the RGB buffer with replace blending.
      Texture.create(fullscreenFramebufferObjectRgba).bind2d(egl, 0);
    }

    // The viewport is taken from the RGBA buffer because updateFullscreenFramebufferObject gives
    // both full-size buffers the same scale and letterbox.
    egl.enableFramebuffer(fullscreenFramebufferObjectRgb);
    egl.setViewport(0, 0, fullscreenFramebufferObjectRgba.getTextureWidth(), fullscreenFramebufferObjectRgba.getTextureHeight());
    egl.nwSquare.render();
    egl.disableTexture(0);
    egl.disableTexture(1);
    egl.disableTexture(2);

    // The HUD is drawn after the scene is composed and before popAttribs restores the saved state.
    hud.drawToScreen();

    egl.popAttribs();

    editor.camera.render();

    // A second attribute push limits the final composite's state changes to this block.
    egl.pushAttribs(848L);

    egl.setBlendMode(BlendMode.REPLACE);
    // Alpha is masked out, so the final copy leaves destination alpha as it was.
    egl.setColorMask(true, true, true, false);
    egl.setDepthMask(false);
    egl.setDepthTestEnabled(false);
    egl.setCullFaceEnabled(false);

    egl.modelviewMatrix().push();
    // After the translate and scale, a point (x, y) of nwSquare lands at (864x, 486 - 486y), which
    // flips the framebuffer image vertically.
    egl.modelviewMatrix().translatef(0, 486, 0);
    egl.modelviewMatrix().scalef(864, -486, 1);
    var finalTexture = Texture.create(fullscreenFramebufferObjectRgb);
    finalTexture.bind2d(egl, 0);
    egl.nwSquare.render();
    finalTexture.unbind2d(egl, 0);
    egl.modelviewMatrix().pop();

    egl.popAttribs();
  }

  /**
   * The directory is resolved under the content root by Global.contentRelative.
   */
  static File getScriptsDirectory() {
    return Global.contentRelative(SCRIPTS_DIRECTORY_NAME);
  }
}
