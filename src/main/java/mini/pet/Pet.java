/*
 * Runs the pet minigame on palette-indexed rendering. A single 256-entry RGBA 1D texture holds
 * every colour, and each sprite loaded through process stores one byte per pixel that names a slot
 * in that texture. init2 walks the content folders and turns each indexed PNG into such a texture
 * through registerColor. registerColor reserves slots 0–16 for the swappable character colours,
 * the outline gradient and transparency, and hands out the rest in first-seen order; init2 then
 * loads shaders, the saved Status, scenes and finally the Device. Outline values and fillPalette
 * rewrite slots at runtime, keeping bufferedPalette and the GPU texture in step, so recolouring
 * needs no sprite change.
 */
package mini.pet;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.settings.Settings;

import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.util.GLBuffers;

import fenlanix.Fenlanix;
import fenlanix.deprecated.Sprite;
import fenlanix.tmgc.Tamagotchi;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import mini.owg.OwgMinigame;
import mini.pet.displayable.menu.Menu;
import mini.pet.props.CharacterProperties;
import mini.pet.props.FoodProperties;
import mini.pet.props.ItemProperties;
import mini.pet.props.LocationProperties;
import mini.pet.scene.Conversation;
import mini.pet.scene.Prop;
import mini.pet.scene.PropRenderable;
import mini.pet.scene.Scene;

