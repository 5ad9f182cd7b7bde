/*
 * Runs a grid-based puzzle minigame of worms, holdable cell entities, debris and love zones, drawn
 * over a painted terrain. init2 loads shaders and sprite folders, creates the terrain, then two
 * anonymous renderer entities: one draws debris and cell-entity shadows, the other draws nametags,
 * the bottom HUD band and the detailed worm cards. It then creates the camera and the Editor2D
 * that loads levels from levelsDir. The editor reports map and mode changes to stateChanged, which
 * clears the shared per-map collections, resets level and score, and chooses the music order.
 * Static helpers reach the running object through instance(Sleuth.class), and the shadowStage flag
 * set by shadowOn/shadowOff decides which square model getNWSquare hands out.
 */
package mini.sleuth;

import static bogus.core.BogusCore.egl;
import static owg.util.opengl.ColorF.BLACK;
import static owg.util.opengl.ColorF.WHITE;
import static owg.util.opengl.TextureLib.tex;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.settings.Settings;

import fenlanix.Fenlanix;

import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mini.owg.OwgMinigame;
import mini.sleuth.game.BiHashMap;
import mini.sleuth.game.Debris;
import mini.sleuth.game.Named;
import mini.sleuth.game.Resettable;
import mini.sleuth.game.entities.CellEntity;
import mini.sleuth.game.entities.HoldableCellEntity;
import mini.sleuth.game.entities.Spawner;
import mini.sleuth.game.entities.placeable.Borgus;
import mini.sleuth.game.entities.placeable.LoveZone;
import mini.sleuth.game.entities.placeable.Worm;

import owg.util.Calc;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.linking.Link;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

import world.Global;

public class Sleuth extends OwgMinigame implements Editor2D.EditorListener, PaintedTerrainMinigame {

	/**
	 * Two-way map between grid cells and the entities on them; the inverse lookup answers from the
	 * entity's own cell field, and the assertion checks that the stored inverse agrees when
	 * assertions are enabled.
	 */
	public BiHashMap<Point, CellEntity> grid = new BiHashMap<Point, CellEntity>() {
			@Override
			public Point getInverse(CellEntity c) {
				assert c.cell == inverse.get(c);
				return c.cell;
			}

		};
		
	public final static ColorF FONT_COLOR = new ColorF("#07307C");
	
	/**
	 * Builds the size-15 renderer shared by both wrappers; subclasses may override this and
	 * fontScale, which the instance initializer reads before any constructor body runs.
	 */
	protected TTFFontRenderer font() {
		return new TTFFontRenderer(TTFFontRenderer.getFont("UbuntuMono-B")
			.deriveFont(Font.PLAIN, 15), 1.3f, FONT_COLOR, false);
	}
	
	protected float fontScale() {
		return 1;
	}
	
	final public ScaledFontWrapper font, font2;
	private final HPRF shearedNWSquare;
	final public List<Worm> shippedWorms = new LinkedList<>();

	protected boolean shadowStage = false;
	
	{
		// Instance initializer: the renderer is forced to initialize against egl once, and font2
		// uses two thirds of font's scale, so a fontScale of 1 gives 0.667.
		TTFFontRenderer e = font();
		e.forceInitialization(egl);
		font = new ScaledFontWrapper(e, fontScale());
		font2 = new ScaledFontWrapper(e, fontScale() * 2/3f);
		
		// Unit square whose top edge is shifted right by a quarter
		shearedNWSquare = egl.genModel("sheared NW Square", true, false, 5, 2, false, 0, 2, 0);
		HPRF square = shearedNWSquare;
		// Vertices come in bottom/top pairs at x 0 and x 1 so quad can join them; texture
		// coordinates stay those of an unsheared square, so a texture is skewed with the shape.
		square.addVertex(new VertexF(new float[] {0, 1}, new float[] {0, 0, 1}, null, new float[] {0, 1}, null));
		square.addVertex(new VertexF(new float[] {.25f, 0}, new float[] {0, 0, 1}, null, new float[] {0, 0}, null));
		square.addVertex(new VertexF(new float[] {1, 1}, new float[] {0, 0, 1}, null, new float[] {1, 1}, null));
		square.addVertex(new VertexF(new float[] {1.25f, 0}, new float[] {0, 0, 1}, null, new float[] {1, 0}, null));
		square.quad(false);
		square.end(egl);
	}
	
