/*
 * Shopkeeper that ends the level. When the goggles have been collected and tag 6 touches it, it
 * plays a sound, jumps, changes frame, marks the game as ending and advances borgus. Alarm 0 fires
 * 194 steps later, makes it jump again and creates an Ending. Gravity runs in every step.
 */
package mini.legs;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Shopkeeper extends Entity implements Scaleable2D {

	/**
	 * Stops the trigger from firing more than once.
	 */
	private boolean ending = false;

	public Shopkeeper(V2D pos) {
		super(pos, 1);
		setDepth(50);
		sprite = new Sprite("meatfiend", Compass.SOUTH);
		mask = new Mask(new Sprite("shopkeepermask", Compass.SOUTH));
	}

	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative) {
		xscale = newXScale;
		yscale = newYScale;
	}

	@Override
	public float getXScale() {
		return xscale;
	}

	@Override
	public float getYScale() {
		return yscale;
	}

	@Override
	public void alarmEvent(int i) {
		vspeed = -8;
		new Ending();
	}

	@Override
	public void step() {
		// The ending flag keeps a continued touch from replaying the sound and from skipping more
		// than one level.
		if (!ending && Legs.me.gogglesCollected && Legs.me.collidesWithTag(this, x, y, 6)) {
			Sound.play("cash register");
			vspeed = -8;
			alarm[0] = 194;
			ending = true;
			imageSingle = 1;
			Legs.me.ending = true;
			Legs.me.borgus.nextLevel();
		}

		// Each step adds 0.8 gravity. Clamping y to ystart keeps it from ever dropping below its
		// start, so a -8 jump rises and lands back in place.
		vspeed += 0.8;
		y = Math.min(ystart, y + vspeed);
		alarmStep();
	}

	@Override
	public void render() {
		// A dark gray copy at three-quarter opacity, offset by 5, forms a shadow under the bobbing
		// sprite drawn next.
		sprite.render(imageSingle, x + 5, y + Calc.fastSin(Legs.me.a / 10f) * 2 + 5,
				1.01f + Calc.fastCos(Legs.me.a / 11f) * 0.01f, 1f, 0, new ColorF(ColorF.DKGRAY, 0.75f));
		sprite.render(imageSingle, x, y + Calc.fastSin(Legs.me.a / 10f) * 2,
				1.01f + Calc.fastCos(Legs.me.a / 11f) * 0.01f, 1f, 0, ColorF.WHITE);
	}

}
