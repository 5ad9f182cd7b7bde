/*
 * Runs the gallery minigame: the constructor allocates four offscreen framebuffers and shared
 * containers, and init2 loads paintings into one array texture, builds models, shaders and
 * entities, and restores the saved State and Scenario. Each tick, step advances the entity lists
 * and falling paintings, while render draws the scene and then repeats a scissored pass into the
 * reticle framebuffer. That pass encodes surface normals and selection IDs, and the pixel read
 * back at screen centre picks the moused Interactable and orients the reticle. A final highlight
 * pass outlines the highlighted object through the selection and glow framebuffers. dispose2
 * writes State and Scenario back with Kryo, and the static helpers cache per-model triangle
 * octrees and wall-edge data for cylinder collision.
 */
package mini.gallery;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.core.flow.ReturnToMapException;
import bogus.minigame.Pause;

import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import fenlanix.GoodLightingUtil;
import fenlanix.Fenlanix;
import fenlanix.tmgc.Tamagotchi;
import fenlanix.tmgc.TamagotchiManager;
import fenlanix.tmgc.TamagotchiTex;
import fenlanix.util.ClipSequence;
import fenlanix.util.ClonedClipSequence;
import fenlanix.util.FenlanixCamera3D;

import java.awt.Dimension;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

import javax.imageio.ImageIO;

import mini.collage.Collage;
import mini.collage.ScaledTex;
import mini.drum.ModelEntity;
import mini.gallery.tv.Dassdogg;
import mini.gallery.tv.Genitals;
import mini.gallery.tv.Gregg;
import mini.gallery.tv.Nature;
import mini.gallery.tv.Posh;
import mini.loan.Debitor;
import mini.owg.MinEntity;
import mini.owg.OwgMinigame;
import mini.sleuth.game.entities.CellEntity;
import mini.tulips.Bobuck;

import owg.util.Asserter;
import owg.util.Calc;
import owg.util.ComponentDimensionSupplier;
import owg.util.DimensionSupplier;
import owg.util.data.ConstantIndexList;
import owg.util.data.IntList;
import owg.util.data.KryoInstance;
import owg.util.data.UnorderedPair;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.TreeInstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.Armature;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.Material;
import owg.util.opengl.Mtllib;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;

import world.Global;

public class Gallery extends OwgMinigame {

	public Gallery() {
		// Every step below issues raw GL calls, so the constructor must run with the GL context
		// current on the calling thread.
		GL gl = BogusCore.egl.getGL();

		{
			// Selection target: single-channel R8 colour plus a depth-stencil texture. Linear
			// filtering is used because render samples this texture while drawing the glow into
			// selectionGlow.
			final int w = 512 * 1;
			final int h = 512 * 1;

			final int[] selectionTex = new int[1];
			gl.glGenTextures(1, selectionTex, 0);
			gl.glBindTexture(GL.GL_TEXTURE_2D, selectionTex[0]);
			// The zeroed buffer holds one byte per texel for GL_RED/UNSIGNED_BYTE, so 512 × 512 =
			// 262144 bytes.
			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL3.GL_R8, w, h, 0, GL3.GL_RED,
					GL.GL_UNSIGNED_BYTE, ByteBuffer.allocate(w * h));
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
			gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

			// The depth id is boxed because FramebufferObject takes an Integer; selectionGlow
			// passes null there to get no depth attachment.
			final Integer selectionDepthTexture;
			final int[] selectionDepthIds = new int[1];
			gl.glGenTextures(1, selectionDepthIds, 0);
			selectionDepthTexture = selectionDepthIds[0];
			gl.glBindTexture(GL.GL_TEXTURE_2D, selectionDepthIds[0]);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
			// Storage is allocated with null data; GL_DEPTH24_STENCIL8 must be paired with
			// GL_DEPTH_STENCIL and GL_UNSIGNED_INT_24_8 or the allocation fails.
			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL3.GL_DEPTH24_STENCIL8, w, h, 0,
					GL3.GL_DEPTH_STENCIL, GL3.GL_UNSIGNED_INT_24_8, null);