	/**
	 * True only between a shadowOn call and its matching shadowOff.
	 */
	public static boolean getShadowStage() {
		return Sleuth.instance(Sleuth.class).shadowStage;
	}
	
	/**
	 * Renderers call this instead of egl.nwSquare, so during a shadow pass they draw the sheared
	 * shape, or whatever a subclass returns from getShadowNWSquare.
	 */
	public static HPRF getNWSquare() {
		Sleuth s = instance(Sleuth.class);
		if (s.shadowStage) {
			return s.getShadowNWSquare();
		}
		return egl.nwSquare;
	}

	final public SleuthSpawner spawner;
	/**
	 * Largest progress among all spawners, recomputed in beginStep; stays 0 when there are no
	 * spawners.
	 */
	private float spawnProg = 0;
	/**
	 * Counts unpaused HUD renders and wraps, so it stays in 0..299.
	 */
	public short unpausedRender300 = 0;
	/**
	 * The named set last laid out; nametag positions are recomputed only when the current set
	 * differs, and emptying it forces a non-empty set to be laid out again.
	 */
	private Set<CellEntity> previousNametags = new LinkedHashSet<>();
	
	public float getSpawnProg() {
		return spawnProg;
	}
	
	public Camera2D camera;
	public Editor2D editor;
	public ShaderProgram dither, colorize, noise, wobble;
	/**
	 * Debris grouped by texture so each texture is bound once per drawing pass.
	 */
	private final HashMap<Tex, LinkedList<Debris>> debris = new HashMap<>();
	/**
	 * Destroyed members are revived, and reset when Resettable, whenever play mode starts.
	 */
	private final List<EntityBase> persistent = new LinkedList<>();
	/**
	 * Set to 1 when a worm card is added and eased back toward 0 on each HUD render; it lifts and
	 * stretches the card of the most recent worm.
	 */
	private float detailedFX = 0;
	private Worm recent;
	final public List<Worm> worms = new ArrayList<>();
	/**
	 * Insertion order fixes the left-to-right order of the worm cards.
	 */
	private final Set<Worm> detailedWorms = new LinkedHashSet<>();
	private final List<LoveZone> loveZones = new LinkedList<>();
	/**
	 * Cells occupied by love zones, filled by addLoveZone and cleared with the map.
	 */
	final public Set<Point> quickStop = new LinkedHashSet<>();
	final public List<Spawner> spawners = new LinkedList<>();
	public final static String MAIN1 = "the worm matchmaker.ogg", MAIN2 = "the worm matchmaker ambient.ogg";
	final public String areaName, firstLevel, levelsDir;
	private final boolean startInEditor;
	private final String spritesDir, paintsDir;
	private static final String DEFAULT_DIR = "normal";
	public static final String DEFAULT_SPRITES_DIR = DEFAULT_DIR + "/sprites",
		COMPLETE = "worm winner.ogg",
		FINAL_LEVEL = "YOU_WIN";
	
	public Sleuth(SleuthSpawner spawner) {
		// Defaults: area "Grounds", first level level1.dat, starts in play mode, sprites and
		// levels under "normal", paints in "paints".
		this(spawner, "Grounds", "level1.dat", false, DEFAULT_DIR, "paints");
	}

	public float wormScale() {
		return 1;
	}
	
	/**
	 * spritesAndLevelsDir feeds both sub-folders; with "normal", sprites come from normal/sprites
	 * and levels from normal/levels.
	 */
	protected Sleuth(SleuthSpawner spawner, String areaName, String firstLevel, boolean startInEditor, String spritesAndLevelsDir, String paintsDir) {
		this.spawner = spawner;
		this.spritesDir = spritesAndLevelsDir + "/sprites";
		this.levelsDir = spritesAndLevelsDir + "/levels";
		this.areaName = areaName;
		// A null first level stays null, and the editor then gets no start map; otherwise it
		// becomes a path such as normal/levels/level1.dat.
		this.firstLevel = firstLevel == null
			? firstLevel
			: levelsDir + "/" + firstLevel;
		this.startInEditor = startInEditor;
		this.paintsDir = paintsDir;
	}
	
	public static void clearNametags() {
		((Sleuth)instance(Sleuth.class)).previousNametags.clear();
	}
	
