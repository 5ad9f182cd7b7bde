/*
 * Minigame root for the carving game. init2 sets up a large font, a permanent camera the size of
 * the game and premultiplied blending, then moves to the intro screen. Screens (Skjerm) are
 * switched by next, which replaces the current screen, and canPause asks that screen. The class
 * also keeps a list of CompressedDick records, each holding compressed one-byte-per-pixel data
 * with species, plank and accuracy. Screens add and read these records through pushP, getP, sizeP,
 * popP and getAllP.
 */
package mini.dicks;

import bogus.core.BogusCore;
import bogus.core.CoreParams;

import java.awt.Dimension;
import java.awt.Font;
import java.util.LinkedList;

import mini.dicks.scene.Intro;
import mini.dicks.scene.Leave;
import mini.owg.OwgMinigame;

import owg.util.data.CompressionUtil;
import owg.util.editor2d.Camera2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Dicks extends OwgMinigame {

	/**
	 * Indexed by speciesId; the same strings name the textures read in mkTestDicks.
	 */
	public static final String[] species = { "canine", "cervine", "equine", "feline" };
	public static final int QUANTITY_MULTIPLIER = 10;
	public static final int QUALITY_MULTIPLIER = 100;
	public static final double MIN_ACCURACY = 0.8;

	public static class CompressedDick {
		public final byte[] cdata;
		public final short speciesId;
		public final short plankId;
		public final float accuracy;

		public CompressedDick(byte[] cdata, short species, short plank, float accuracy) {
			this.cdata = cdata;
			this.speciesId = species;
			this.plankId = plank;
			this.accuracy = accuracy;
		}
	}

	public TTFFontRenderer bigFont;
	public Camera2D cam;
	private Skjerm s;
	private LinkedList<CompressedDick> cds;

	protected void init2() {
		bigFont = new TTFFontRenderer(TTFFontRenderer.getFont("Dosis-Bold").deriveFont(Font.BOLD, 64f), 1.3f, ColorF.WHITE, false);
		cam = new Camera2D(list, new V2D(), new V2D(width(), height()), BogusCore.panel, true);
		cam.setPermanent(true);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
		// The list is created before intro, so the first screen can already push and read records.
		cds = new LinkedList<CompressedDick>();

		intro();
	}

	void intro() {
		next(new Intro(this));
	}

	void transition() {
		mkTestDicks();
		next(new Leave(list, this));
	}

	void kast() {
		mkTestDicks();
		next(new Kast(this));
	}

	private void mkTestDicks() {
		// One record per species: the first byte of each of the first 131072 pixels is copied, so
		// pixel j comes from byte j * 4.
		for (int i = 0; i < 4; i++) {
			byte[] adata = new byte[256 * 256 * 2];
			Tex t = TextureLib.tex(species[i]);
			for (int j = 0; j < adata.length; j++) {
				adata[j] = t.data[0][j * 4];
			}
			// Plank id equals the species index, and accuracy 0.9 lies above MIN_ACCURACY.
			pushP(adata, i, i, .9f);
		}
	}

	public void completed() {
	}

	public CoreParams getCoreParams() {
		return new CoreParams(60, 60, 1, new Dimension(width(), height()), true, false);
	}
	
	public void pushP(byte[] adata, int species, int plank, float accuracy) {
		// Appends at the tail, and popP removes from the same end, so records come back newest
		// first.
		cds.offerLast(new CompressedDick(CompressionUtil.compressByte(adata), (short) species, (short) plank, accuracy));
	}

	public CompressedDick getP(int index) {
		// Throws for an index outside 0 to sizeP() - 1.
		return cds.get(index);
	}
	
	public int sizeP() {
		return cds.size();
	}
	
	public CompressedDick popP() {
		// Returns null when the list is empty.
		return cds.pollLast();
	}
	
	public CompressedDick[] getAllP() {
		return cds.toArray(new CompressedDick[cds.size()]);
	}
	
	public void next(Skjerm s) {
		System.out.println("TRANSFER " + s);
		this.s = s;
	}

	public Skjerm current() {
		return s;
	}
	
	@Override
	public boolean canPause() {
		// Relies on a screen having been set by next; init2 ensures this through intro.
		return s.canPause();
	}
}