			selection = new FramebufferObject(BogusCore.egl, selectionTex, selectionDepthTexture, w,
					h);
		}

		{
			// Target assigned to television: 256 × 256 RGB8 with nearest filtering; each row is
			// 256 × 3 = 768 bytes, a multiple of the default 4-byte unpack alignment.
			final int w = 256 * 1;
			final int h = 256 * 1;

			final int[] tvTex = new int[1];
			// Generate texture for this FBO.
			gl.glGenTextures(1, tvTex, 0);
			gl.glBindTexture(GL.GL_TEXTURE_2D, tvTex[0]);
			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGB8, w, h, 0, GL.GL_RGB, GL.GL_UNSIGNED_BYTE,
					ByteBuffer.allocate(w * h * 3));
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
			gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

			final Integer tvDepthTexture;
			final int[] tvDepthIds = new int[1];
			gl.glGenTextures(1, tvDepthIds, 0);
			tvDepthTexture = tvDepthIds[0];
			gl.glBindTexture(GL.GL_TEXTURE_2D, tvDepthIds[0]);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL3.GL_DEPTH24_STENCIL8, w, h, 0,
					GL3.GL_DEPTH_STENCIL, GL3.GL_UNSIGNED_INT_24_8, null);

			television = new FramebufferObject(BogusCore.egl, tvTex, tvDepthTexture, w, h);
		}

		{
			// Glow target: R8 colour and no depth attachment (null below). It only receives the
			// orthographic, additively blended glow pass in render.
			final int w = 512 * 1;
			final int h = 512 * 1;

			final int[] glowTex = new int[1];
			gl.glGenTextures(1, glowTex, 0);
			gl.glBindTexture(GL.GL_TEXTURE_2D, glowTex[0]);
			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL3.GL_R8, w, h, 0, GL3.GL_RED,
					GL.GL_UNSIGNED_BYTE, ByteBuffer.allocate(w * h));
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
			gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

			selectionGlow = new FramebufferObject(BogusCore.egl, glowTex, null, w, h);
		}

		{
			final int w = 256 * 1;
			final int h = 256 * 1;

			// Reticle target: 16 bits per RGBA channel, so render can read back the normal in RGB
			// and a selection ID up to 65535 in alpha as unsigned shorts. The buffer holds w × h ×
			// 4 shorts.
			final int[] reticleTex = new int[1];
			gl.glGenTextures(1, reticleTex, 0);
			gl.glBindTexture(GL.GL_TEXTURE_2D, reticleTex[0]);
			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL3.GL_RGBA16, w, h, 0, GL.GL_RGBA,
					GL3.GL_SHORT, ShortBuffer.allocate(w * h * 4));
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);

			final Integer reticleDepthTexture;
			final int[] reticleDepthIds = new int[1];
			gl.glGenTextures(1, reticleDepthIds, 0);
			reticleDepthTexture = reticleDepthIds[0];
			gl.glBindTexture(GL.GL_TEXTURE_2D, reticleDepthIds[0]);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL3.GL_DEPTH24_STENCIL8, w, h, 0,
					GL3.GL_DEPTH_STENCIL, GL3.GL_UNSIGNED_INT_24_8, null);

			gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

			reticle = new FramebufferObject(BogusCore.egl, reticleTex, reticleDepthTexture, w, h);
		}

		// If the image can't be read, the trace is printed and dialogBack stays null.
		try (InputStream is = new FileInputStream(
				Global.contentRelative("/sprites/dialog back_mag.png"))) {
			dialogBack = ImageIO.read(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		scaledTextures = new HashMap<>();
		textureNameIndices = new HashMap<>();
		// Same centre, size and depth that classifyModelTriangles gives each per-model triangle
		// octree.
		paintingOctree = new OctreeSet<>(new V3D(-38, 6, -5), 150, (byte) 6);
		shadowed = new LinkedHashSet<>();
		initialized = false;
		TextureLib.tex("gas cloud").setRepeating(BogusCore.egl, false, false);
		lastRenderedSelectionIDnext = 0;
		// A do-nothing owner is added first so it takes the lowest slot. Render treats ID 0, which
		// is what a cleared reticle pixel reads as, as nothing moused.
		selectionOwners = new ConstantIndexList<>(16);
		selectionOwners.add(new Interactable() {

			@Override
			public void mouseOver() {
			}

			@Override
			public void mouseLeave() {
			}

			@Override
			public void mouseClicked() {
			}

			@Override
			public String description() {
				return "DUMMY";
			}

			@Override
			public void render() {
			}

			@Override
			public void normals() {
			}

		});
		// Number of consecutively numbered "explo" sounds; see sfxCount.
		expSFX = sfxCount("explo");
		working = new MatrixStack(1, "Working Matrix");
		selectionTranslation = 0;
		falling = new LinkedList<>();
		// Sizes the main camera viewport from the panel, while the two suppliers below size it
		// from the reticle and selection textures.
		wrapped = new ComponentDimensionSupplier(BogusCore.panel);
		// The size is read from the framebuffer on each call, so camera.apply always matches the
		// texture it renders into.
		reticleSupplier = new DimensionSupplier() {

			@Override
			public int getWidth() {
				return reticle.getTextureWidth();
			}

			@Override
			public int getHeight() {
				return reticle.getTextureHeight();
			}

		};
		selectionSupplier = new DimensionSupplier() {

			@Override
			public int getWidth() {
				return selection.getTextureWidth();
			}

			@Override
			public int getHeight() {
				return selection.getTextureHeight();
			}

		};
		viewInverse = new MatrixStack(1, "View Transform Inverse");
		// Each colour pairs with the direction at the same index. init2 builds the lighting shader
		// for lightColors.length lights, so both arrays must change together.
		lightColors = new ColorF[] { new ColorF("#7A7D93"), new ColorF("#81999E") };
		lightDirs = new V3D[] { new V3D(0.1, -0.1, -1).normalize(),
				new V3D(-0.125, 0.075, 0.1).normalize() };
		assert lightColors.length == lightDirs.length;
		// -1 means nothing has been looked at until the first picking pass writes the alpha
		// channel here.
		lookatSelectionID = -1;
		reticleWorldNormal = new float[4];
		TextureLib.tex("selection").setRepeating(BogusCore.egl, true, true);
		reticleEnabled = false;
		reticleToggle = true;
		// Receives the world-space point under the screen centre from gluUnProject on each picking
		// frame.
		position = new float[3];
		reticleMatrix = new float[16];
		processed = new HashMap<>();
		selectionInsertionIndex = 0;
		// Rendered every frame regardless of DEBUG, but it starts with no positions, so nothing is
		// drawn until something adds to pos.
		debugHerpes = new Location("herpes", ColorF.RED);
	}

	/**
	 * Entity that draws the static surroundings in order: gallery mesh, stage lights, the lava
	 * plane, ambient occlusion and shadows, then the sky. Its material-dependent steps run only
	 * while galleryMesh.useMaterials is true, so the normals pass draws plain geometry.
	 */
	private final class Environment extends MinEntity {
		private final ObjModel lights;
		private final Material lightsMat;
		private final ObjModel sky;
		/**
		 * Sky scroll phase; it advances 0.0005 per tick, and prevStep keeps the previous value for
		 * interpolation in render.
		 */
		float step = 0;
		float prevStep;
		private final Tex skyMask = TextureLib.tex("sky mask");
		private final ObjModel aoMesh;

		private Environment(V2D pos, final ObjModel lights, final Material lightsMat,
				final ObjModel sky) {
			super(pos);
			// Repeats only along S, matching the horizontal texture scroll applied to the sky in
			// render.
			skyMask.setRepeating(BogusCore.egl, true, false);
			aoMesh = ObjModel.get(BogusCore.egl, Global.contentRelative("galleryAO.obj"), null,
					null);
			this.lights = lights;
			this.lightsMat = lightsMat;
			this.sky = sky;
		}

		@Override
		public void step() {
			prevStep = step;
			step += 0.0005f;
		}

		@Override
		public void render() {
			// Saves all attribute state; the matching popAttribs at the end keeps this method's
			// program, blend and depth changes from leaking into later entities.
			BogusCore.egl.pushAttribs(-1);
			galleryMesh.render();

			// init2 registers a Drummer only when a scenario was loaded.
			final Drummer d = getIndividual(Drummer.class);
			BogusCore.egl.textureMatrix().push();
			// The lights texture is swapped only in the material pass and only when a Drummer
			// exists. lightOffset then scrolls it along S, which init2 set to repeat.
			if (lights.useMaterials && d != null) {
				lightsMat.diffuseTex = TextureLib.tex(
						d.upset > 0 ? "stage lights dimmed" : "stage lights");
				BogusCore.egl.textureMatrix().translatef(d.lightOffset, 0, 0);
			}
			lights.render();
			BogusCore.egl.textureMatrix().pop();

			BogusCore.egl.textureMatrix().push();

			// The lava quad sits at z = -300 (the LAVA constant), and its scale of 3064 × 3 = 9192
			// equals the camera's far plane. In the material pass, the texture matrix moves
			// through the 3D lava texture by currentStep / 200 along r and tiles it 512 times
			// across the quad.
			if (galleryMesh.useMaterials) {
				BogusCore.egl.useProgram(lava);
				BogusCore.egl.textureMatrix().translatef(0, 0, currentStep / 200.0f);
				BogusCore.egl.textureMatrix().scalef(512, 512, 1);
				BogusCore.egl.enableTexture(GL3.GL_TEXTURE_3D, 0, lavaTexArray, 64, 64, 9);
			}
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translatef(0, 0, -300);
			BogusCore.egl.modelviewMatrix().scalef(3064 * 3, 3064 * 3, 1);
			BogusCore.egl.unitSquare.render();

			// Pops the texture matrix pushed before the lava block; the modelview push for the
			// quad is popped right after.
			BogusCore.egl.textureMatrix().pop();
			BogusCore.egl.modelviewMatrix().pop();

			// The AO mesh multiplies onto what is already drawn, with depth writes off so it can't
			// hide later geometry. Every Shadowed then draws its shadow with the "shadow" texture
			// bound.
			if (galleryMesh.useMaterials && aoMesh != null) {
				BogusCore.egl.setDepthMask(false);
				BogusCore.egl.useDefaultProgram();
				BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
				aoMesh.render();
				BogusCore.egl.enableTexture2D(TextureLib.tex("shadow"), 0);

				final MatrixStack mv = BogusCore.egl.modelviewMatrix();
				for (Shadowed s : shadowed) {
					s.shadow(mv);
				}
			}
			// Depth writes are turned back on before the sky, whichever branch ran above.
			BogusCore.egl.setDepthMask(true);
			BogusCore.egl.textureMatrix().push();
			if (galleryMesh.useMaterials) {
				// s is interpolated between ticks. The alpha uniform is max(1, hell × 8): a camera
				// at z = -75 gives 0.5 × 8 = 4, and any camera above z = -18.75 gives 1.
				float s = CellEntity.lerp(prevStep, step, BogusCore.getInterp());
				BogusCore.egl.setColor(ColorF.WHITE);
				BogusCore.egl.useProgram(alphaMask);
				alphaMask.enableUniform1f("alpha", Math.max(1, getHellInterp() * 8));
				alphaMask.enableUniform1f("offset", s * (float) Math.PI);
				BogusCore.egl.setBlendMode(BlendMode.NORMAL);
				BogusCore.egl.enableTexture2D(1, skyMask, 0);
				BogusCore.egl.textureMatrix().translatef(s, 0, 0);
			}
			sky.render();
			BogusCore.egl.textureMatrix().pop();
			BogusCore.egl.popAttribs();
		}
	}

	/**
	 * Default mode: it highlights the previously moused object with the wider glow, normal
	 * blending and the selectionMask program. Render only runs reticle picking while mode is this
	 * instance.
	 */
	final Mode def = new Mode() {

		@Override
		public Highlightable getHighlightable() {
			return prevMoused;
		}

		@Override
		public BlendMode getHighlightBlendMode() {
			return BlendMode.NORMAL;
		}

		@Override
		public boolean renderPlainHighlight() {
			return true;
		}

		@Override
		public HPRF getGlowHPRF() {
			return glow;
		}

		@Override
		public boolean useDefaultHighlightTime() {
			return true;
		}

		@Override
		public ShaderProgram useSelectionMaskProgram() {
			BogusCore.egl.useProgram(selectionMask);
			return selectionMask;
		}

		@Override
		public void beginRender() {

		}

		@Override
		public void endRender() {

		}
	};
	Mode mode = def;

	@Override
	public void completed() {

	}

	final ClipSequence err = new ClonedClipSequence("err", (byte) 3);

	private static final String SCENARIO = "scena.rio";

	/**
	 * Writes State to the save file and Scenario to the content directory; a failed write prints a
	 * trace and the rest of disposal continues. GL objects are released only when called on the GL
	 * thread.
	 */
	@Override
	protected void dispose2(boolean isGLThread) {
		err.dispose(isGLThread);

		try (Output output = new Output(new FileOutputStream(SAVE))) {
			KryoInstance.kryo(null).writeObject(output, state);

		} catch (FileNotFoundException | KryoException e) {
			e.printStackTrace();
		}

		try (Output output = new Output(
				new FileOutputStream(Global.contentRelative(SCENARIO)))) {
			KryoInstance.kryo(null).writeObject(output, scenario);
		} catch (FileNotFoundException | KryoException e) {
			e.printStackTrace();
		}

		afterReticleList.dispose(isGLThread);
		interactiveList.dispose(isGLThread);
		paintingShadedList.dispose(isGLThread);
		particleList.dispose(isGLThread);
		BogusCore.panel.removeMouseWheelListener(mwl);
		if (isGLThread) {
			if (exampleTama != null) {
				exampleTama.destroy(BogusCore.egl);
			}
			reticle.dispose(BogusCore.egl);
			selection.dispose(BogusCore.egl);
			glow.dispose(BogusCore.egl);
			glowTight.dispose(BogusCore.egl);
			television.dispose(BogusCore.egl);
			final GL gl = BogusCore.egl.getGL();
			// Frees the painting array texture and the lava 3D texture created in init2.
			gl.glDeleteTextures(2, new int[] { paintingTexArray, lavaTexArray }, 0);
		}
		paintingInstancer.dispose(isGLThread);
	}

	HPRF glow = GlowFactory.genGlow(BogusCore.egl, 0.19634955f, 0.006f, 0.01f);
	HPRF glowTight = GlowFactory.genGlow(BogusCore.egl, 0.19634955f, 0.0003f, 0.001f);
	FenlanixCamera3D camera;
	V3D prevCamPos = new V3D();
	V3D prevCamLookat = new V3D();
	ShaderProgram triangleNormals;
	ShaderProgram light;
	ShaderProgram colorize;
	ShaderProgram alphaMask;
	ShaderProgram selectionMask;
	ShaderProgram instancedDefault;
	ShaderProgram instancedPainting;
	ShaderProgram instancedNormals;
	ShaderProgram painting;
	ShaderProgram lava;
	ShaderProgram yelp;
	ShaderProgram crumble;
	ShaderProgram grass;
	ShaderProgram array;
	FramebufferObject reticle;
	FramebufferObject selection;
	FramebufferObject selectionGlow;
	FramebufferObject television;
	BufferedImage dialogBack;
	ObjModel art;
	ObjModel artShadow;
	ObjModel artSingleMaterial;
	ObjModel galleryCollisionMesh;
	ObjModel galleryMesh;
	ObjModel galleryGrass;
	ObjModel yes;
	ObjModel no;
	ObjModel framedResponse;
	private ObjModel[] onlyScreenPassMaterials;
	Material picture;
	final HashMap<String, ScaledTex> scaledTextures;
	final HashMap<String, Integer> textureNameIndices;
	MouseWheelListener mwl;
	Interactable moused;
	public Player player;
	HUD hud;
	PaintingListener[] paintingListeners;
	static final int PAINTING_TEX_SIZE = 256;
	static final int PLACED_TEX_SIZE = 256;
	int paintingTexArray;
	int paintings;
	int lavaTexArray;
	PaintingInstancer paintingInstancer;
	final OctreeSet<Painting> paintingOctree;
	final LinkedHashSet<Shadowed> shadowed;
	boolean initialized;
	NeedyAttendee[] needyAttendees;
	Attendee[] crowd;
	Attendee[] allAttendees;
	/**
	 * Subtracted from the attendee count when averaging in getAggregateReview.
	 */
	static final int AGGREGATE_HANDICAP = 1;
	private static final Object KEY_TURBO = "learned2turbo";
	Tex exampleTama;
	private static final Object VERSION_KEY = "Version";
	/**
	 * Stored in a fresh State and compared with equals against the value read back in init2.
	 */
	private static final Object VERSION_VALUE = new Double(1.0f);
	private static final boolean GENERATE_PAINTING_LIST = false;
	private int lastRenderedSelectionIDnext;
	private ConstantIndexList<Interactable> selectionOwners;
	static final String GALLERY_MUSIC = "art gallery.ogg";
	TV[] tvs;
	TV activeTV;
	static final float LAVA = -300.0f;
	final int expSFX;
	private static final File SAVE = new File(Global.SAVE_DIRECTORY, "paint.ing");
	InstanceList interactiveList;
	InstanceList afterReticleList;
	InstanceList particleList;
	InstanceList paintingShadedList;
	final MatrixStack working;
	/**
	 * Cycles 0 to selectionMax - 1 once per unpaused tick; getSelectionT turns it into a 0–1
	 * phase.
	 */
	private byte selectionTranslation;
	private static final byte selectionMax = 100;
	List<Painting> falling;
	/**
	 * Passed as the triangleNormals "multiplier" uniform: interactives use CMASK_NORMALS_AND_ID in
	 * the picking pass, and the rest of the scene uses CMASK_NORMALS.
	 */
	static final float[] CMASK_NORMALS_AND_ID = new float[] { 1, 1, 1, 1 };
	static final float[] CMASK_NORMALS = new float[] { 1, 1, 1, 0 };
	static final float[] CMASK_ID = new float[] { 0, 0, 0, 1 };
	static final float[] CMASK_NONE = new float[] { 0, 0, 0, 0 };
	private final DimensionSupplier wrapped;
	private final DimensionSupplier reticleSupplier;
	private final DimensionSupplier selectionSupplier;
	private final MatrixStack viewInverse;
	private final ColorF[] lightColors;
	private final V3D[] lightDirs;
	/**
	 * Static interpolation factor read by the camera's applied position and lookat; it is
	 * refreshed only on unpaused frames.
	 */
	static float interp;
	private Interactable prevMoused;
	short lookatSelectionID;
	final float[] reticleWorldNormal;
	/**
	 * Current render pass (NORMALS, SCREEN or HIGHLIGHT), which entities can read while render
	 * runs them.
	 */
	byte pass;
	static final byte NORMALS = 0;
	static final byte SCREEN = 1;
	static final byte HIGHLIGHT = 2;
	boolean reticleEnabled;
	boolean reticleToggle;
	final float[] position;
	final float[] reticleMatrix;
	/**
	 * Angle in radians: cos(0.4) ≈ 0.921 bounds how vertical an edge must be, and sin(0.4) ≈ 0.389
	 * bounds how horizontal a normal must be for isWallSurface.
	 */
	private static final float IS_WALL_THRESHOLD = 0.4f;
	private static final double IS_WALL_THRESHOLD_EDGE = Math.cos(IS_WALL_THRESHOLD);
	private static final double IS_WALL_THRESHOLD_SURFACE = Math.sin(IS_WALL_THRESHOLD);
	HashMap<ObjModel, ProcessedModel> processed;
	State state;
	static final String PICKUPS = "art pickup";
	static final String ATTENDEES = "attendees";
	static final String RESPAWN = "respawn";
	static final String CONE_WALLS = "conewalls";
	static final String CROWDS = "crowds";
	/**
	 * The order here is the cycle that nextLocation steps through.
	 */
	private static final String[] LOCATION_NAMES = { PICKUPS, ATTENDEES, RESPAWN, CONE_WALLS,
			CROWDS };
	private int selectionInsertionIndex;
	Scenario scenario;
	static final byte YELP_MAX_STARS = 5;
	static final byte YELP_POINTS_PER_STAR = 2;
	Location debugHerpes;
	static boolean DEBUG = false;

	/**
	 * Averages the needy attendees' reviews, capped at the maximum yelp rating.
	 */
	short getAggregateReview() {
		// Sums every needy attendee's value and divides by one fewer than their count
		// (AGGREGATE_HANDICAP), so the result runs above the plain mean. It is then capped at 5 ×
		// 2 = 10 points. For example, values 6, 6, 6, 6 give 24 / 3 = 8. The cast truncates toward
		// zero, and an empty array gives 0.
		double res = 0;
		// Each needy attendee adds its value; the division and cap follow below.
		for (int i = 0; i < needyAttendees.length; i++) {
			res += needyAttendees[i].getValue();
		}
		return (short) Math.min(res / (needyAttendees.length - AGGREGATE_HANDICAP), YELP_MAX_STARS
				* YELP_POINTS_PER_STAR);
	}

	/**
	 * The returned index is the ID an entity writes into the reticle alpha channel, and render
	 * maps it back through selectionOwners.
	 */
	short claimSelectionID(Interactable i) {
		return selectionOwners.add(i);
	}

	/**
	 * Releases an ID from claimSelectionID so the slot can be reused.
	 */
	void freeSelectionID(short id) {
		selectionOwners.removeIndex(id);
	}

	/**
	 * Owner count captured at the start of the last render; picked IDs at or above it are ignored.
	 */
	int getSelectionIDsize() {
		return lastRenderedSelectionIDnext;
	}

	@Override
	protected void init2() {
		// A single shared Random is registered here; entities fetch it with
		// getIndividual(Random.class), as the turbo hummus does.
		registerIndividual(new Random());
		// The inherited pause is replaced by one drawing into afterReticleList, so it renders
		// after the reticle and still steps while the game is paused.
		pause.destroy();

		afterReticleList = new TreeInstanceList();
		paintingShadedList = new TreeInstanceList();
		// step, render and pushByInteractives cast every entry to InteractiveEntity, so other
		// types are rejected here when assertions are enabled.
		interactiveList = new TreeInstanceList() {
			public void add(EntityBase e) {
				assert (e instanceof InteractiveEntity) : "interactiveList is only compatible with InteractiveEntity!";
				super.add(e);
			}
		};
		particleList = new TreeInstanceList();
		pause = new Pause(this, afterReticleList);
		// Fills scaledTextures keyed by name from the art directory; init2 and the pickup loop
		// below both read this map.
		Collage.loadScaledTexturesDir(Global.contentRelative("/art"), (n, s) -> {
			scaledTextures.put(n, s);
		} , Collage.NAME_ONLY, s -> true, false);
		String[] order = null;

		final File paintingListFile = Global.contentRelative("paintings.bin");

		// paintings.bin gives the layer order. order must be non-null and hold at least as many
		// names as scaledTextures, since layer i is filled from order[i].
		try (Input input = new Input(new FileInputStream(paintingListFile))) {
			order = KryoInstance.kryo(null).readObject(input, String[].class);
		} catch (KryoException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			System.out.println("no such painting file: " + paintingListFile);
		}

		assert order != null;
		final int[] paintingTexIds = new int[1];
		GL3 gl = BogusCore.egl.getGL();
		gl.glGenTextures(1, paintingTexIds, 0);
		gl.glBindTexture(GL3.GL_TEXTURE_2D_ARRAY, paintingTexIds[0]);
		final ScaledTex[] paintingTexs = scaledTextures.values()
				.toArray(new ScaledTex[scaledTextures.size()]);
		// Allocates one RGB8 layer per loaded painting with no data, then fills each layer below.
		gl.glTexImage3D(GL3.GL_TEXTURE_2D_ARRAY, 0, GL.GL_RGB8, PAINTING_TEX_SIZE,
				PAINTING_TEX_SIZE, paintingTexs.length, 0, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, null);
		paintings = paintingTexs.length;
		for (int i = 0; i < paintingTexs.length; i++) {
			final ScaledTex myTex = scaledTextures.get(order[i]);
			// Each source must be exactly 256 × 256 × 3 = 196608 bytes to fill a layer.
			assert myTex.tex.data[0].length == PLACED_TEX_SIZE * PLACED_TEX_SIZE * 3;
			// Maps a texture name to its layer index in paintingTexArray.
			textureNameIndices.put(myTex.tex.name, i);
			gl.glTexSubImage3D(GL3.GL_TEXTURE_2D_ARRAY, 0, 0, 0, i, PAINTING_TEX_SIZE,
					PAINTING_TEX_SIZE, 1, GL.GL_RGB, GL.GL_UNSIGNED_BYTE,
					ByteBuffer.wrap(myTex.tex.data[0]));
			// glTexSubImage3D copies the pixels into GL, so the source Tex is destroyed once its
			// layer is uploaded.
			myTex.tex.destroy(BogusCore.egl);
		}
		gl.glTexParameteri(GL3.GL_TEXTURE_2D_ARRAY, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
		gl.glTexParameteri(GL3.GL_TEXTURE_2D_ARRAY, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
		gl.glTexParameteri(GL3.GL_TEXTURE_2D_ARRAY, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
		gl.glTexParameteri(GL3.GL_TEXTURE_2D_ARRAY, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);

		gl.glBindTexture(GL3.GL_TEXTURE_2D_ARRAY, 0);

		paintingTexArray = paintingTexIds[0];

		final int[] lavaTexIds = new int[1];
		gl = BogusCore.egl.getGL();
		gl.glGenTextures(1, lavaTexIds, 0);
		{
			// Each frame of the "lava" texture becomes one depth slice. REPEAT on all three axes
			// lets the texture matrix in Environment translate along r without bound.
			gl.glBindTexture(GL3.GL_TEXTURE_3D, lavaTexIds[0]);
			Tex lava = TextureLib.tex("lava");
			gl.glTexImage3D(GL3.GL_TEXTURE_3D, 0, GL.GL_RGB8, lava.width, lava.height, lava.length,
					0, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, null);
			for (int i = 0; i < lava.length; i++) {
				gl.glTexSubImage3D(GL3.GL_TEXTURE_3D, 0, 0, 0, i, lava.width, lava.height, 1,
					GL.GL_RGB, GL.GL_UNSIGNED_BYTE, ByteBuffer.wrap(lava.data[i]));
			}
			lava.destroy(BogusCore.egl);
			gl.glTexParameteri(GL3.GL_TEXTURE_3D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
			gl.glTexParameteri(GL3.GL_TEXTURE_3D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
			gl.glTexParameteri(GL3.GL_TEXTURE_3D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
			gl.glTexParameteri(GL3.GL_TEXTURE_3D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
			gl.glTexParameteri(GL3.GL_TEXTURE_3D, GL3.GL_TEXTURE_WRAP_R, GL.GL_REPEAT);
			gl.glBindTexture(GL3.GL_TEXTURE_3D, 0);
			lavaTexArray = lavaTexIds[0];
		}

		paintingInstancer = new PaintingInstancer(BogusCore.egl, PLACED_TEX_SIZE, PLACED_TEX_SIZE,
				this);

		// Field of view π/4, near plane 1, far plane 9192. The applied position and lookat are
		// interpolated from the previous tick's values by interp.
		camera = new FenlanixCamera3D(new V3D(), new V3D(1, 1, 0), V3D.Z.clone(),
				0.7853982f, 1, 9192) {

			@Override
			public V3D getAppliedPos() {
				return CellEntity.lerp(prevCamPos, camera.pos, interp);
			}

			@Override
			public V3D getAppliedLookat() {
				return CellEntity.lerp(prevCamLookat, camera.lookat, interp);
			}

		};
		// Seeds the previous pose with the starting one, so the first frames don't interpolate
		// from a zero lookat.
		prevCamPos.set(camera.pos);
		prevCamLookat.set(camera.lookat);
		triangleNormals = Fenlanix.loadProgram(Global.fileRelative("res/shaders/triangle.vert"),
				Global.fileRelative("res/shaders/triangleNormals.frag"));
		colorize = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/colorize2.frag"));
		alphaMask = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/alphaMask2.frag"));
		selectionMask = Fenlanix.loadProgram(null,
				Global.fileRelative("res/shaders/selectionMask.frag"));
		// The lighting shader is generated for the number of lights in lightColors.
		light = GoodLightingUtil.load("gouraudLighting.vert", lightColors.length, true);

		instancedDefault = Fenlanix.loadProgram(Global.fileRelative("res/shaders/painting.vert"),
				null);
		instancedPainting = Fenlanix.loadProgram(Global.fileRelative("res/shaders/painting.vert"),
				Global.fileRelative("res/shaders/painting.frag"));
		instancedNormals = Fenlanix.loadProgram(Global.fileRelative("res/shaders/painting.vert"),
				Global.fileRelative("res/shaders/triangleNormals.frag"));

		painting = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/painting.frag"));
		lava = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/lava.frag"));
		yelp = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/yelp.frag"));
		crumble = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/crumble.frag"));
		grass = Fenlanix.loadProgram(Global.fileRelative("res/shaders/grass.vert"), null);
		array = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/array.frag"));
		// Models whose useMaterials is forced true for the screen pass and false for the reticle
		// pass, so they draw plain geometry into the normals target. Every such model must be
		// added before the array is built at the end of init2.
		final List<ObjModel> onlyScreenPassMaterials = new ArrayList<>();
		galleryCollisionMesh = ObjModel.get(BogusCore.egl,
				Global.contentRelative("galleryCollision.obj"), null, null);
		galleryGrass = ObjModel.get(BogusCore.egl, Global.contentRelative("galleryGrass.obj"),
				null, null);
		onlyScreenPassMaterials
				.add(galleryMesh = ObjModel.get(BogusCore.egl,
						Global.contentRelative("gallery.obj"), null, null));
		art = ObjModel.get(BogusCore.egl, Global.contentRelative("art.obj"), null, null);
		artSingleMaterial = ObjModel.get(BogusCore.egl,
				Global.contentRelative("artSingleMaterial.obj"), null, null);
		yes = ObjModel.get(BogusCore.egl, Global.contentRelative("YES.obj"), null, null);
		no = ObjModel.get(BogusCore.egl, Global.contentRelative("NO.obj"), null, null);
		onlyScreenPassMaterials
				.add(framedResponse = ObjModel.get(BogusCore.egl,
						Global.contentRelative("framedResponse.obj"), null, null));
		artShadow = ObjModel.get(BogusCore.egl, Global.contentRelative("artShadow.obj"), null,
				null);
		// Replaces the diffuse texture of the shadow model's "Material" with the painting shadow
		// texture.
		Mtllib.getMaterial(artShadow.getMaterial(), "Material").diffuseTex = TextureLib
				.tex("paintingShadow");
		picture = Mtllib.getMaterial(art.getMaterial(), "Picture");
		final ObjModel sky = ObjModel.get(BogusCore.egl, Global.contentRelative("sky.obj"),
				null, null);
		final ObjModel lights = ObjModel.get(BogusCore.egl, Global.contentRelative("lights.obj"),
				null, null);
		final Material lightsMat = lights.getFaceMaterials()[0];
		onlyScreenPassMaterials.add(lights);
		TextureLib.tex("stage lights").setRepeating(BogusCore.egl, true, false);
		TextureLib.tex("stage lights dimmed").setRepeating(BogusCore.egl, true, false);
		new Environment(null, lights, lightsMat, sky);

		// If the save is missing or unreadable, state stays null and initState later creates a
		// fresh one tagged with VERSION_VALUE.
		try (Input input = new Input(new FileInputStream(SAVE))) {
			state = KryoInstance.kryo(null).readObject(input, State.class);
			Object detectedVersion = state.getValue(VERSION_KEY, Object.class);
			Asserter.check(
					detectedVersion == VERSION_VALUE && VERSION_VALUE == null
							|| detectedVersion.equals(VERSION_VALUE),
					"Invalid version: " + detectedVersion + "!");
		} catch (KryoException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e1) {
			System.out.println("no paintings");
		}
		hud = new HUD(afterReticleList);

		// Entities receive this list as they are built; initState copies it into an array, so
		// every listener must be added before initState runs.
		final List<PaintingListener> paintingListeners = new LinkedList<>();
		final List<TV> tvs = new ArrayList<>();
		tvs.add(new TV(interactiveList,
				ObjModel.get(BogusCore.egl, Global.contentRelative("TVoutdoors.obj"), null, null),
				new Nature(), paintingListeners));
		tvs.add(new TV(interactiveList, ObjModel.get(BogusCore.egl,
				Global.contentRelative("TVgenitals.obj"), null, null), new Genitals(),
				paintingListeners));
		tvs.add(new TV(interactiveList,
				ObjModel.get(BogusCore.egl, Global.contentRelative("TVgregg.obj"), null, null),
				new Gregg(), paintingListeners));
		tvs.add(new TV(interactiveList, ObjModel.get(BogusCore.egl,
				Global.contentRelative("TVdassdogg.obj"), null, null), new Dassdogg(),
				paintingListeners));
		tvs.add(new TV(interactiveList,
				ObjModel.get(BogusCore.egl, Global.contentRelative("TVposh.obj"), null, null),
				new Posh(), paintingListeners));

		this.tvs = tvs.toArray(new TV[tvs.size()]);
		paintingListeners.add(new Flame(particleList,
				new float[] { -114.14986f, -129.95438f, -17.601099f }));
		// A missing or unreadable scenario leaves scenario null, and the else branch below builds
		// an empty one with no attendees.
		try (Input input = new Input(new FileInputStream(Global.contentRelative(SCENARIO)))) {
			scenario = KryoInstance.kryo(null).readObject(input, Scenario.class);

		} catch (KryoException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e1) {
			System.out.println("no scenario file...");
		}

		if (scenario != null) {
			// putIfAbsent adds any location category missing from a loaded file without
			// overwriting saved positions.
			scenario.putLocations();
			TamagotchiManager man = new TamagotchiManager();

			Function<String, String> processor = s -> {
				return this.hud.fontRenderer.getConstrainedText(s, 512, null);
			};
			// Fixed seeds make names and appearances the same on every run.
			Random r = new Random(78);
			Location l = scenario.locations.get(ATTENDEES);
			needyAttendees = new NeedyAttendee[l.pos.size()];

			// Needy attendees get one texture per ATTENDEES position, stored by index. Their
			// textures are handed to addContentSprites, while the crowd's textures are destroyed
			// once each Attendee is built.
			Global.addContentSprites(processTamaLocation(scenario.locations.get(ATTENDEES), man,
					new Random(70),
					(point, tamaTex, index) -> needyAttendees[index] = new NeedyAttendee(
							interactiveList, point, tamaTex,
							Debitor.generateName(Debitor.lastName(r), r), processor,
							paintingListeners)));
			crowd = new Attendee[scenario.locations.get(CROWDS).pos.size()];
			for (Tex crowdTex : processTamaLocation(scenario.locations.get(CROWDS), man,
					new Random(769), (point, tamaTex, index) -> crowd[index] = new Attendee(
							interactiveList, point, tamaTex, paintingListeners))) {
				crowdTex.destroy(BogusCore.egl);
			}
			// Generated while the manager still exists, since man.dispose() follows; dispose2
			// destroys it.
			exampleTama = TamagotchiTex.generateTex(man, new Tamagotchi(man)).get(0);
			man.dispose();
			Armature armature = Armature.get(Global.contentRelative("drummer.bvh"));
			ObjModel drummer;
			onlyScreenPassMaterials.add(drummer = ObjModel.get(BogusCore.egl,
					Global.contentRelative("drummer.obj"), armature, null));

			ObjModel laptop;
			onlyScreenPassMaterials.add(laptop = ObjModel.get(BogusCore.egl,
					Global.contentRelative("laptopAmp.obj"), null, null));
			Drummer drummerEntity = new Drummer(interactiveList, new V3F(-44.46506f, 11.805522f, 0),
					drummer, laptop, armature, crowd, paintingListeners);
			paintingListeners.add(drummerEntity);
			// Registering the drummer lets Environment.render find it through getIndividual.
			registerIndividual(drummerEntity);
			ObjModel nut = ObjModel.get(BogusCore.egl, Global.contentRelative("msPeanut.obj"),
					null, null);
			onlyScreenPassMaterials.add(nut);
			registerIndividual(new MsPeanut(interactiveList, this, nut, paintingListeners));

			// Runs after the drummer and MsPeanut have joined paintingListeners, so restored
			// paintings are placed with all listeners present.
			initState(paintingListeners);

			{
				// A single iterator is shared across all pickup locations, so each pickup gets a
				// different texture the player doesn't yet have. Example: 3 textures with 1
				// already available and 4 unretrieved locations gives 2 pickups, and the last 2
				// locations get none.
				Iterator<ScaledTex> it = scaledTextures.values().iterator();
				for (V3F p : scenario.locations.get(PICKUPS).pos) {
					if (state.retrievedPickupLocations.contains(p)) {
						continue;
					}
					ScaledTex tex = null;
					boolean fail = false;
					while (tex == null || state.availableTexNames.contains(tex.tex.name)) {
						if (it.hasNext()) {
							tex = it.next();
						} else {
							fail = true;
							break;
						}
					}
					if (!fail) {
						new PaintingPickup(paintingShadedList, tex, p);
					}
				}
			}
			ObjModel manhole = ObjModel.get(BogusCore.egl,
					Global.contentRelative("manholecover.obj"), null, null);

			for (V3F p : scenario.locations.get(RESPAWN).pos) {
				new ModelEntity(manhole, list, p.asV3D());
			}

			{
				List<InteractiveEntity> cones = new ArrayList<>();
				Armature collapse = Armature.get(Global.contentRelative("cone wall.bvh"));
				collapse.computeFrame(0, 1, false);
				ObjModel cone = ObjModel.get(BogusCore.egl,
						Global.contentRelative("cone.obj"), collapse, null);
				ObjModel coneCone = ObjModel.get(BogusCore.egl,
						Global.contentRelative("cone cone.obj"), null, null);

				// A wall whose generated name is already a State key is not spawned. Each wall
				// gets a softCopy chained from the previous armature, so walls don't share one
				// animation.
				for (V3F p : scenario.locations.get(CONE_WALLS).pos) {
					String wn = ConeWall.internalWallName(p);
					File file = Global.contentRelative("/walls/" + wn + ".txt");
					if (!state.hasKey(wn)) {

						cones.add(new ConeWall(interactiveList, p, cone,
								collapse = collapse.softCopy(), coneCone, file,
								ConeWallProperties.read(file), wn));
					}
				}
				// The medal entity appears only while the five-star award has not been granted.
				if (!GallerySpawner.fiveStars.isAwarded()) {
					cones.add(new Medal(interactiveList, new V3F(-38.29654f, 62.334488f, 0)));
				}
			}
		} else {
			scenario = new Scenario();
			needyAttendees = new NeedyAttendee[0];
			crowd = new Attendee[0];
			initState(paintingListeners);
		}
		// Created in both branches, after attendees and paintings, and registered so getIndividual
		// can find it.
		player = new Player(paintingShadedList, this);

		registerIndividual(player);
		new Switch(interactiveList);
		ObjModel master = ObjModel.get(BogusCore.egl, Global.contentRelative("the master.obj"),
				null, null);
		onlyScreenPassMaterials.add(master);
		new Master(interactiveList, master);

		V3F hummusPos = new V3F(-64.11286f, 20.907803f, 2.709135f);
		ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("hummus.obj"), null,
				null);
		ObjModel stencil = ObjModel.get(BogusCore.egl, Global.contentRelative("hummusStencil.obj"),
				null, null);
		onlyScreenPassMaterials.add(model);
		stencil.useMaterials = false;
		new Hummus(interactiveList, hummusPos, model, stencil);
		// Second hummus with turbo behaviour; it reuses the plain hummus model and stencil.
		new Hummus(interactiveList, new V3F(-35.18238f, 60.7373f, 1.9636672f), model, stencil) {
			@Override
			protected void nutrition() {
				// The start sound and turbo music play only when turbo is below 90% of its
				// maximum, but turbo is refilled on every use.
				if (player.turbo.value() / (float) player.turbo.max < 0.9f) {
					begin.next().play();
					Audio.playMusic(1, 0, 0.9, new String[] { "superbogusturbo.ogg",
							GALLERY_MUSIC });
				}
				player.turbo.max();

				// The notification shows only once per save, because KEY_TURBO is stored in State
				// right after.
				if (!state.hasKey(KEY_TURBO)) {
					hud.setNotification(time -> {
						BogusCore.egl.textureMatrix().push();
						// The background scrolls diagonally by time / 120; for example, time 60
						// with interp 0 shifts it by 0.5.
						final float xy = (time + BogusCore.getInterp()) / 120.0f;
						BogusCore.egl.textureMatrix().translatef(-xy, -xy, 0);
						BogusCore.egl.textureMatrix().scalef(15, 5, 1);
						BogusCore.egl.enableTexture2D(TextureLib.tex("turbo screen"), 0);
						BogusCore.egl.nwSquare.render();
						BogusCore.egl.textureMatrix().pop();
						BogusCore.egl.modelviewMatrix().pop();
						BogusCore.egl.modelviewMatrix().push();
						BogusCore.egl.modelviewMatrix().translatef(432, 130.4f, 0);
						BogusCore.egl.modelviewMatrix().scalef(97.8f, 97.8f, 1);
						BogusCore.egl.enableTexture2D(TextureLib.tex("turbo diagram"), 0);
						BogusCore.egl.unitSquare.render();
						BogusCore.egl.modelviewMatrix().pop();
						hud.fontRenderer.setColor(ColorF.BLACK);
						hud.fontRenderer.render(BogusCore.egl,
								"Enjoy limited-time rapid-fire\n"
										+ "painting-placing after consuming Turbo Hummus!",
								432, 293.4f, Compass.SOUTH);
						return 2;
					}
	);
					state.put(KEY_TURBO);
				}
			}

			ClipSequence begin = new ClonedClipSequence("turbo begin", (byte) 4);

			@Override
			public void dispose(boolean isGLThread) {
				begin.dispose(isGLThread);
			}

			byte sparkle = 0;

			@Override
			public void step() {
				// The counter drops each tick. When it reaches zero it restarts at 8 to 20 ticks
				// and spawns one particle living three times that, 24 to 60 ticks.
				if (sparkle-- <= 0) {
					sparkle = (byte) (8 + getIndividual(Random.class).nextInt(13));
					new Particle(particleList, camera, TextureLib.tex("powered hummus"),
							pos.clone().add(V2F.unitRandom().asV3F()), (byte) (sparkle * 3)) {
						{
							scale = 0.25f;
						}

						@Override
						public void stepImpl() {
							// The particle shrinks toward 0 over its last 5 ticks while rising
							// 0.075 per tick.
							if (life() < 5) {
								scale = Calc.approachDiv(scale, 0, 5);
							}
							pos.add(0, 0, 0.075f);
						}

					};
				}
			}

			public void render() {
				// Both hummus entities share the model, so face material 1's texture is swapped
				// only for this draw and restored afterwards.
				Tex t = model.getFaceMaterials()[1].diffuseTex;
				model.getFaceMaterials()[1].diffuseTex = TextureLib.tex("turbo hummus");
				super.render();
				model.getFaceMaterials()[1].diffuseTex = t;
			}

			@Override
			public String description() {
				return "Eat Turbo Hummus";
			}
		};

		ObjModel model1 = ObjModel.get(BogusCore.egl, Global.contentRelative("plate.obj"), null,
				null);
		onlyScreenPassMaterials.add(model1);
		Material material = model1.getFaceMaterials()[0];

		new Plates(interactiveList, new V3F(-67.569046f, 20.357975f, 2.759135f), model1, material);
		// Second plate directly under the first hummus, at z = 0.
		new Plates(interactiveList, hummusPos.clone().z(0), model1, material);

		ObjModel exit = ObjModel.get(BogusCore.egl, Global.contentRelative("exit.obj"), null, null);
		onlyScreenPassMaterials.add(exit);
		// Exit point: a click throws ReturnToMapException, which unwinds out of the minigame.
		new InteractiveEntity(interactiveList, new V3F(-102.560875f, -93.81886f, 3.7321668f)) {
			@Override
			public void mouseOver() {

			}

			@Override
			public void mouseLeave() {

			}

			@Override
			public void mouseClicked() {
				throw new ReturnToMapException();
			}

			@Override
			public String description() {
				return "Exit to World Map";
			}

			@Override
			public void landedOn(Cylinder cylinder) {

			}

			@Override
			public float radius() {
				return 2;
			}

			@Override
			public void step() {

			}

			@Override
			public void render() {
				BogusCore.egl.modelviewMatrix().push();
				BogusCore.egl.modelviewMatrix().translatef(pos.x(), pos.y(), pos.z());
				BogusCore.egl.modelviewMatrix().rotatef((float) Math.PI, 0, 0, 1);
				BogusCore.egl.modelviewMatrix().scalef(0.5f, 0.5f, 0.5f);
				exit.render();
				BogusCore.egl.modelviewMatrix().pop();
			}
		};
		// Crowd members come first, followed by the needy attendees.
		allAttendees = new Attendee[crowd.length + needyAttendees.length];
		System.arraycopy(crowd, 0, allAttendees, 0, crowd.length);
		System.arraycopy(needyAttendees, 0, allAttendees, crowd.length, needyAttendees.length);
		this.onlyScreenPassMaterials = onlyScreenPassMaterials
				.toArray(new ObjModel[onlyScreenPassMaterials.size()]);
		BogusCore.egl.swapCullFace();
		BogusCore.egl.setCullFaceEnabled(true);
		// LEQUAL lets geometry drawn again at the same depth pass the depth test, as when render
		// redraws prevMoused after the main pass.
		BogusCore.egl.setDepthFunc(GL.GL_LEQUAL);
		BogusCore.egl.setDepthTestEnabled(true);
		// Set only once every entity and resource above exists.
		initialized = true;
		Audio.playMusic(0, 0, 0.9, new String[] { GALLERY_MUSIC });
	}

	@Override
	public CoreParams getCoreParams() {
		return new CoreParams(60, 30, 0.5f, new Dimension(width(), height()), true, false);
	}

	interface TamaLocationProcessor {
		void accept(V3F pos, Tex tex, int index);
	}

	/**
	 * Makes one Tamagotchi per position from the given Random, generates all textures in one
	 * batch, then calls spawnFunction with each position, its texture and a running index, in the
	 * Location's insertion order. The caller owns the returned textures.
	 */
	private static List<Tex> processTamaLocation(Location location, TamagotchiManager man,
			Random tamaRandom, TamaLocationProcessor spawnFunction) {
		final Tamagotchi[] tamas = new Tamagotchi[location.pos.size()];
		for (int i = 0; i < tamas.length; i++) {
			tamas[i] = new Tamagotchi(tamaRandom, man);
		}

		final ArrayList<Tex> t = TamagotchiTex.generateTex(man, tamas);
		int i = 0;
		final Iterator<Tex> it = t.iterator();
		for (V3F p : location.pos) {
			spawnFunction.accept(p, it.next(), i++);
		}
		return t;
	}

	/**
	 * A restored State has its placed paintings re-added in placed mode; otherwise a fresh State
	 * is tagged with the version.
	 */
	private void initState(List<PaintingListener> paintingListeners) {
		this.paintingListeners = paintingListeners
				.toArray(new PaintingListener[paintingListeners.size()]);
		if (state != null) {
			for (Painting p : state.placedPaintings) {
				p.add(this, true);
			}
		} else {
			state = new State();
			state.put(VERSION_KEY, VERSION_VALUE);
		}
	}

	/**
	 * Counts prefix0, prefix1, … up to the first missing sound: with explo0 to explo2 present and
	 * explo3 absent the result is 3, and a gap at explo1 gives 1.
	 */
	static int sfxCount(String prefix) {
		int sfx = 0;
		while (Audio.exists(prefix + sfx)) {
			sfx++;
		}
		return sfx;
	}

	@Override
	public void step() {
		// Runs before super.step and even while paused.
		player.modifierStep();

		super.step();
		if (!isPaused()) {
			// The increment and modulo wrap 99 to 0, so the byte never passes 100.
			selectionTranslation = (byte) (++selectionTranslation % selectionMax);
			interactiveList.step();
			particleList.step();
			paintingShadedList.step();
			final Iterator<Painting> it = falling.iterator();
			while (it.hasNext()) {
				final Painting p = it.next();
				// A painting whose step returns true leaves both the instancer and the falling
				// list.
				if (p.step()) {
					paintingInstancer.removeInstance(p.index, p);
					it.remove();
				}
			}
		}
		// Steps even while paused, so the pause screen and HUD stay responsive.
		afterReticleList.step();
	}

	private static long getDepth(int x, int y, IntBuffer depthBuff) {
		// Get the depth at the given pixel.
		BogusCore.egl.getGL().glReadPixels(x, y, 1, 1, GL3.GL_DEPTH_COMPONENT, GL.GL_UNSIGNED_INT,
				depthBuff);
		// Read from the depth buffer into a buffer, so that we have access to
		// the depth value.
		long depth = depthBuff.get() & 0xffffffffl;
		// Resets the buffer's position so it can be reused for the next read.
		depthBuff.clear();

		return depth;
	}

	private float getHellInterp() {
		// Camera height mapped linearly: z = 0 gives 0 and z = -150 gives 1; heights above 0 give
		// negative values.
		return (float) camera.getAppliedPos().z() / -150;
	}

	@Override
	public void render() {
		// Snapshots the owner count so IDs claimed during this frame can't be matched to pixels
		// rendered before they existed.
		lastRenderedSelectionIDnext = selectionOwners.size();

		if (!isPaused()) {
			// interp is frozen while paused, so the camera and falling paintings hold still.
			interp = BogusCore.getInterp();
			for (Painting p : falling) {
				paintingInstancer.updateInstance(p.index, p);
			}
		}
		paintingInstancer.begin();
		camera.apply(wrapped, 16f / 9, 16f / 9);

		// The clear colour moves from red toward yellow as the camera descends.
		BogusCore.egl.clearColor(ColorF.RED.deriveMix(ColorF.YELLOW, getHellInterp()));

		// The matrices are copied right after camera.apply and transposed into the order
		// gluUnProject reads; the inverse view turns the picked normal into world space later.
		final float[] modelview = BogusCore.egl.modelviewMatrix().getArray().clone();
		MatrixStack.transpose4x4f(modelview);
		final float[] projection = BogusCore.egl.projectionMatrix().getArray().clone();
		MatrixStack.transpose4x4f(projection);
		viewInverse.set(BogusCore.egl.modelviewMatrix().getInverse());

		BogusCore.egl.useProgram(light);
		GoodLightingUtil.setNumLights(light, lightColors.length);
		for (int i = 0; i < lightColors.length; i++) {
			GoodLightingUtil.setDirectionalLight(light, i, lightDirs[i], lightColors[i], 0.95f);
		}
		GoodLightingUtil.setMaterial_Good(light, 1, Bobuck.black, Bobuck.black);
		// Re-enables materials, since the previous frame's picking pass turned them off.
		for (ObjModel model : onlyScreenPassMaterials) {
			model.useMaterials = true;
		}
		mode.beginRender();
		pass = SCREEN;

		super.render();
		mode.endRender();

		paintingInstancer.renderAll();
		paintingInstancer.shadows();

		// A destroyed entity is dropped so it isn't highlighted or rendered again.
		prevMoused = moused instanceof InteractiveEntity
				&& ((InteractiveEntity) moused).isDestroyed() ? null : moused;
		Interactable newMoused = null;
		Interactable mousedButPlacing = null;
		// Hovering updates moused only when no painting is being placed and the tab menu is
		// closed.
		boolean setMoused = !reticleEnabled() && !player.tabMenuEnabled;

		mode.beginRender();
		interactiveList.render();
		mode.endRender();

		// Picking runs only unpaused and in the default mode.
		if (!isPaused() && mode == def) {
			final int w = BogusCore.panel.getWidth();
			final int h = BogusCore.panel.getHeight();
			final float nX = 0.5f;
			final float nY = 0.5f;
			final int x = (int) (nX * w);
			final int y = (int) (nY * h);
			boolean allZeroes = true;

			final IntBuffer depthBuf = IntBuffer.allocate(1);

			// The 32-bit depth is scaled to 0–1: a raw value of 2147483648 becomes about 0.5. The
			// world point under the screen centre goes into position.
			final float depth = (float) (getDepth(x, y, depthBuf) / 4_294_967_295d);
			BogusCore.egl.glu.gluUnProject(x, h - y, depth, modelview, 0, projection, 0, new int[] {
					0, 0, w, h }, 0, position, 0);
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.projectionMatrix().push();
			BogusCore.egl.pushAttribs(-1);

			for (ObjModel model : onlyScreenPassMaterials) {
				model.useMaterials = false;
			}
			// Cleared to black with REPLACE blending, so empty pixels read as a zero normal and ID
			// 0.
			BogusCore.egl.enableFramebuffer(reticle);
			BogusCore.egl.setBlendMode(BlendMode.REPLACE);
			BogusCore.egl.clearColor(ColorF.BLACK);
			camera.apply(reticleSupplier, 1, 16f / 9);
			BogusCore.egl.useProgram(triangleNormals);
			triangleNormals.enableUniform4fv("multiplier", CMASK_NORMALS_AND_ID, 0);
			// The centre pixel of the 256 × 256 target is (128, 128), and the scissor covers 127
			// to 129 on both axes.
			int xx = (int) (nX * reticle.getTextureWidth());
			int yy = (int) ((1 - nY) * reticle.getTextureHeight());

			// only render a 3x3 pixel region around the reticle pixel
			BogusCore.egl.setScissorEnabled(true);
			BogusCore.egl.setScissor(xx - 1, yy - 1, 3, 3);

			// Tells entities they are drawing normals and IDs rather than the visible scene.
			pass = NORMALS;

			{
				Iterator<EntityBase> it = interactiveList.iterator();
				while (it.hasNext()) {
					InteractiveEntity ie = (InteractiveEntity) it.next();
					ie.normals();
				}
			}

			// non-interactive geometry uses the maximum selection ID
			triangleNormals.enableUniform1f("selectionIDasFloat", 65535);
			triangleNormals.enableUniform4fv("multiplier", CMASK_NORMALS, 0);
			super.render();
			paintingInstancer.normals();

			// Reads the centre pixel's RGBA as four 16-bit values: normal in RGB, selection ID in
			// alpha.
			final ShortBuffer s = ShortBuffer.wrap(new short[4]);
			BogusCore.egl.getGL().glReadPixels(xx, yy, 1, 1, GL.GL_RGBA,
					GL.GL_UNSIGNED_SHORT, s);
			final short[] shortArray = s.array();
			BogusCore.egl.modelviewMatrix().pop();
			BogusCore.egl.projectionMatrix().pop();
			BogusCore.egl.popAttribs();

			for (ObjModel model : onlyScreenPassMaterials) {
				model.useMaterials = true;
			}
			// Each nonzero channel maps 0–65535 onto -1 to 1; for example, 49151 gives about 0.5.
			// allZeroes stays true when no surface covered the pixel.
			for (int i = 0; i < 3; i++) {
				if (shortArray[i] != 0) {
					allZeroes = false;
					reticleWorldNormal[i] = (((shortArray[i] & 0xFFFF) / (float) 65535) * 2) - 1;
				}
			}
			// The ID is read into a signed short, so a stored 65535 becomes -1 and fails the > 0
			// test below.
			lookatSelectionID = shortArray[3];

			if (lookatSelectionID > 0) {
				// When a surface was hit, the painting instancer takes priority if it can be
				// moused; otherwise the ID is used only if it is below the snapshot taken at frame
				// start.
				if (!allZeroes && paintingInstancer.canBeMoused()) {
					mousedButPlacing = paintingInstancer;
				} else if (lookatSelectionID < lastRenderedSelectionIDnext) {
					mousedButPlacing = selectionOwners.get(lookatSelectionID);
				}
			}
			if (setMoused) {
				newMoused = mousedButPlacing;
			}
			// Flips the normal so its z is non-negative before it is rotated into world space.
			if (reticleWorldNormal[2] < 0) {
				reticleWorldNormal[0] *= -1;
				reticleWorldNormal[1] *= -1;
				reticleWorldNormal[2] *= -1;
			}
			// w = 0 makes viewInverse rotate the normal as a direction, with no translation.
			reticleWorldNormal[3] = 0;

			// The reticle is enabled only when a surface was hit at least 0.5 units from the
			// camera lookat.
			if (reticleEnabled = !(camera.lookat.distance(new V3D(position, 0)) < 0.5) && !allZeroes)
			{
				// Keeps the placement point no lower than the lava plane.
				position[2] = Math.max(LAVA, position[2]);

				viewInverse.transform(reticleWorldNormal);
				// Gram–Schmidt: Z is the surface normal, Y is a non-parallel vector with its Z
				// component removed, and X = Y × Z.
				final V3F localZ = new V3F(reticleWorldNormal, 0).normalize();
				final V3F localY = getNonParallel(localZ);

				float dot = localY.dot(localZ);

				final V3F localYOntoZ = localZ.clone().multiply(dot);
				localY.sub(localYOntoZ).normalize();

				final V3F localX = localY.createCross(localZ);

				// Entry k × 4 + j holds component k of axis j (X, Y, Z), with zero translation and
				// a 1 in the last entry.
				reticleMatrix[0] = localX.x();
				reticleMatrix[1] = localY.x();
				reticleMatrix[2] = localZ.x();
				reticleMatrix[3] = 0;

				reticleMatrix[4] = localX.y();
				reticleMatrix[5] = localY.y();
				reticleMatrix[6] = localZ.y();
				reticleMatrix[7] = 0;

				reticleMatrix[8] = localX.z();
				reticleMatrix[9] = localY.z();
				reticleMatrix[10] = localZ.z();
				reticleMatrix[11] = 0;

				reticleMatrix[12] = 0;
				reticleMatrix[13] = 0;
				reticleMatrix[14] = 0;
				reticleMatrix[15] = 1;
				assert (Math.abs(localX.dot(localY)) < 0.01);
				assert (Math.abs(localX.dot(localZ)) < 0.01);
				assert (Math.abs(localY.dot(localZ)) < 0.01);
				assert (Math.abs(localX.len() - 1) < 0.01);
				assert (Math.abs(localY.len() - 1) < 0.01);
				assert (Math.abs(localZ.len() - 1) < 0.01);
			} else {
				// With the reticle disabled, the picked object becomes moused even if setMoused
				// was false.
				newMoused = mousedButPlacing;
			}
		}
		pass = SCREEN;
		if (prevMoused != null) {
			// Redrawn in the screen pass; the depth function set in init2 lets it match the
			// existing depth.
			prevMoused.render();
		}

		BogusCore.egl.pushAttribs(-1);
		BogusCore.egl.useDefaultProgram();
		if (DEBUG) {
			BogusCore.egl.disableTexture();
			for (Location l : scenario.locations.values()) {
				l.render();
			}
		}
		debugHerpes.render();
		BogusCore.egl.setColor(ColorF.WHITE);
		BogusCore.egl.useProgram(grass);
		BogusCore.egl.setCullFaceEnabled(false);
		// Wiggle phase over 120 steps: (currentStep % 120 + interp) / 60 × π, so step 30 gives
		// sin(π/2) = 1.
		grass.enableUniform1f("wiggle", Calc.fastSin(((int) (currentStep % (60 * 2))
				+ BogusCore.getInterp()) / (60.0f) * (float) Math.PI));
		galleryGrass.render();
		BogusCore.egl.setCullFaceEnabled(true);

		BogusCore.egl.pushAttribs(600);
		{
			BogusCore.egl.useDefaultProgram();
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);
			BogusCore.egl.setDepthMask(false);
			// Particles draw without depth writes or culling, so overlapping sprites don't cut
			// into each other.
			BogusCore.egl.setCullFaceEnabled(false);
			particleList.render();
		}
		BogusCore.egl.popAttribs();

		paintingShadedList.render();
		BogusCore.egl.popAttribs();
		// Only a highlightable that affects the HUD gets the glow outline.
		if (mode.getHighlightable() != null) {
			if (mode.getHighlightable().affectsHUD()) {
				pass = HIGHLIGHT;
				// Two attribute levels: the inner one is popped after the glow, and the outer one
				// by renderHighlight or the else branch below.
				BogusCore.egl.pushAttribs(-1);
				BogusCore.egl.pushAttribs(1 | 32);
				// projection matrix is changed and should not be applied to
				// main camera
				BogusCore.egl.modelviewMatrix().push();
				BogusCore.egl.projectionMatrix().push();
				// The object is drawn in plain white into the selection target, then sampled by
				// the glow pass into selectionGlow using additive blending on a unit orthographic
				// square.
				BogusCore.egl.enableFramebuffer(selection);
				camera.apply(selectionSupplier, 1, 16f / 9);

				BogusCore.egl.useProgram(colorize);
				colorize.enableUniform3fv("color", ColorF.WHITE.getFloat(), 0);
				mode.getHighlightable().highlight();
				BogusCore.egl.modelviewMatrix().identity();
				BogusCore.egl.projectionMatrix().identity();
				BogusCore.egl.setScissorEnabled(false);
				BogusCore.egl.setViewport(0, 0, selectionGlow.getTextureWidth(),
						selectionGlow.getTextureHeight());
				BogusCore.egl.projectionMatrix().ortho(0, 1, 0, 1, -1, 1);
				BogusCore.egl.enableFramebuffer(selectionGlow);
				BogusCore.egl.clearColor(ColorF.BLACK);
				BogusCore.egl.setBlendMode(BlendMode.ADD);
				BogusCore.egl.useDefaultProgram();
				BogusCore.egl.enableTexture2D(selection.getRenderTexture(),
						selection.getTextureWidth(), selection.getTextureHeight());

				mode.getGlowHPRF().render();
				BogusCore.egl.popAttribs();
				if (mode.useDefaultHighlightTime()) {
					// Also pops the outer attributes and the matrices pushed above.
					renderHighlight();
				} else {
					BogusCore.egl.popAttribs();
					BogusCore.egl.modelviewMatrix().pop();
					BogusCore.egl.projectionMatrix().pop();
				}
			}
			pass = SCREEN;
		}
		afterReticleList.render();
		// Assigned last, so next frame's prevMoused reflects this frame's pick.
		moused = newMoused;
	}

	private void renderHighlight() {
		// Resets every attribute group except bits 1, 32 and 512.
		BogusCore.egl.resetAttribs(-1 ^ (1 | 32 | 512));
		BogusCore.egl.setDepthMask(false);
		// re-render selection
		BogusCore.egl.modelviewMatrix().identity();
		BogusCore.egl.projectionMatrix().identity();
		BogusCore.egl.projectionMatrix().ortho(0, 1, 0, 1, -1, 1);
		BogusCore.egl.setBlendMode(mode.getHighlightBlendMode());
		BogusCore.egl.setColor(ColorF.WHITE);
		final ShaderProgram sm = mode.useSelectionMaskProgram();
		final float t = getSelectionT();
		// A 16:9 tiling of the selection pattern, 256 / 18 ≈ 14.2 by 144 / 18 = 8. With t = 0.5
		// the translation is about (0.035, 0.0625).
		final float[] scale = new float[] { 256 * 1 / 18.0f, 144 * 1 / 18.0f };
		sm.enableUniform2fv("translate", new float[] { t / scale[0], t / scale[1] }, 0);
		sm.enableUniform2fv("scale", scale, 0);
		BogusCore.egl.enableTexture2D(TextureLib.tex("selection"), 0);

		// The glow texture on unit 1 masks the scrolling pattern on unit 0 over a full-viewport
		// square.
		BogusCore.egl.enableTexture2D(1, selectionGlow.getRenderTexture(),
				selectionGlow.getTextureWidth(), selectionGlow.getTextureHeight());
		BogusCore.egl.nwSquare.render();
		BogusCore.egl.popAttribs();
		BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.projectionMatrix().pop();
		if (mode.renderPlainHighlight()) {
			// Depth is cleared before the plain highlight so the object draws over the whole
			// scene.
			BogusCore.egl.clearDepth(Float.MAX_VALUE);
			mode.getHighlightable().highlight();
		}
	}

	float getSelectionT() {
		// Example: selectionTranslation 50 with interp 0.5 gives 50.5 / 100 = 0.505.
		return (selectionTranslation + BogusCore.getInterp()) / selectionMax;
	}

	boolean reticleEnabled() {
		// The reticle needs at least one available painting, the tab menu closed, the toggle on
		// and a surface hit on the last picking pass.
		if (state.availableTexNames.size() != 0 && !player.tabMenuEnabled && reticleToggle
				&& reticleEnabled)
		{
			return true;
		}
		return false;
	}

	V3F getNonParallel(V3F to) {
		// A normal within 0.01 of vertical would be nearly parallel to -Z. For those it returns
		// the flattened direction from the lookat toward the camera, signed by the normal's z.
		if (Math.abs(to.x()) < 0.01 && Math.abs(to.y()) < 0.01) {
			return camera.getAppliedPos().asV3F().sub(camera.getAppliedLookat().asV3F())
					.multiply(Math.signum(to.z())).z(0).normalize();
		}
		return V3F.NEG_Z.clone();
	}

	void pushByInteractives(Cylinder cyl) {
		Iterator<EntityBase> it = interactiveList.iterator();
		while (it.hasNext()) {
			InteractiveEntity ie = (InteractiveEntity) it.next();
			if (ie.isSolid()) {
				// The offset is three-dimensional; an overlapping cylinder is moved out to exactly
				// the summed radius. With radii 1 and 2 at distance 2, it ends 3 from the entity.
				V3D off = cyl.pos.clone().sub(ie.pos.asV3D());
				double full = cyl.radius + ie.radius();
				if (off.len() < full) {
					cyl.pos.set(ie.pos.asV3D()).add(off.normalize(), full);
					// landedOn fires only when the cylinder is moving down faster than 0.5.
					if (cyl.speed.z() < -0.5) {
						ie.landedOn(cyl);
					}
				}
			}
		}
	}

	static boolean isWallEdge(V3F normalized) {
		// |z| above cos(0.4) ≈ 0.921 means the direction is within 0.4 rad of vertical.
		if (Math.abs(normalized.z()) > IS_WALL_THRESHOLD_EDGE) {
			return true;
		}
		return false;
	}

	static boolean isWallSurface(V3F normalized) {
		// |z| at most sin(0.4) ≈ 0.389 means the normal is within 0.4 rad of horizontal.
		if (Math.abs(normalized.z()) <= IS_WALL_THRESHOLD_SURFACE) {
			return true;
		}
		return false;
	}

	static void processEdge(HashMap<UnorderedPair<V3F>, EdgeData> edges, V3F a, V3F b, V3F opposite,
			V3F normal) {
		// Only non-flat, near-vertical edges are tracked. Keys are unordered pairs, so the two
		// triangles sharing an edge update the same EdgeData.
		if (Math.abs(a.z() - b.z()) > 0.0001 && isWallEdge(a.clone().sub(b).normalize())) {
			final UnorderedPair<V3F> p = new UnorderedPair<V3F>(a.clone(), b.clone());
			EdgeData e = edges.get(p);
			if (e == null) {
				edges.put(p, e = new EdgeData());
			}
			if (!e.concave) {
				// t is the horizontal direction from the opposite vertex toward this edge. If it
				// points against any normal already stored, the edge is marked concave and stops
				// collecting data.
				V3F t = a.clone().sub(opposite);
				t.z(0).normalize();
				for (V3F n : e.normals) {
					if (t.dot(n) < 0) {
						e.concave = true;
						return;
					}
				}
				e.normals.add(normal);
				e.tangents.add(t);
			}

		}
	}

	static void classifyModelTriangles(HashMap<ObjModel, ProcessedModel> processed, ObjModel o,
			Cylinder cyl) {
		float[] verts = o.getTransformedVertices();
		int[] inds = o.getTriangleIndices();
		V3F a = new V3F();
		V3F b = new V3F();
		V3F c = new V3F();
		// The cache is built from the vertices seen on the first call for a model. Later calls
		// reuse its octree, normals and edges while still reading current vertices for the
		// collision test.
		boolean building = !processed.containsKey(o);
		ProcessedModel p = building ? new ProcessedModel(inds.length / 3) : processed.get(o);
		byte pass = 0;
		if (building) {
			processed.put(o, p);
			p.octree = new IntListOctree(new V3D(-38, 6, -5), 150, (byte) 6);
			final HashMap<UnorderedPair<V3F>, EdgeData> edges = new HashMap<>();
			// n counts triangles (i / 3) and serves as both the octree key and the normals index.
			for (int i = 0, n = 0; i < inds.length; i += 3) {

				V3F normal = Cylinder.getTriangleNormal(a.set(verts, inds[i] * 3),
						b.set(verts, inds[i + 1] * 3), c.set(verts, inds[i + 2] * 3));

				final float minX = Calc.min(a.x(), b.x(), c.x());
				final float maxX = Calc.max(a.x(), b.x(), c.x());
				final float minY = Calc.min(a.y(), b.y(), c.y());
				final float maxY = Calc.max(a.y(), b.y(), c.y());
				final float minZ = Calc.min(a.z(), b.z(), c.z());
				final float maxZ = Calc.max(a.z(), b.z(), c.z());

				p.octree.add(new AABB3D() {

					@Override
					public double getMinX() {
						return minX;
					}

					@Override
					public double getMaxX() {
						return maxX;
					}

					@Override
					public double getMinY() {
						return minY;
					}

					@Override
					public double getMaxY() {
						return maxY;
					}

					@Override
					public double getMinZ() {
						return minZ;
					}

					@Override
					public double getMaxZ() {
						return maxZ;
					}

				}, n);
				p.normals.set(n++, normal);

				p.minmax(a, b, c);

				// time for adjacency checks
				processEdge(edges, a, b, c, normal);
				processEdge(edges, b, c, a, normal);
				processEdge(edges, c, a, b, normal);

			}
			// Runs once after all triangles, copying the tangents of edges not marked concave.
			for (Map.Entry<UnorderedPair<V3F>, EdgeData> ent : edges.entrySet()) {
				EdgeData e = ent.getValue();
				if (!e.concave) {
					p.edgeTangents.put(ent.getKey(), e.tangents);
				}
			}
		}
		IntList triangles = new IntList(4);
		// The query fills triangles with candidates overlapping the cylinder and marks them in
		// p.checklist.
		p.octree.query(cyl, triangles, p.checklist);
		// Every candidate is tested in pass 0 and then pass 1, and each checklist mark is reset to
		// FALSE so the next query starts clear.
		for (; pass <= 1; pass++) {
			for (int i = 0; i < triangles.length; i++) {
				int t = triangles.data[i];
				int v = t * 3;
				cyl.checkCollision(a.set(verts, inds[v] * 3), b.set(verts, inds[v + 1] * 3),
						c.set(verts, inds[v + 2] * 3), p.normals.get(t), p.edgeTangents, pass);
				p.checklist.set(t, Boolean.FALSE);
			}
		}

	}

	static State state() {
		// Reads the state of the running Gallery instance.
		return instance(Gallery.class).state;
	}

	/**
	 * Persistent progress written by Kryo. keys serves as a set through put(key), which stores
	 * null, and as a key-value store through put(key, value).
	 */
	class State {
		HashSet<V3F> retrievedPickupLocations = new HashSet<>();
		LinkedHashSet<String> availableTexNames = new LinkedHashSet<>();
		LinkedHashSet<String> newAvailableTexNames = new LinkedHashSet<>();

		Map<Painting, Painting> placedPaintingParents = new HashMap<>();
		Set<Painting> placedPaintings = new HashSet<>();
		String recentSelectedTexName;
		HashMap<Object, Object> keys = new HashMap<>();

		Object put(Object key) {
			return keys.put(key, null);
		}

		Object put(Object key, Object value) {
			return keys.put(key, value);
		}

		boolean hasKey(Object key) {
			// containsKey also counts keys stored with a null value.
			return keys.containsKey(key);
		}

		<T> T getValue(Object key, Class<T> type) {
			// Returns null for a missing or null value; a value of another type makes Class.cast
			// throw ClassCastException.
			Object o = keys.get(key);
			if (o == null) {
				return null;
			}
			return type.cast(o);
		}

	}

	public Location getCurrentLocation() {
		return scenario.locations.get(LOCATION_NAMES[selectionInsertionIndex]);
	}

	public void nextLocation() {
		// Wraps in LOCATION_NAMES order, so index 4 (CROWDS) goes back to 0 (PICKUPS).
		selectionInsertionIndex = ++selectionInsertionIndex % LOCATION_NAMES.length;
	}

	class Scenario {

		Scenario() {
			// Field initialisers run before the constructor body, so locations already exists
			// here.
			putLocations();
		}

		HashMap<String, Location> locations = new HashMap<>();

		void putLocations() {
			for (int i = 0; i < LOCATION_NAMES.length; i++) {
				// Seeding by the name's hash gives each category the same debug colour every run.
				final Random r = new Random(LOCATION_NAMES[i].hashCode());

				locations.putIfAbsent(LOCATION_NAMES[i], new Location(LOCATION_NAMES[i],
						new ColorF(r.nextFloat(), r.nextFloat(), r.nextFloat(), 1)));
			}
		}
	}

	void yelp(float[] scale, HPRF hprf, float xOffset, double value) {
		assert scale.length == YELP_MAX_STARS;
		// Points become stars, with YELP_POINTS_PER_STAR points per star.
		value /= YELP_POINTS_PER_STAR;
		BogusCore.egl.pushAttribs(-1);
		BogusCore.egl.useProgram(yelp);
		BogusCore.egl.enableTexture2D(0, TextureLib.tex("yelp icon"), 0);
		BogusCore.egl.enableTexture2D(1, TextureLib.tex("yelp colors"), 0);
		TextureLib.tex("yelp colors").setRepeating(BogusCore.egl, false, false);
		BogusCore.egl.enableTexture2D(2, TextureLib.tex("yelp icon"), 1);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		float[] working = new float[2];
		// Values below 1 round up and others round down: 0.3 gives 1, 3.7 gives 3.
		final float mod = value < 1 ? (float) Math.ceil(value) : (float) Math.floor(value);
		working[1] = mod;
		for (int i = 0; i < YELP_MAX_STARS; i++) {
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().scalef(scale[i], scale[i], 1);
			// For value 3.5, stars 0 to 2 get 0 and stars 3 and 4 get 0.5 and 1.5. Each star is
			// scaled by its own scale entry and the next one is shifted by xOffset.
			working[0] = Math.max(0, (float) (1 + i - value));
			yelp.enableUniform2fv("prog", working, 0);
			hprf.render();
			BogusCore.egl.modelviewMatrix().pop();
			BogusCore.egl.modelviewMatrix().translatef(xOffset, 0, 0);
		}
		BogusCore.egl.popAttribs();
	}

	class Location {
		final String name;
		final ColorF debugColor;
		/**
		 * Positions in insertion order, which processTamaLocation uses to pair each position with
		 * its texture index.
		 */
		final LinkedHashSet<V3F> pos = new LinkedHashSet<>();

		Location(String name, ColorF debugColor) {
			this.name = name;
			this.debugColor = debugColor;
		}

		public String toString() {
			return name + " (" + pos.size() + ")";
		}

		void render() {
			BogusCore.egl.setColor(debugColor);
			for (V3F p : pos) {
				BogusCore.egl.modelviewMatrix().push();
				BogusCore.egl.modelviewMatrix().translatef(p.x(), p.y(), p.z());
				BogusCore.egl.unitCube.render();
				BogusCore.egl.modelviewMatrix().pop();
			}

		}
	}

	/**
	 * Hooks that change how render highlights and draws; reticle picking only runs while the mode
	 * is def.
	 */
	interface Mode {
		Highlightable getHighlightable();

		BlendMode getHighlightBlendMode();

		boolean renderPlainHighlight();

		HPRF getGlowHPRF();

		boolean useDefaultHighlightTime();

		ShaderProgram useSelectionMaskProgram();

		void beginRender();

		void endRender();
	}
}