	/**
	 * Hook run right after the four built-in fragment shaders are loaded.
	 */
	protected void loadAdditionalShaders() {
	}
	
	@Override
	protected void init2() {
		dither = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/ditherScaled.frag"));
		colorize = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/colorize2.frag"));
		noise = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/additiveOrSubtractiveNoise.frag"));
		wobble = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/wobble.frag"));
		loadAdditionalShaders();
		
		// Sprites, paints and strokes folders are all registered, honouring the power-of-two
		// texture setting.
		Global.addContentSprites(TextureLib.loadDir(Global.contentRelative(spritesDir), Settings.settings.forcePOTS));
		Global.addContentSprites(TextureLib.loadDir(Global.contentRelative(paintsDir), Settings.settings.forcePOTS));
		Global.addContentSprites(TextureLib.loadDir(Global.contentRelative("strokes"), Settings.settings.forcePOTS));
		
		// The terrain draws into a terrainWidth by terrainHeight framebuffer, 1024 by 1024 unless
		// overridden, and the depths set here and on the two renderers fix their relative drawing
		// order.
		PaintedTerrain terrain = new PaintedTerrain(list, new FramebufferObject(egl, terrainWidth(), terrainHeight(), false, true), 864, 486, 32);
		registerIndividual(terrain);
		terrain.setDepth(2147483637);
		
		new EntityBase(list) {
			
			// Music speeds up with spawner progress: maxProg 0.5 gives a frequency of 1.1.
			@Override public void beginStep() {
				float maxProg = 0;
				for (Spawner s: spawners) {
					maxProg = Math.max(maxProg, s.getProgress());
				}
				
				Sleuth.this.spawnProg = maxProg;
				
				Audio.musicFrequency = 1 + maxProg * .2f;
			}
			
			@Override public void step() {
			}
			
			@Override public void endStep() {
			}
			
			// Binds each texture once and renders every debris piece using it, leaving texturing
			// disabled afterwards.
			private void debris() {
				for (Tex t: debris.keySet()) {
					egl.enableTexture2D(t, 0);
					for (Debris j: debris.get(t)) {
						j.render();
					}
				}
				
				egl.disableTexture();
			}
			
			// Debris is drawn twice, first as a shadow offset by (1, -0.2) and then normally on
			// top; cell entities get only their shadow pass from this renderer.
			@Override public void render() {
				MatrixStack mv = egl.modelviewMatrix();
				egl.disableTexture();
				
					shadowOn();
						
						mv.push();
							mv.translatef(1, -.2f, 0);
							debris();
						mv.pop();
					shadowOff();
					
					debris();
					
					shadowOn();
						for (EntityBase e:list) {
							if (e instanceof CellEntity) {
								e.render();
							}
						}
					shadowOff();
			}
		}.setDepth(2147483597);
		
		new EntityBase(list) {
			
			@Override public void beginStep() {
			}
			
			@Override public void step() {
			}
			
			@Override public void endStep() {
			}
			
			// 864 / 5 = 172.8, so five worm cards span the screen, and 5 * 14 = 70 is the height
			// of the HUD band from y 416 to 486.
			final float cw = 172.8f,
				ch = 5*14;
			
			final float holdableIconSize = .75f;
			
			private Random r = new Random();
			// Respawns heart i below the screen (y 518) at a random x with scale 4 to 16, aimed at
			// a goal within 64 px sideways and between y 352 and 384. spd is the step that
			// accelerateTowards takes from the start at speed s, and life is distance over speed;
			// a distance of 150 at s = 0.5 gives 300 frames.
			private void heartReplace(int i) {
				at[i].set(r.nextFloat() * 864, 416 + ch + 32);
				scale[i] = 4 + r.nextFloat() * 12;
				
				V2F goal = new V2F(at[i].p[0] - 64 + r.nextFloat() * 128, 416 - 32 - r.nextFloat() * 32);
				float s = .25f + 1 * r.nextFloat();
				
				spd[i].set(at[i]).accelerateTowards(goal, s).sub(at[i]);
				
				life[i] = (int) (at[i].distance(goal)/s);
			}
			
			final int hearts = 128;
			final V2F[] at = new V2F[hearts];
			final V2F[] spd = new V2F[hearts];
			final float[] scale = new float[hearts];
			final int[] life = new int[hearts];
			final ColorF none = ColorF.WHITE.deriveAlpha(.25f);
			final Tex detailed = tex("detailed");
			int size = 0;
			int[] x, y, width;
			Named[] named;
			final ColorF hud = new ColorF("#B2D2E8");
			{
				for(int i = 0; i < hearts; ++i) {
					at[i] = new V2F();
					spd[i] = new V2F();
					heartReplace(i);
				}
				
				detailed.setRepeating(egl, false, false);
			}
			
			// Clamps a tag centre so the half-width stays inside 0..864; x = 5 with half = 20
			// becomes 20.
			private int limitX(int x, int half) {
				return Math.min(864 - half, Math.max(half, x));
			}
			
			// Same clamp vertically, keeping tags above the HUD band at 416.
			private int limitY(int y, int penSizeHalf) {
				return Math.min(416 - penSizeHalf, Math.max(y, penSizeHalf));
			}
			
			// When tags a and b overlap, they are separated along the axis of the smaller overlap,
			// with the sign flipped if b lies left of or above a. a moves half the overlap away,
			// and b takes the remainder after a's clamping. With a 10 px overlap, a moves 5 and b
			// moves 5; if clamping lets a move only 2, b moves 8.
			private void nudgeBoth(java.awt.Rectangle[] rect, int[] x, int[] y, int[] half, int penSize, int a, int b) {
				if (rect[a].intersects(rect[b])) {
					Rectangle2D intersection = rect[a].createIntersection(rect[b]);
					int w = (int) intersection.getWidth();
					int h = (int) intersection.getHeight();
					
					int p;
					if (w < h) {
						if (rect[b].x < rect[a].x) {
							w *= -1;
						}
						w -= (p = x[a]) - (x[a] = limitX(x[a] - w/2, half[a]));
						x[b] = limitX(x[b] + w, half[b]);
					} else {
						if (rect[b].y < rect[a].y) {
							h *= -1;
						}
						h -= (p = y[a]) - (y[a] = limitY(y[a] - h/2, penSize/2));
						y[b] = limitY(y[b] + h, penSize/2);
					}
				}
			}
			
			// Moves only tag a, by the full overlap, out of the given rectangle along the axis of
			// the smaller overlap.
			private void nudgeOne(java.awt.Rectangle[] rect, int[] x, int[] y, int[] half, int penSize, int a, java.awt.Rectangle from) {
				if (rect[a].intersects(from)) {
					Rectangle2D intersection = rect[a].createIntersection(from);
					int w = (int) intersection.getWidth();
					int h = (int) intersection.getHeight();
					
					if (w < h) {
						if (from.x < rect[a].x) {
							w *= -1;
						}
						x[a] = limitX(x[a] - w, half[a]);
					} else {
						if (from.y < rect[a].y) {
							h *= -1;
						}
						y[a] = limitY(y[a] - h, penSize/2);
					}
				}
			}
			
			@Override public void render() {
				// Nametags, the throw preview and actions are drawn only while a Borgus exists;
				// the HUD is drawn regardless.
				Borgus b = getIndividual(Borgus.class);
				
				MatrixStack mv = egl.modelviewMatrix();
				MatrixStack tx = egl.textureMatrix();
				
					Set<CellEntity> l = null;
					Set<Worm> owners = new LinkedHashSet<>();
					if (b != null) {
						b.renderThrow(egl.modelviewMatrix());
						
						if (b.actions != null) {
							b.actions.render(Sleuth.instance(Sleuth.class));
						}
						
						// Collects the opposite owner of each tagged entity's ownership link so
						// the matching worm cards can be highlighted.
						l = b.getNamedCellEntity();
						for (CellEntity c: l) {
							if (!c.ownedBy.isEmpty()) {
								owners.add(c.ownedBy.getOppositeOwner());
							}
						}
						
						if (!l.equals(previousNametags)) {
							size = l.size();
							named = new Named[size];
							x = new int[size];
							y = new int[size];
							width = new int[size];
							int[] half = new int[size];
							int penSize = (int) getTextboxPenSize(font);
							java.awt.Rectangle[] tags = new java.awt.Rectangle[size];
							java.awt.Rectangle noOccupy = b.getThrowToAsRectangle();

							int i = 0;
							for (CellEntity c: l) {
								CellEntity t = c;
								// An entity that holds a different holdable shows the holdable's
								// name instead of its own.
								HoldableCellEntity h = c.peekHoldable();
								if (h != null && h != c) {
									t = h;
								}

								width[i] = (int) font.getStringWidth((named[i] = (Named) t).name());
								// Half-width adds 26 before halving, so a 100 px name gives 63.
								half[i] = (26 + width[i])/2;
								x[i] = limitX((int) c.pos.x() + 16, half[i]);
								// Tags sit 16 px right of the entity and 16 px above it, less the
								// offset; the Borgus supplies the offset for the item it holds.
								y[i] = limitY((int) c.pos.y() - (16 - (int) (named[i] == b.getHolding() ? b.heldNametagOffset() : named[i].nametagOffset())), penSize/2);	
								tags[i] = new java.awt.Rectangle(x[i] - half[i], y[i] - penSize/2, width[i], penSize);
								++i;
							}

							// Push two overlapping nametags apart and away from the throw target
							if (tags.length == 2) {
								// Only a pair of tags is separated; a single tag or three or more
								// are left where they were placed.
								nudgeBoth(tags, x, y, half, penSize, 0, 1);
								if (noOccupy != null) {
									for (int i1 = 0; i1 < 2; ++i1) {
										nudgeOne(tags, x, y, half, penSize, i1, noOccupy);
									}
								}
							}

							// Keeps the set object itself, so the next frame compares against it.
							previousNametags = l;
						}
						
						// Tags are drawn with the noise shader, sampling nametag noise on texture
						// unit 1, and use the positions from the last layout.
						if (l.size() > 0) {
							egl.useProgram(noise);
							noise.enableUniform1f("base", 8/255f);
							noise.enableUniform1f("noiseScale", 16f/egl.getViewport().width);
						
							egl.enableTexture2D(1, tex("nametagNoise"), 0);

							for (int i = 0; i < size; ++i) {
								if (named[i].nametagColor() != null) {
									egl.setColor(named[i].nametagColor());
								} else {
									egl.setColor(WHITE);
								}

								mv.push();
								mv.translatef(x[i], y[i], 0);
								textbox(mv, font, .5f, width[i], named[i].name());
								mv.pop();
							}

							egl.disableTexture(1);

							egl.useDefaultProgram();
						}
						
						egl.setColor(WHITE);
					}
					
					{
						// The HUD band rectangle is first written into the stencil with value 1
						// wherever alpha passes, so the tiled background, hearts and dark strip
						// that follow appear only inside the band.
						egl.setAlphaTestEnabled(true);
						egl.setAlphaTestThreshold(.009f);

						egl.clearStencil(0);
						egl.setStencilTestEnabled(true);

						// GL_ALWAYS; GL_KEEP, GL_KEEP, GL_REPLACE
						egl.setStencilFunc(519, 1, 0xFF);
						egl.setStencilOp(7680, 7680, 7681);
						egl.disableTexture();
							mv.push();
								mv.translatef(0, 416, 0);
								mv.scalef(864, 14*5, 1);
								egl.nwSquare.render();
							mv.pop();

						// GL_EQUAL; GL_KEEP, GL_KEEP, GL_KEEP
						egl.setStencilFunc(514, 1, 0xFF);
						egl.setStencilOp(7680, 7680, 7680);
						// From here drawing is limited to stencil value 1; alpha testing is turned
						// off so the background is not clipped by its own alpha.
						egl.setAlphaTestEnabled(false);
							mv.push();
								mv.scalef(864, 486, 1);

								tx.push();
									// The texture matrix repeats a 64 px tile 13.5 times across
									// and about 7.6 times down.
									tx.scalef(864f/64, 486f/64, 1);
									egl.enableTexture2D(tex("tiledBG"), 0);
									egl.nwSquare.render();
								tx.pop();
							mv.pop();
						
						// Hearts move and age only while unpaused, drawn with multiply blending,
						// and normal premultiplied blending is restored afterwards.
						if (!isPaused()) {
							unpausedRender300 = (short) ((unpausedRender300 + 1) % 300);
							
							egl.setBlendMode(BlendMode.MULTIPLY);
								egl.enableTexture2D(tex("heartFX"), 0);
								for(int i = 0; i < hearts; ++i) {
									if (--life[i] <= 0) {
										heartReplace(i);
									}
									
									at[i].add(spd[i]);
									mv.push();
										mv.translatef(at[i].p[0], at[i].p[1], 0);
										mv.scalef(scale[i], scale[i], 1);
										egl.unitSquare.render();
									mv.pop();
								}
								egl.setBlendMode(BlendMode.NORMAL_PRE);
						}
						
						// Quarter-alpha black strip 10.5 px tall along the top edge of the band.
						egl.setColor(BLACK.deriveAlpha(.25f));
						egl.disableTexture();
							mv.push();
							mv.translatef(0, 416, 0);
							mv.scalef(864, 10.5f, 1);
							egl.nwSquare.render();
						mv.pop();
						egl.setColor(WHITE);

						egl.setStencilTestEnabled(false);
					}
					
					// The title and score are drawn twice: once in FONT_COLOR as a drop shadow,
					// then 2 px up and left in the hud colour.
					font.setColor(FONT_COLOR);
					
					mv.push();
						mv.translatef(2, 390, 0);
						
						// Shows "Final <area>" when the next level is the win marker, and
						// otherwise the area and level number, such as "Grounds 3".
						String grounds = ((SleuthRoomSettings)editor.getRoomSettings()).nextLevel.get().equals(FINAL_LEVEL)
							? "Final " + areaName
							: areaName + " " + level;
						
						for (int i = 0; i < 2; ++i) {
							mv.push();
								mv.translatef(34, 8, 0);
								mv.scalef(2, 2, 1);
								font.render(egl, grounds, 0, 0, Compass.NORTHWEST);	
							mv.pop();
							mv.push();
								mv.translatef(830, 8, 0);
								mv.scalef(2, 2, 1);
								font.render(egl, score + "g", 0, 0, Compass.NORTHEAST);	
							mv.pop();
							font.setColor(hud);
							mv.translatef(-2,-2,0);
						}
					mv.pop();
						
				font.setColor(FONT_COLOR);
					
				// Heaviest detailed worm, used to size every worm picture relative to it.
				float max = 0;
				for(Worm w: detailedWorms) {
					max = Math.max(max, w.weightProperty.get().intValue());
				}

				mv.push();
					mv.translatef(0, 416, 0);

					for(Worm w: detailedWorms) {
						mv.push();

							// The lift is 0.125 for a worm that is tagged or owns a tagged entity,
							// and detailedFX for the most recent worm, whichever is larger; a
							// fresh card with detailedFX = 1 rises 70 px and is drawn twice as
							// tall.
							float fxAmount = Math.max((l == null || !l.contains(w)) && !owners.contains(w) ? 0 : .125f, w == recent ? detailedFX : 0);
							
							mv.translatef(0, -14*5 * fxAmount, 0);

							mv.push();
								mv.push();
									egl.enableTexture2D(detailed, 0);
									egl.setColor(w.detailerColor);
									mv.scalef(cw, ch * (1 + fxAmount), 1);
									egl.nwSquare.render();
								egl.setColor(WHITE);
								mv.pop();

								mv.push();
									mv.translatef(10*3.5f, 67, 0);
									// Picture size runs from 27 to 54; weight 50 against a maximum
									// of 100 gives 0.75 * 54 = 40.5.
									float s = (.5f + w.weightProperty.get().intValue()/max * .5f) * 54;
									mv.scalef(s, s, 1);
									w.renderWorm(mv);
								mv.pop();

								egl.useProgram(noise);
								noise.enableUniform1f("base", 8/255f);
								noise.enableUniform1f("noiseScale", 16f/egl.getViewport().width);

								egl.enableTexture2D(1, tex("nametagNoise"), 0);

								mv.translatef(10*4.6f, 8, 0);
								egl.setColor(w.nametagColor());
								textbox(mv, font, 0, w.name());
								egl.setColor(WHITE);
							mv.pop();

							mv.push();
							
								mv.translatef(10*4.6f, 14*2, 0);

								textbox(mv, font2, 0, w.weight() + "g");
							mv.pop();
				
							egl.disableTexture(1);

							egl.useDefaultProgram();
							
							// The like icon is dimmed when the worm has no satisfier; otherwise
							// the satisfier's opposite owner is drawn to the left of it.
							boolean noSatisfiers = w.satisfies.isEmpty();
						
							mv.push();
								mv.translatef(0, 10, 0);
							
								egl.enableTexture2D(tex("like"), 0);
								mv.push();
									mv.translatef(162.8f, 0, 0);
								
									mv.push();
										mv.translatef(0, 4, 0);
										mv.scalef(8, 8, 1);
										if (noSatisfiers) {
											egl.setColor(none);
										}
										egl.unitSquare.render();
									egl.setColor(WHITE);
								mv.pop();

								if (!noSatisfiers) {							
									mv.translatef(-32, -8, 0);
									mv.scalef(.75f, .75f, 1);
									w.satisfies.getOppositeOwner().renderSimplest(mv);
								}
								mv.pop();

								mv.translatef(0, 46, 0);

								egl.disableTexture();
								egl.setColor(w.nametagColor().deriveMix(BLACK, .5f).deriveAlpha(.25f));
								mv.push();
									mv.translatef(72.8f, -14*2, 0);
									mv.scalef(96, 14/3.5f, 1);
									egl.nwSquare.render();
								mv.pop();
								egl.setColor(WHITE);

								egl.enableTexture2D(tex("bonus"), 0);
								mv.push();
									mv.translatef(162.8f, 0, 0);
								
									mv.push();
										mv.scalef(8, 8, 1);
										// The bonus icon is dimmed when there are no bonuses; each
										// bonus owner is drawn further left, stepping 26 px.
										if (w.bonuses.isEmpty()) {
											egl.setColor(none);
										}
										egl.unitSquare.render();
									egl.setColor(WHITE);
								mv.pop();

								mv.translatef(-32, -10, 0);
								for (Link<? extends HoldableCellEntity, ? super Worm> ll: w.bonuses) {
									mv.push();
										mv.scalef(.75f, .75f, 1);
										ll.getOwner().renderSimplest(mv);
									mv.pop();

									mv.translatef(-26, 0, 0);
								}

							mv.pop();
						mv.pop();
						
						mv.pop();
						// Moves right one card width for the next worm.
						mv.translatef(cw, 0, 0);
					}
				mv.pop();
				// Eases the pop effect back toward 0 on every render.
				detailedFX = Calc.approachDiv(detailedFX, 0, 16);
			}
		}.setDepth(-2147481648);
		
		// The camera covers the same 864 by 486 area that the HUD coordinates assume.
		camera = new Camera2D(list, V2D.ZERO.clone(), new V2D(864, 486), BogusCore.panel, true, -100, 100);
		// The editor starts in play mode unless startInEditor is set, reports state changes back
		// to this object, and instantiates placeable entities from the named package.
		editor = new Editor2D(list, BogusCore.getCanvas(), Global.contentRelative(levelsDir), firstLevel == null ? null : Global.contentRelative(firstLevel), !startInEditor, Collections.singleton(this), Editor2D.STEP_NOT_PLACEABLE2D, SleuthRoomSettings.class, null, camera, startInEditor, "mini.sleuth.game.entities.placeable");
	}

