/*
 * A collectible placed in the level that sheds Star particles while near the camera. Currency
 * items also draw the HERE marker when the active foot is close. collect() passes the call on to
 * the wrapped item, destroys this entity and returns its sprite.
 */
package mini.legs;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class PlacedCollectible extends Entity {

	protected final Collectible item;

	private final boolean imCurrency;

	public PlacedCollectible(V2D pos, Currency c) {
		// Currency pieces take their sprite and mask from the shared lookup maps in Legs.me and
		// are drawn at a quarter of their size.
		this(pos, c, Legs.me.currencySprites.get(c), Legs.me.currencyMasks.get(c), 0.25f);
	}

	public PlacedCollectible(V2D pos, Collectible c, Sprite sp, Mask m, float scale) {
		super(pos, 1);
		setDepth(6);
		setTag(2);
		imCurrency = c instanceof mini.legs.Currency;
		item = c;
		sprite = sp;
		mask = m;
		xscale = scale;
		yscale = xscale;
		// Running the alarm handler directly spawns a first star at once and arms alarm 0 for the
		// next one.
		alarmEvent(0);
	}

	@Override
	public void alarmEvent(int i) {
		if (i == 0) {
			new Star(x + Calc.rangedRandom(sprite.texture.width * 0.5 * xscale),
					y + Calc.rangedRandom(sprite.texture.height * 0.5 * yscale));
			// Re-arms alarm 0 for 20 steps plus a random extra, so the stars appear at uneven
			// intervals.
			alarm[0] = 20 + (int) Calc.random(19);
		}
	}

	public Sprite collect() {
		item.collect();
		destroy();
		return sprite;
	}

	public boolean inWindow() {
		// Visible band runs from 16 above the camera's y to 502 below it.
		if (y >= Legs.me.camera.pos.y() - 16 && y <= Legs.me.camera.pos.y() + 502) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void step() {
		if (inWindow()) {
			// Alarms only advance inside the band, so off-screen items stop spawning stars.
			alarmStep();
		}
	}

	@Override
	public void render() {
		// In the editor every item draws, even outside the band.
		if (Legs.me.editor.isEditingEnabled() || inWindow()) {
			BogusCore.egl.setColor(ColorF.WHITE);
			if (Legs.me.activeFoot != null && imCurrency) {
				// Marker shows only when the approximate distance to the active foot is under 256.
				if (Calc.approxIntegerDistance((int) (x - Legs.me.activeFoot.x),
						(int) (y - Legs.me.activeFoot.y)) < 256) {
					Legs.me.HERE.render(0, x, y);
				}
			}
			sprite.render(0, x, y, xscale, yscale, Calc.fastSin((float) (Legs.me.a + x + y) / 10f) * 0.04f);
		}
	}
}
