/*
 * Sets up the graveyard minigame. On init it publishes itself through the static me, lays out one
 * headstone per mass grave and then one per ordinary grave in rows, and sizes the room to the last
 * row. It then creates the camera, background and HUD. Headstones are also indexed by row in rows,
 * so Mourner checks only its own row. dispose clears me and mourner before handing over to the
 * superclass.
 */
package loc.graveyard;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import owg.util.data.Triplet;
import owg.util.editor2d.Camera2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;

import world.graveyard.Grave;
import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class GraveyardLoc extends HMinigame {
	
	public Sprite headstone = new Sprite("headstone");
	public Sprite bouqet = new Sprite("bouqet");
	public Sprite grass = new Sprite("grass", Compass.NORTHWEST);
	public Sprite sand = new Sprite("sand");
	public double roomHeight;
	public Camera2D camera;
	public static GraveyardLoc me;
	public Mourner mourner;
	public HUD hud;
	public Background background;
	public Clip place = Audio.getClip("place");

	public GraveyardLoc() { }

	@Override
	public void completed() { }

	@Override
	public void initImpl() {
		// Set before Background is built, because its constructor reads the grass sprite through
		// me.
		me = this;
		Killable.updateSprites(false);
		mourner = new Mourner(60,60);
		// placement holds the column index, x and y of the last headstone. Starting at -1 and -16
		// makes the first call yield column 0 at x 112 and y 128, matching START_X and START_Y.
		Triplet<Integer, Float, Float> placement = new Triplet<Integer,Float,Float>(-1, -16f, 128f);
		ArrayList<Headstone> temp = new ArrayList<Headstone>();
		for (Grave grave : Graveyard.graveyard.massGraves.values())
			placement = headstone(placement, grave, temp);
		for (Grave grave : Graveyard.graveyard.graves)
			placement = headstone(placement, grave, temp);
		camera = new Camera2D(list, new V2D(0,0), new V2D(864, 486), BogusCore.panel, true);
		// The room is at least one 486-high screen; otherwise it ends one row spacing below the
		// last row, so a last row at y 640 gives 768.
		roomHeight = Math.max(486, placement.c + Headstone.SPACING_V);
		// Seven 128-wide tiles cover the 864-wide view. The row count truncates and adds one, so a
		// room height of 768 gives 7.
		background = new Background(7, (int)(roomHeight / 128) + 1, temp);
		hud = new HUD();
	}
	
	/**
	 * Maps a row index to that row's headstones. row is the row the next headstone lands in, and
	 * it persists across calls.
	 */
	HashMap<Integer, LinkedList<Headstone>> rows = new HashMap<Integer,LinkedList<Headstone>>();
	Integer row = 0;
	
	private Triplet<Integer, Float, Float> headstone(Triplet<Integer, Float, Float> placement, Grave grave, ArrayList<Headstone> addTo) {
		placement.a = new Integer(placement.a + 1);
		placement.b = new Float(placement.b + Headstone.SPACING_H);
		// Columns run 0 to 5 before wrapping, so each row holds six headstones, the last at x 752.
		// Wrapping resets x to 112 and moves y down 128.
		if (placement.a > Headstone.ROW_LENGTH) {
			row += 1;
			placement.a = new Integer(0);
			placement.b = new Float(Headstone.START_X);
			placement.c = new Float(placement.c + Headstone.SPACING_V);
		}
		Headstone h = new Headstone(grave, placement.b, placement.c);
		// The first time a row is seen, a new list is stored; later calls reuse that stored list.
		LinkedList<Headstone> ll = rows.getOrDefault(row, new LinkedList<Headstone>());
		ll.add(h);
		rows.put(row, ll);
		addTo.add(h);
		return placement;
	}
	
	@Override
	public void dispose(boolean isGLThread) {
		me = null;
		mourner = null;
		// Passing true reverses the false given to updateSprites in initImpl.
		Killable.updateSprites(true);
		super.dispose(isGLThread);
	}

	@Override
	public int getFps() { return 30; }

	@Override
	public int getSps() { return 30; }

}