	/**
	 * Quarter-alpha white with shadow blending; it must be paired with shadowOff, which also
	 * clears the flag that getNWSquare reads.
	 */
	protected void shadowOn() {
		egl.setColor(WHITE.deriveAlpha(.25f));
		egl.setBlendMode(BlendMode.SHADOW);
		
		shadowStage = true;
	}
	
	protected void shadowOff() {
		egl.setColor(WHITE);
		egl.setBlendMode(BlendMode.NORMAL_PRE);
		
		shadowStage = false;
	}
	
	public boolean canShadowWobble() {
		return true;
	}
	
	protected HPRF getShadowNWSquare() {
		return shearedNWSquare;
	}
	
	/**
	 * Draws a 13 by 10 dialog bubble, then the 8 by 8 expression texture over it, leaving
	 * texturing disabled.
	 */
	public static void dialog(MatrixStack mv, Tex expr) {
		mv.push();
			mv.push();
				mv.scalef(13, 10, 1);
				egl.enableTexture2D(tex("dialog"), 0);
				egl.unitSquare.render();
			mv.pop();

			mv.scalef(8, 8, 1);
			egl.enableTexture2D(expr, 0);
			egl.unitSquare.render();
			egl.disableTexture();
		mv.pop();
	}

	/**
	 * Measures the text, then draws it as a textbox of exactly that width.
	 */
	public void textbox(MatrixStack mv, ScaledFontWrapper font, float originX, String text) {
		textbox(mv, font, originX, font.getStringWidth(text), text);
	}
	