import owg.util.Asserter;
import owg.util.Calc;
import owg.util.data.KryoInstance;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Pet extends OwgMinigame {

	/**
	 * Each constant precomputes an 8-entry RGBA gradient from its colour; applying it writes that
	 * gradient into palette slots 8–15, records it as the pet's outline and tints the font with
	 * the source colour.
	 */
	public static enum Outline implements PaletteApplicator {
		NORMAL(Tamagotchi.OUTLINE), URA(new ColorF("#2484B5")), WINE(new ColorF("#C62F62")), HEMMA(new ColorF("#586B0D"));;

		public final ColorF source;
		
		/**
		 * 32 bytes, that is 8 RGBA entries, one per outline slot.
		 */
		private final byte[] gradient = new byte[32];

		public static final Outline[] OUTLINES;
		public static final String[] NAMES;
		static {
			// values() returns a fresh array on each call, so the array is cached once here.
			OUTLINES = values();
			NAMES = Calc.enumNames(OUTLINES);
		}

		private Outline(ColorF black) {
			this.source = black;

			// The mix factor i/7 runs from 0 at entry 0 to 1 at entry 7; for example, entry 3 uses
			// 3/7.
			for (int i = 0; i < Pet.OUTLINE_PALETTE_LENGTH; ++i) {
				System.arraycopy(colorToRGBAByteArray(black.deriveMix(ColorF.WHITE, i / 7f)), 0, gradient, 4 * i, 4);
			}
		}

		@Override
		public void applyPaletteTo(Pet p) {
			p.outline = this;
			// Destination byte offset 8*4=32 and length 8*4=32, so texels 8–15 are replaced.
			p.fillPalette(gradient, 0, Pet.OUTLINE_PALETTE_INDEX * Pet.PALETTE_BYTES, Pet.OUTLINE_PALETTE_LENGTH * Pet.PALETTE_BYTES);
			p.font.setColor(source);
		}
	}

	/**
	 * Needs a current GL context, because it creates the palette texture immediately and later
	 * calls fillPalette.
	 */
	public Pet() {
		GL3 gl = BogusCore.egl.getGL();
		gl.glGenTextures(1, palette, 0);
		gl.glBindTexture(GL3.GL_TEXTURE_1D, palette[0]);
		// Allocates all 256 entries zeroed (1024 bytes), so later fillPalette calls only ever
		// update sub-ranges.
		gl.glTexImage1D(GL3.GL_TEXTURE_1D, 0, GL3.GL_RGBA8, PALETTE_SIZE, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, ByteBuffer.allocate(PALETTE_BYTES * PALETTE_SIZE));

		// Sprite textures store palette slot numbers, so filtering between neighbouring entries
		// would mix unrelated colours.
		gl.glTexParameteri(GL3.GL_TEXTURE_1D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST); // NEAREST is REQUIRED
		gl.glTexParameteri(GL3.GL_TEXTURE_1D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST); // NEAREST is REQUIRED
		gl.glTexParameteri(GL3.GL_TEXTURE_1D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
		gl.glTexParameteri(GL3.GL_TEXTURE_1D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);

		gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);

		muteFor = new HashSet<>();
		// Clip names that trigger music ducking in muteFor(Clip); matching is exact on Clip.name.
		for (String muteName : new String[] { "bad drums", "booty call", "drums", "fashion", "favorite item", "swimming" })
			muteFor.add(muteName);

		// Stands in for whatever toy is held: it draws nothing while toy is null and reports a
		// fixed 24×24 single-frame size whatever the toy is.
		toyWrapper = new PropRenderable() {

			@Override
			public void render(Prop p) {
				if (toy != null)
					toy.render(p);
			}

			@Override
			public Tex previewTex() {
				return toy.previewTex();
			}

			@Override
			public int width() {
				return 24;
			}

			@Override
			public int height() {
				return 24;
			}

			@Override
			public int subimages() {
				return 1;
			}

			@Override
			public String name() {
				return "held toy";
			}

			@Override
			public void applyPaletteTo(Pet p) {
			}

		};

		// Starts with Character.NONE, so the wrapper below always has a target.
		friend = Character.NONE;
		// Delegates to the friend field at call time, so setFriend changes what is drawn without
		// replacing this wrapper.
		this.friendWrapper = new PropRenderable() {

			@Override
			public void applyPaletteTo(Pet p) {
				friend.applyPaletteTo(p);
			}

			@Override
			public boolean isActive() {
				return friend.isActive();
			}

			@Override
			public void render(Prop p) {
				friend.render(p);
			}

			@Override
			public Tex previewTex() {
				return friend.previewTex();
			}

			@Override
			public int width() {
				return friend.height();
			}

			@Override
			public int height() {
				return friend.height();
			}

			@Override
			public int subimages() {
				return friend.subimages();
			}

			@Override
			public String name() {
				return "friend";
			}

		};

		this.scenes = new HashMap<>();

		this.font = new TTFFontRenderer(TTFFontRenderer.getFont("DejaVuSansMono").deriveFont(Font.PLAIN, 10), 1.7f, ColorF.WHITE, false);

		// Must follow font creation, since applyPaletteTo sets the font colour; slot 16 is then
		// zeroed into a fully transparent entry.
		Outline.NORMAL.applyPaletteTo(this);
		fillPalette(new byte[PALETTE_BYTES], 0, TRANSPARENT_INDEX * PALETTE_BYTES, PALETTE_BYTES);

		this.newPalettes = new HashMap<>();
		this.characters = new HashMap<>();
		this.meals = new HashMap<>();
		this.snacks = new HashMap<>();
		this.items = new HashMap<>();
		this.locations = new HashMap<>();
		this.conversations = new HashMap<>();

		this.texToFile = new HashMap<>();
		// Only editor builds record which file each texture came from.
		if (this.isEditor()) {
			PropRenderable.putSpecialDesignations(this.texToFile);
		}

		// process checks this flag before overwriting an existing texture of the same name.
		this.allowReplaceTextures = true;

		// Wallpaper and outline are read from status at call time, so they follow later
		// selections; status is only set in init3, so home must not be drawn before init2 has run.
		this.home = new LocationProperties() {

			final PropRenderable homeWall = new PropRenderable() {

				@Override
				public void applyPaletteTo(Pet p) {
				}

				@Override
				public void render(Prop p) {
					// A dirty wallpaper is drawn through the combined program with fixed dark and
					// light tints, then paletter is rebound, which assumes paletter was the active
					// program on entry.
					if (status.wallpaperDirty) {
						BogusCore.egl.useProgram(paletteAndColorizer);
						paletteAndColorizer.enableUniform3fv("black", DIRTY_BLACK, 0);
						paletteAndColorizer.enableUniform3fv("white", DIRTY_WHITE, 0);
					}

					new Sprite(status.wallpapers[status.selectedWallpaper]).render(0, p.x, p.y);

					if (status.wallpaperDirty) {
						BogusCore.egl.useProgram(paletter);
					}
				}

				@Override
				public Tex previewTex() {
					return TextureLib.tex(status.wallpapers[status.selectedWallpaper]);
				}

				@Override
				public int width() {
					return 128;
				}

				@Override
				public int height() {
					return this.width();
				}

				@Override
				public int subimages() {
					return 1;
				}

				@Override
				public String name() {
					return "WALLPAPER!";
				}
			};

			@Override
			public PropRenderable getWallpaperRenderable() {
				return this.homeWall;
			}

			@Override
			public Outline getOutline() {
				return status.getHomeOutline();
			}

		};
		// The current location starts as home; other locations come from the towns folder.
		this.location = this.home;

		// Always draws the current location's wallpaper, but previewTex reports the home wallpaper
		// selection.
		this.locationWrapper = new PropRenderable() {
			@Override
			public void applyPaletteTo(Pet p) {
			}

			@Override
			public void render(Prop p) {
				location.getWallpaperRenderable().render(p);
			}

			@Override
			public Tex previewTex() {
				return TextureLib.tex(status.wallpapers[status.selectedWallpaper]);
			}

			@Override
			public int width() {
				return 128;
			}

			@Override
			public int height() {
				return 128;
			}

			@Override
			public int subimages() {
				return 1;
			}

			@Override
			public String name() {
				return "woof";
			}
		};
	}

	@Override
	public void completed() {
	}

	public static boolean hasPetSaveFile() {
		return Pet.SAVE.exists();
	}

	public Status status;

	private static final File SAVE = new File(Global.SAVE_DIRECTORY, "pet.pet");

	private static final float MILLISECONDS_PER_FRAME = 1000f / 30f;

	@Override
	public void step() {
		// Moves volume linearly by 0.05 per step toward 0.2 while muted and back toward 1
		// otherwise; from 1 it reaches 0.2 after 16 steps.
		Audio.musicVolume = Calc.approachLin(Audio.musicVolume, this.muteLength > 0 ? Pet.MUTE_VOLUME : 1, Pet.MUTE_SPEED);
		if (this.muteLength > 0)
			--this.muteLength;
		super.step();
		// Runs after the minigame's own step, so status catch-up sees this step's changes.
		this.statusCatchUp();
	}

	public void statusCatchUp() {
		this.status.catchUp();
	}

	private static final float MUTE_VOLUME = .2f;
	private static final float MUTE_SPEED = .05f;
	private int muteLength;
	private final HashSet<String> muteFor;

	/**
	 * Sets a countdown in steps equal to the clip length at 30 steps per second; for example, a
	 * 3000 ms clip gives 3000/33.33 = 90 steps. A later listed clip restarts the countdown rather
	 * than adding to it.
	 */
	public void muteFor(Clip c) {
		if (this.muteFor.contains(c.name))
			this.muteLength = (int) (c.getMillisecondLength() / Pet.MILLISECONDS_PER_FRAME);
	}

	public SpriteProp toy;

	public PropRenderable toyWrapper;

	protected PropRenderable friend;

	public PropRenderable friendWrapper;

	public void setFriend(PropRenderable f) {
		this.friend = f;
	}

	public HashMap<String, Scene> scenes;
	public TTFFontRenderer font;

	private Tex digits;

	private static final int DIGIT_SPACING = 9;

	/**
	 * Serialises the whole Status to pet.pet; a missing folder or a Kryo failure is only printed
	 * and the game goes on.
	 */
	protected void writeStatus() {
		try (Output output = new Output(new FileOutputStream(Pet.SAVE))) {
			KryoInstance.kryo(null).writeObject(output, this.status);
		}
		catch (FileNotFoundException | KryoException kx) {
			kx.printStackTrace();
		}
	}

	/**
	 * Draws each character as subimage (char - '0') of the digits texture on an 8×16 quad and
	 * advances 9 units, leaving a 1-unit gap. Expects only '0'–'9' and leaves mv translated by 9
	 * per character.
	 */
	public void renderDigits(MatrixStack mv, String digits) {
		for (int i = 0; i < digits.length(); i++) {
			mv.push();
			mv.scalef(Pet.DIGIT_SPACING - 1, 16, 1);
			BogusCore.egl.enableTexture2D(this.digits, digits.charAt(i) - '0');
			BogusCore.egl.nwSquare.render();
			mv.pop();
			mv.translated(Pet.DIGIT_SPACING, 0, 0);
		}
	}

	/**
	 * Matches the renderDigits advance including the trailing gap: 3 digits give 27.
	 */
	public static int digitWidth(int length) {
		return length * Pet.DIGIT_SPACING;
	}

	@Override
	public void dispose2(boolean isGLThread) {
		// The status is saved whether or not this is the GL thread; the texture is deleted only on
		// the GL thread.
		this.writeStatus();
		if (isGLThread) {
			GL gl = BogusCore.egl.getGL();
			gl.glDeleteTextures(this.palette.length, this.palette, 0);
		}
	}

	static final Point ZERO = new Point();

	// Layout of the palette texture
	static final int CHARACTER_PALETTE_LENGTH = 4;
	/**
	 * Slot layout: 0–3 first character palette, 4–7 second, 8–15 outline gradient, 16 transparent,
	 * and 17 upward handed out by registerColor.
	 */
	static final int PRIMARY_CHARACTER_PALETTE_INDEX = 0;
	static final int SECONDARY_CHARACTER_PALETTE_INDEX = CHARACTER_PALETTE_LENGTH;
	public static final int OUTLINE_PALETTE_LENGTH = 8;
	public static final int OUTLINE_PALETTE_INDEX = SECONDARY_CHARACTER_PALETTE_INDEX + CHARACTER_PALETTE_LENGTH;
	static final int TRANSPARENT_INDEX = OUTLINE_PALETTE_INDEX + OUTLINE_PALETTE_LENGTH;
	static final int FIXED_PALETTE_INDEX = TRANSPARENT_INDEX + 1;
	public static final int PALETTE_SIZE = 256;
	static final int PALETTE_BYTES = 4;
	/**
	 * Key colour in source images that registerColor maps to TRANSPARENT_INDEX; compared as RGBA
	 * with alpha 255, which process always supplies.
	 */
	static final byte[] TRANSPARENT_COLOR = new byte[] { 64, (byte) 128, 0, (byte) 255 };
	/**
	 * CPU mirror of the palette texture, kept equal to it by fillPalette.
	 */
	final byte[] bufferedPalette = new byte[PALETTE_BYTES * PALETTE_SIZE];

	/**
	 * Copies length bytes into the mirror and uploads the same bytes as texels starting at
	 * destPos/4; for example, destPos 68 with length 4 updates slot 17. Both positions are byte
	 * offsets and should be multiples of 4.
	 */
	public void fillPalette(byte[] src, int srcPos, int destPos, int length) {
		assert length % 4 == 0;
		System.arraycopy(src, srcPos, this.bufferedPalette, destPos, length);
		GL3 gl = BogusCore.egl.getGL();
		gl.glBindTexture(GL3.GL_TEXTURE_1D, this.palette[0]);
		// The buffer is positioned at srcPos so the upload reads the same bytes the mirror
		// received.
		gl.glTexSubImage1D(GL3.GL_TEXTURE_1D, 0, destPos / 4, length / 4, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, ByteBuffer.wrap(src).position(srcPos));
		gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);
	}

	public final int[] palette = new int[1];

	public HashMap<String, Integer[]> newPalettes;
	public HashMap<String, CharacterProperties> characters;
	public HashMap<String, FoodProperties> meals, snacks;
	public HashMap<String, ItemProperties> items;

	public HashMap<String, LocationProperties> locations;
	public String[] locationKeys;
	public HashMap<String, Conversation> conversations;

	public String getRandomName() {
		// Uniform pick over names; a character that failed to load in init2 leaves a null entry
		// here.
		return this.names[(int) (this.names.length * Math.random())];
	}

	public String[] names;

	// Names of content files and directories
	public static final String ICON_PREFIX = "icon_";
	public static final String USE_ITEM = "use", LOVE_ITEM = "love";
	public static final String PROCESS_CHARACTERS = "process/characters";
	private static final String MORE = "more";
	private static final String PROCESS_OTHERS = "process/other";
	private static final String PROCESS_FOODS = "process/foods";
	private static final String PROCESS_ICONS = "process/icons";
	public static final String PROCESS_ITEMS = "process/items";
	public static final String PROCESS_TOWNS = "process/towns";
	private static final String SCENES_DIR = "scenes";
	private static final String PROPERTIES_FILE = "properties.txt";
	private static final String MEALS_DIR = "/meals";
	private static final String SNACKS_DIR = "/snacks";
	private static final String SHARE = "share";
	private static final String CONV_EXT = ".txt";

	/**
	 * True when a matches b starting at bAt; the caller must ensure b has a.length bytes from bAt.
	 */
	private static boolean equalsAt(byte[] a, byte[] b, int bAt) {
		for (int i = 0; i < a.length; ++i)
			if (a[i] != b[i + bAt])
				return false;
		return true;
	}

	/**
	 * getARGB packs alpha in the high byte, so the big-endian bytes A,R,G,B are reordered to
	 * R,G,B,A.
	 */
	static byte[] colorToRGBAByteArray(ColorF color) {
		byte[] argb = ByteBuffer.allocate(4).putInt(color.getARGB()).array();
		return new byte[] { argb[1], argb[2], argb[3], argb[0] };
	}

	/**
	 * Unlike the ColorF overload, this returns the int's big-endian bytes without reordering.
	 */
	static byte[] colorToRGBAByteArray(Integer color) {
		byte[] rgba = ByteBuffer.allocate(4).putInt(color).array();
		return rgba;
	}

	/**
	 * Maps an RGBA colour to a slot, checking in order: the swappable character colours, the
	 * transparent key, greys, then the shared table. at[0] is the next free slot, shared by every
	 * call during one load and advanced only for a new colour.
	 */
	private int registerColor(byte[] colorAsByte, byte[] enabledCharacterPalettes, HashMap<Integer, Integer> paletteMap, int[] at) {
		if (enabledCharacterPalettes != null) {
			assert enabledCharacterPalettes.length == OUTLINE_PALETTE_LENGTH * PALETTE_BYTES;
			// Checks all 8 colours of the character palette image: the first four map to slots 0–3
			// and the last four to 4–7.
			for (int i = 0; i < 2 * CHARACTER_PALETTE_LENGTH; ++i) {
				if (equalsAt(colorAsByte, enabledCharacterPalettes, i * PALETTE_BYTES)) {
					return PRIMARY_CHARACTER_PALETTE_INDEX + i;
				}
			}
		}

		if (Arrays.equals(colorAsByte, TRANSPARENT_COLOR)) {
			return TRANSPARENT_INDEX;
		}

		// Any grey (equal R, G and B) falls into the outline gradient by brightness, 8 +
		// floor(v*8/256): v=0 gives 8, v=200 gives 14, v=255 gives 15. Alpha is ignored here.
		if (colorAsByte[0] == colorAsByte[1] && colorAsByte[1] == colorAsByte[2]) {
			int asInt = (colorAsByte[0] & 0xFF);
			return OUTLINE_PALETTE_INDEX + (int) ((asInt / 256f) * OUTLINE_PALETTE_LENGTH);
		}
		// The key is the four bytes read as one int; putIfAbsent returns the earlier slot for a
		// repeated colour, or null after storing at[0] for a new one, which is then uploaded.
		Integer value = paletteMap.putIfAbsent(ByteBuffer.wrap(colorAsByte).getInt(), at[0]);
		if (value == null) {
			fillPalette(colorAsByte, 0, at[0] * PALETTE_BYTES, PALETTE_BYTES);
			value = at[0];
			++at[0];
		}
		return value;
	}

	/**
	 * Reverses each 4-byte pixel, turning A,B,G,R into R,G,B,A.
	 */
	private static byte[] ABGRtoRGBA(byte[] input) {
		assert input.length % 4 == 0;
		byte[] output = new byte[input.length];
		for (int i = 0; i < input.length / 4; ++i) {
			output[i * 4 + 0] = input[i * 4 + 3];
			output[i * 4 + 1] = input[i * 4 + 2];
			output[i * 4 + 2] = input[i * 4 + 1];
			output[i * 4 + 3] = input[i * 4 + 0];
		}
		return output;
	}

	/**
	 * Derives name and frame count from the file name: a number after the last underscore is the
	 * frame count, so walk_6.png gives walk with 6 frames, while my_cat.png stays my_cat with 1.
	 * An explicit name overrides the derived one, but the suffix still sets frames. The file name
	 * must contain a dot.
	 */
	private Tex process(File f, byte[] enabledCharacterPalettes, HashMap<Integer, Integer> paletteMap, int[] at, String name) throws IOException {
		String fname = f.getName();
		int lastDot = fname.lastIndexOf('.');
		String nameWithoutExtension = fname.substring(0, lastDot);
		int lastUnderscore = nameWithoutExtension.lastIndexOf('_');
		int frames = 1;
		if (lastUnderscore != -1) {
			String frameCountString = nameWithoutExtension.substring(lastUnderscore + 1, nameWithoutExtension.length());
			try {
				frames = Integer.parseInt(frameCountString);
				nameWithoutExtension = nameWithoutExtension.substring(0, lastUnderscore);
			}
			catch (NumberFormatException nfx) {
			}
		}
		return this.process(f, enabledCharacterPalettes, paletteMap, at, name != null ? name : nameWithoutExtension, frames);
	}

	/**
	 * Reports the entry count first, then visits entries in sorted order with their index in that
	 * order, so callers can size arrays in the first callback and fill them by index in the
	 * second.
	 */
	public static void directory(File directory, Consumer<Integer> length, BiConsumer<File, Integer> file) {
		assert directory.isDirectory();
		File[] expanded = directory.listFiles();
		length.accept(expanded.length);
		Arrays.sort(expanded);
		for (int i = 0; i < expanded.length; ++i)
			file.accept(expanded[i], i);
	}

	/**
	 * Reads an indexed-colour image whose frames sit side by side and registers every colour-map
	 * entry. It rewrites each pixel's local index as a global palette slot and builds a
	 * single-channel texture of those slot bytes.
	 */
	private Tex process(File f, byte[] enabledCharacterPalettes, HashMap<Integer, Integer> paletteMap, int[] at, String name, int frames) throws IOException {
		BufferedImage image;
		System.out.print(" ->" + name);
		if (this.isEditor()) {
			this.texToFile.put(name, f);
		}
		try (InputStream stream = new FileInputStream(f)) {
			image = ImageIO.read(stream);
		}
		// The cast fails for non-indexed images, so content PNGs must be palette-based.
		IndexColorModel indexedCM = (IndexColorModel) image.getColorModel();

		// Integer division: a 100-pixel strip with 6 frames gives 16-pixel frames, and the last 4
		// columns are never read.
		int frameWidth = image.getWidth() / frames;
		int frameHeight = image.getHeight();

		int size = indexedCM.getMapSize();
		byte[] reds = new byte[size], greens = new byte[size], blues = new byte[size];
		indexedCM.getReds(reds);
		indexedCM.getGreens(greens);
		indexedCM.getBlues(blues);
		// Each colour-map entry is registered even if no pixel uses it, so unused entries still
		// take slots.
		byte[] localToGlobal = new byte[size];
		for (int i = 0; i < size; ++i) {
			// Alpha is forced to 255, so colour-map transparency is ignored and only
			// TRANSPARENT_COLOR yields slot 16.
			int globalIndex = this.registerColor(new byte[] { reds[i], greens[i], blues[i], (byte) 0xff }, enabledCharacterPalettes, paletteMap, at);
			localToGlobal[i] = (byte) globalIndex;
		}

		int texWidth, texHeight;
		float xMult, yMult;
		// With forcePOTS the texture size is rounded up to powers of two, and xMult/yMult give the
		// used fraction: a 24×24 frame becomes 32×32 with 0.75 for both.
		if (Settings.settings.forcePOTS) {
			texWidth = GLBuffers.getNextPowerOf2(frameWidth);
			texHeight = GLBuffers.getNextPowerOf2(frameHeight);
			xMult = (float) frameWidth / (float) texWidth;
			yMult = (float) frameHeight / (float) texHeight;
		}
		else {
			texWidth = frameWidth;
			texHeight = frameHeight;
			xMult = 1f;
			yMult = 1f;
		}

		// Split the image into frames and map local color indices to global palette indices
		byte[][] data = new byte[frames][];
		for (int i = 0; i < frames; ++i) {
			data[i] = new byte[frameWidth * frameHeight];
			byte[] bytes = data[i];
			// Reads one frame's raw index bytes, one byte per pixel.
			image.getRaster().getDataElements(i * frameWidth, 0, frameWidth, frameHeight, bytes);

			for (int j = 0; j < bytes.length; j++) {
				// The & 0xFF mask turns the signed byte into 0–255 before the lookup.
				bytes[j] = localToGlobal[bytes[j] & 0xFF];
			}
		}

		image.flush();
		image = null;

		Tex tex = new Tex(name, data, new Point(), frameWidth, frameHeight, xMult, yMult, GL3.GL_R8, GL3.GL_RED, GL.GL_UNSIGNED_BYTE, false, false, false, false);
		tex.setRepeating(BogusCore.egl, false, false);
		boolean texExists = TextureLib.texExists(name);
		// When replacement is off the existing texture stays in TextureLib, but the new Tex is
		// still returned and collected by init2.
		if (texExists && !this.allowReplaceTextures) {
			System.out.println("(Note: " + name + " was not replaced.)");
		}
		else {
			if (texExists) {
				Tex oldTexture = TextureLib.tex(name);
				System.err.println();
				System.err.println("Warning: Texture " + oldTexture.name + " was replaced without being destroyed first! Attempting to destroy it.");
				oldTexture.destroy(EGL.getEGL(GLContext.getCurrentGL()));
			}
			TextureLib.put(tex);
		}
		return tex;
	}

	public ShaderProgram paletter;
	ShaderProgram colorizer;
	public ShaderProgram paletteAndColorizer;
	public Color[] colors;

	public HashMap<String, File> texToFile;

	/**
	 * Returns false here; overriding it to true also makes init2 fill colors and process fill
	 * texToFile.
	 */
	protected boolean isEditor() {
		return false;
	}

	/**
	 * Depth-first collection of plain files in listFiles order, which is not sorted; a folder that
	 * cannot be listed is skipped.
	 */
	public static void listAllSubfolderFiles(File directory, List<File> files) {
		File[] fList = directory.listFiles();
		if (fList != null)
			for (File file : fList) {
				if (file.isFile()) {
					files.add(file);
				}
				else if (file.isDirectory()) {
					listAllSubfolderFiles(file, files);
				}
			}
	}

	/**
	 * Returns a newPalettes key: a random name plus " #1" or " #2", each with even chance.
	 */
	public String getRandomColor() {
		if (Math.random() > .5) {
			return this.getRandomName() + PALETTE_FIRST;
		}
		else
			return this.getRandomName() + PALETTE_SECOND;
	}

	public SpriteProp nullProp;

	public static final String PALETTE_FIRST = " #1";
	public static final String PALETTE_SECOND = " #2";

	public boolean allowReplaceTextures;

	public static final String LOCATION_MAIN = "main", LOCATION_SHOP_EXT = "shop exterior", LOCATION_SHOP_INT = "shop interior", LOCATION_SHOPKEEPER = "shopkeeper", LOCATION_ICON = "icon";

	static final float[] DIRTY_BLACK = new ColorF("#875D1B").getFloat();
	static final float[] DIRTY_WHITE = new ColorF("#E8B56F").getFloat();

	protected void vanillaRender() {
		super.render();
	}

	@Override
	public void render() {
		// Turns off culling and sets depth testing with LEQUAL before drawing, and disables
		// stencil afterwards so later drawing starts without it.
		BogusCore.egl.setCullFaceEnabled(false);
		BogusCore.egl.setDepthFunc(GL.GL_LEQUAL);
		BogusCore.egl.setDepthTestEnabled(true);
		super.render();
		BogusCore.egl.setStencilTestEnabled(false);
	}

	/**
	 * Loads content in a fixed order: characters, meals and snacks, items, towns, other sprites
	 * and icons, then shaders, status, scenes and device. Every process call shares paletteMap and
	 * at, so each distinct colour gets exactly one slot across all content.
	 */
	@Override
	protected final void init2() {
		Menu.menuStack.clear();

		ArrayList<Tex> processed = new ArrayList<>();
		HashMap<Integer, Integer> paletteMap = new HashMap<>();
		// Free slots start at 17, after the reserved ones.
		int[] at = new int[] { FIXED_PALETTE_INDEX };

		// characters
		directory(Global.contentRelative(Pet.PROCESS_CHARACTERS), count -> {
			if (this.isEditor())
				this.colors = new Color[count * 2];
			this.names = new String[count];
		}, (dir, index) -> {
			try {
				CharacterProperties character = CharacterProperties.read(new File(dir, PROPERTIES_FILE));
				String name = dir.getName();
				this.names[index] = name;
				this.characters.put(name, character);
				BufferedImage paletteImage;
				try (InputStream stream = new FileInputStream(new File(dir, "palette.png"))) {
					paletteImage = ImageIO.read(stream);
				}
				// Drawing into an 8×1 ABGR image normalises the palette image to 8 known pixels
				// with alpha, whatever its own format.
				BufferedImage abgr = new BufferedImage(8, 1, BufferedImage.TYPE_4BYTE_ABGR);
				abgr.getGraphics().drawImage(paletteImage, 0, 0, null);
				// 32 bytes, 8 RGBA pixels: the first four form palette " #1" and the last four "
				// #2". The same array later marks the swappable colours in this character's
				// sprites.
				byte[] pixels = ABGRtoRGBA(((DataBufferByte) abgr.getRaster().getDataBuffer()).getData());
				Integer[][] palettes = new Integer[2][PALETTE_BYTES];
				// just preprocess it for registration here
				for (int paletteNo = 0; paletteNo < 2; paletteNo++) {
					for (int colorNo = 0; colorNo < PALETTE_BYTES; colorNo++) {
						int pixelIndex = paletteNo * PALETTE_BYTES + colorNo;
						// Registered with no character palette, so each colour gets an ordinary
						// slot; newPalettes stores these slot numbers rather than colours.
						palettes[paletteNo][colorNo] = this.registerColor(new byte[] { pixels[4 * pixelIndex], pixels[4 * pixelIndex + 1], pixels[4 * pixelIndex + 2], pixels[4 * pixelIndex + 3] }, null, paletteMap, at);
					}
					if (this.isEditor()) {
						// The editor swatch is the second colour of each palette: pixel 1 for #1
						// and pixel 5 for #2, at byte offsets 4 and 20.
						int pixelPos = (1 + paletteNo * PALETTE_BYTES) * PALETTE_BYTES;
						this.colors[index * 2 + paletteNo] = new Color(pixels[pixelPos] & 0xFF, pixels[pixelPos + 1] & 0xFF, pixels[pixelPos + 2] & 0xFF, pixels[pixelPos + 3] & 0xFF);
					}
				}
				this.newPalettes.put(name + PALETTE_FIRST, palettes[0]);
				this.newPalettes.put(name + PALETTE_SECOND, palettes[1]);
				paletteImage.flush();
				paletteImage = null;
				abgr.flush();
				abgr = null;

				String prefix = "";
				// The first pass loads full-size parts and the second the sm_-prefixed ones; frame
				// counts are fixed per part. Texture names are prefix + part + character name.
				for (int variant = 0; variant < 2; ++variant) {
					processed.add(this.process(new File(dir, prefix + "body" + ".png"), pixels, paletteMap, at, prefix + "body" + name, 6));
					processed.add(this.process(new File(dir, prefix + "deco" + ".png"), pixels, paletteMap, at, prefix + "deco" + name, 4));
					processed.add(this.process(new File(dir, prefix + "eye" + ".png"), pixels, paletteMap, at, prefix + "eye" + name, 5));
					processed.add(this.process(new File(dir, prefix + "hat" + ".png"), pixels, paletteMap, at, prefix + "hat" + name, 4));
					prefix = SMALL_PREFIX;
				}
				processed.add(this.process(new File(dir, "icon.png"), pixels, paletteMap, at, ICON_PREFIX + name, 1));
				List<File> more = new ArrayList<>();
				// Extra sprites under this folder are named and split by their own file names.
				listAllSubfolderFiles(new File(dir, MORE), more);
				for (File moreFile : more) {
					processed.add(this.process(moreFile, pixels, paletteMap, at, null));
				}
			}
			catch (Exception ex) {
				// A failing character is reported and skipped; its names slot stays null, and
				// textures it already processed remain.
				ex.printStackTrace();
			}
		});
		// meals and snacks
		for (int k = 0; k < 2; ++k) {
			// k=0 loads meals and k=1 snacks, each from its own subfolder with a 4-frame sprite.
			HashMap<String, FoodProperties> target = k == 0 ? this.meals : this.snacks;
			directory(Global.contentRelative(Pet.PROCESS_FOODS + (k == 0 ? MEALS_DIR : SNACKS_DIR)), count -> {
			}, (dir, index) -> {
				try {
					FoodProperties fp = FoodProperties.read(new File(dir, PROPERTIES_FILE));
					String name = dir.getName();
					target.put(name, fp);
					processed.add(this.process(new File(dir, "sprite.png"), null, paletteMap, at, name, 4));
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			});
		}
		// items
		directory(Global.contentRelative(Pet.PROCESS_ITEMS), count -> {
		}, (dir, index) -> {
			try {
				ItemProperties ip = ItemProperties.read(new File(dir, PROPERTIES_FILE));
				String name = dir.getName();
				this.items.put(name, ip);
				processed.add(this.process(new File(dir, "sprite.png"), null, paletteMap, at, name, 1));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		});
		// towns
		directory(Global.contentRelative(Pet.PROCESS_TOWNS), count -> {
		}, (dir, index) -> {
			try {
				LocationProperties lp = LocationProperties.read(new File(dir, PROPERTIES_FILE));
				String name = dir.getName();
				lp.name = name;
				this.locations.put(name, lp);
				// Five textures per town, named town + kind; only the shopkeeper has 2 frames.
				processed.add(this.process(new File(dir, "icon.png"), null, paletteMap, at, name + LOCATION_ICON, 1));
				processed.add(this.process(new File(dir, LOCATION_MAIN + ".png"), null, paletteMap, at, name + LOCATION_MAIN, 1));
				processed.add(this.process(new File(dir, LOCATION_SHOP_EXT + ".png"), null, paletteMap, at, name + LOCATION_SHOP_EXT, 1));
				processed.add(this.process(new File(dir, LOCATION_SHOP_INT + ".png"), null, paletteMap, at, name + LOCATION_SHOP_INT, 1));
				processed.add(this.process(new File(dir, LOCATION_SHOPKEEPER + ".png"), null, paletteMap, at, name + LOCATION_SHOPKEEPER, 2));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		});
		this.locationKeys = this.locations.keySet().toArray(new String[0]);
		// Sorted so town order does not depend on HashMap iteration order.
		Arrays.sort(this.locationKeys);

		try {
			List<File> others = new ArrayList<>();
			listAllSubfolderFiles(Global.contentRelative(Pet.PROCESS_OTHERS + '/'), others);
			for (File f : others) {
				processed.add(this.process(f, null, paletteMap, at, null));
			}
			List<File> icons = new ArrayList<>();
			listAllSubfolderFiles(Global.contentRelative(Pet.PROCESS_ICONS + '/'), icons);
			for (File f : icons) {
				String name = f.getName();
				// Icon names are cut at the first dot, while process still reads a frame suffix
				// from the file name: heart_2.png becomes icon_heart_2 with 2 frames.
				int dot = name.indexOf('.');
				if (dot != -1) {
					name = name.substring(0, dot);
				}
				processed.add(this.process(f, null, paletteMap, at, ICON_PREFIX + name));
			}
		}
		catch (IOException ex) {
			System.err.println("An IOException occurred while loading some textures.");
			ex.printStackTrace();
		}

		// Three programs from the same fragment source with different flag lists; homeWall
		// switches between paletter and paletteAndColorizer.
		this.paletter = Fenlanix.loadProgram(null, null, Global.fileRelative("res/shaders/paletteAndColorize.frag"), new String[] { "Palette" }, true);
		this.colorizer = Fenlanix.loadProgram(null, null, Global.fileRelative("res/shaders/paletteAndColorize.frag"), new String[] { "Colorize" }, true);
		this.paletteAndColorizer = Fenlanix.loadProgram(null, null, Global.fileRelative("res/shaders/paletteAndColorize.frag"), new String[] { "Palette", "Colorize" }, true);

		// at[0] holds the next free slot at this point.
		System.out.println("Used " + (at[0] + 1) + " of 256 palette indices.");

		// Both textures are looked up by name among the textures loaded above.
		this.digits = TextureLib.tex("digits");
		this.nullProp = new SpriteProp(TextureLib.tex("null"));

		Character.DUMMY.applyPaletteTo(this);

		Global.addContentSprites(processed);

		// Status is loaded after all textures but before scenes and the device.
		this.init3();

		if (!this.isEditor()) {
			List<File> files = new ArrayList<>();
			listAllSubfolderFiles(Global.contentRelative(Pet.SCENES_DIR + '/'), files);
			// The scene key is the file name without extension; the same name in two subfolders
			// fails the check.
			for (File f : files)
				Asserter.check(this.scenes.putIfAbsent(Pet.fileNameNoExtension(f), new Scene(f)) == null);

			// load scenes and conversations for items
			directory(Global.contentRelative(PROCESS_ITEMS), count -> {
			}, (dir, index) -> {
				try {
					String name = dir.getName();
					// Each item needs use.scn, love.scn and share.txt, keyed by item name +
					// suffix; a failure is reported and skips the rest of that item.
					Asserter.check(this.scenes.putIfAbsent(name + USE_ITEM, new Scene(new File(dir, USE_ITEM + ".scn"))) == null);
					Asserter.check(this.scenes.putIfAbsent(name + LOVE_ITEM, new Scene(new File(dir, LOVE_ITEM + ".scn"))) == null);
					this.conversations.put(name + SHARE, new Conversation(new File(dir, SHARE + CONV_EXT)));
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			});

			// These scenes must exist in the scenes folder; get returns null otherwise and this
			// line throws.
			this.scenes.get("arrive").canSkip = true;
			this.scenes.get("leave").canSkip = true;

			this.scenes.get("grame on").canSkip = true;
		}

		this.init4();
	}

	/**
	 * Returns the name up to the last dot; throws if the name has no dot.
	 */
	static final String fileNameNoExtension(File f) {
		final String fname = f.getName();
		final int lastDot = fname.lastIndexOf('.');
		return fname.substring(0, lastDot);
	}

	/**
	 * Reads status from pet.pet; a missing file or unreadable data falls back to a new Status
	 * erased with true.
	 */
	protected void init3() {
		try (Input input = new Input(new FileInputStream(Pet.SAVE))) {
			this.status = KryoInstance.kryo(null).readObject(input, Status.class);
		}
		catch (KryoException kx) {
			kx.printStackTrace();
		}
		catch (FileNotFoundException fx) {
			System.out.println("didn't find pet status");
		}
		if (this.status == null) {
			this.status = new Status();
			this.status.erase(true);
		}
		this.status.printTimes();
	}

	public Device device;

	/**
	 * Called last in init2, after status has been loaded.
	 */
	protected void init4() {
		this.device = new Device();
	}
	
	/**
	 * The last Outline applied through applyPaletteTo; the constructor sets it to NORMAL.
	 */
	private Outline outline;
	
	public final LocationProperties home;

	/**
	 * The current location; locationWrapper reads it on each render.
	 */
	public LocationProperties location;
	public final PropRenderable locationWrapper;

	public Outline getOutline() {
		return outline;
	}

	/**
	 * Part names and the small-sprite prefix used to build character texture names in init2.
	 */
	static final String BODY = "body", DECO = "deco", EYE = "eye", HAT = "hat", SMALL_PREFIX = "sm_";
}
