/*
 * Draws the graveyard floor, which is a repeating grass quad sized to the grid, a truck sprite and
 * the sand patch under each headstone. It also keeps a cached flag that is true only when every
 * headstone has flowers. Headstones call updateForgiven after placing flowers, and HUD and Mourner
 * read isForgiven.
 */
package loc.graveyard;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import java.util.ArrayList;

import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

public class Background extends EntityBase {

	private final ArrayList<Headstone> headstones;
	private final int h;
	private final int v;
	private final Sprite truck = new Sprite("truck", Compass.WEST);
	private boolean forgiven = false;
	
	public Background(int h, int v, ArrayList<Headstone> headstones) {
		super(HMinigame.me.getList());
		GraveyardLoc.me.grass.texture.setRepeating(BogusCore.egl, true, true);
		// This is the largest depth in the minigame, well above the negative depths that
		// headstones and the mourner take.
		setDepth(Integer.MAX_VALUE - 5);
		this.h = h;
		this.v = v;
		this.headstones = headstones;
		// Computed at construction so that a graveyard whose graves already hold flowers starts
		// forgiven. An empty headstone list also counts as forgiven, because the loop never runs.
		updateForgiven();
	}
	
	public void updateForgiven() {
		for (Headstone h : headstones) {
			if (!h.placedFlowers()) {
				forgiven = false;
				return;
			}
		}
		forgiven = true;
	}
	
	public boolean isForgiven() {
		return forgiven;
	}

	@Override
	public void beginStep() { }

	@Override
	public void step() { }

	@Override
	public void endStep() { }

	@Override
	public void render() {
		BogusCore.egl.setColor(ColorF.WHITE);
		BogusCore.egl.enableTexture2D(GraveyardLoc.me.grass.texture, 0);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(0,0,0);
		// h and v count 128-unit tiles, so 7 by 6 covers 896 by 768. The texture matrix is scaled
		// by the same counts so the repeating grass texture tiles once per cell.
		BogusCore.egl.modelviewMatrix().scalef(h * 128, v * 128, 1);
		BogusCore.egl.textureMatrix().push();
		BogusCore.egl.textureMatrix().scalef(h, v, 1);
		BogusCore.egl.nwSquare.render();
		BogusCore.egl.textureMatrix().pop();
		BogusCore.egl.modelviewMatrix().pop();
		truck.render(0, 0, 60, 1f, 1f, 0f);
		for (Headstone h : headstones)
			h.background();
	}

}