	/**
	 * For font size 15 the pen size is 18.
	 */
	private static float getTextboxPenSize(ScaledFontWrapper font) {
		return 3 + font.getSize();
	}
	
	/**
	 * Draws a pill: circle caps at 0 and at width, a bar between them, and centred text. originX
	 * shifts the box left by that fraction of its width (0 left-aligned, 0.5 centred), and the
	 * text is moved down by 3 * size / 15, which is 3 px at size 15. mv is translated without a
	 * push, so callers wrap the call in push/pop.
	 */
	public void textbox(MatrixStack mv, ScaledFontWrapper font, float originX, float width, String text) {
		mv.translatef(width * -originX, 3 * font.getSize()/15f, 0);
		float pensize = getTextboxPenSize(font);
		egl.enableTexture2D(tex("circle"), 0);

		mv.push();
			mv.scalef(pensize / 2, pensize / 2, 1);
			egl.unitSquare.render();
		mv.pop();

		mv.push();
			mv.translatef(width, 0, 0);
			mv.scalef(pensize / 2, pensize / 2, 1);
			egl.unitSquare.render();
		mv.pop();

		egl.disableTexture();
		mv.push();
			mv.translatef(0, -pensize / 2, 0);
			mv.scalef(width, pensize, 1);
			egl.nwSquare.render();
		mv.pop();

		font.render(egl, text, width / 2, font.scale(1), Compass.CENTER);
	}

	@Override
	public InstanceList getList() {
		return list;
	}
	
	@Override
	public void completed() {
	}
	
	/**
	 * Creates a texture's debris list on its first use and appends to it.
	 */
	public static void debris(Tex t, Debris d) {
		Sleuth s = instance(Sleuth.class);
		LinkedList<Debris> ll = s.debris.get(t);
		if (ll == null) {
			s.debris.put(t, ll = new LinkedList<>());
		}
		ll.add(d);
	}
	
	/**
	 * Adding a worm that is already in the set keeps its place but still plays the sound and
	 * restarts its pop effect.
	 */
	public void addDetailedWorm(Worm w) {
		Audio.play("discover", null, 1, null, 1);
		detailedWorms.add(w);
		recent = w;
		detailedFX = 1;
	}
	
	public List<LoveZone> getLoveZones() {
		return loveZones;
	}
	
	public void addLoveZone(LoveZone l) {
		loveZones.add(l);
		quickStop.add(l.cell);
	}

	/**
	 * level selects the music order and shows in the title; score is shown in grams.
	 */
	public int score, level;
	/**
	 * When set, the next map start leaves the current music playing and clears the flag.
	 */
	public boolean restartFlag = false;
	
	protected int terrainWidth() {
		return 1024;
	}
	
	protected int terrainHeight() {
		return 1024;
	}
	
	@Override
	public void stateChanged(Editor2D editor, Editor2D.Flag s) {
		// Opening a map or discarding the current one empties every per-map collection and the
		// terrain strokes so that no entities from the old map remain referenced.
		if (s == Editor2D.Flag.DESTROYING_CURRENT_MAP_STATE || s == Editor2D.Flag.OPENING_MAP) {
			grid.clear();
			debris.clear();
			
			worms.clear();
			detailedWorms.clear();
			recent = null;
			loveZones.clear();
			quickStop.clear();
			
			spawners.clear();
			
			getIndividual(PaintedTerrain.class).clearStrokes();
		} else if (s == Editor2D.Flag.PLAY_MODE_STARTED) {
			// Each play session starts from level 1 with a score of 0.
			level = 1;
			score = 0;
			
			for (EntityBase e: persistent) {
				if (e.isDestroyed()) {
					e.revive();
					if (e instanceof Resettable)  {
						((Resettable) e).reset();
					}
				}
			}
		} else if (s == Editor2D.Flag.EDIT_MODE_STARTED) {
			Audio.stopMusic(0);
		} else if (s == Editor2D.Flag.MAP_STARTED) {
			if (!restartFlag) {
				// Even levels start with the ambient track, odd levels with the main theme, both
				// in one playlist.
				if (level%2==0) {
					Audio.playMusic(0, 60, 0.8, new String[] {MAIN2, MAIN1});
				} else {
					Audio.playMusic(0, 60, 0.8, new String[] {MAIN1, MAIN2});
				}
			} else {
				restartFlag = false;
			}
		}
	}
}
