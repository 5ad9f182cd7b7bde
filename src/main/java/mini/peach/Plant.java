/*
 * A peach plant that grows according to its water and happiness levels. Each step drains water,
 * decays happiness and pulls happiness up toward the water level, and positive happiness advances
 * the growth frame until a peach is finished. Water above 1 costs happiness quickly and blocks the
 * pull for 500 steps through alarm 0. render draws the plant stages, the ripening peach, and the
 * water and happiness bars.
 */
package mini.peach;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Touchable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

public class Plant extends Entity implements Placeable2D, Scaleable2D, Touchable2D {

	private final Sprite status = new Sprite("status");
	private final Sprite peach = new Sprite("peach");
	private boolean won;
	/**
	 * Water above 1 counts as overwatering; happy is floored at -0.75 and is also raised by
	 * clicked stars.
	 */
	public double happy, water;
	public boolean canHappy = true;
	
	public Plant(V2D pos, float xscale) {
		super(pos.x(), pos.y(), 1);
		setScale(xscale, xscale, false);
		status.setOrigin(Compass.NORTHWEST);
		sprite = new Sprite("plant");
		peach.setOrigin(Compass.SOUTH);
		mask = new Mask(sprite);
		imageSingle = 0;
		Peach.me.plant = this;
		setDepth(0);
		happy = 0.5;
		water = 0;
	}
	
	@Override
	public void alarmEvent(int i) {
		canHappy = true;
	}
	
	@Override
	public void step() {
		water -= 0.00025;
		if (water > 1) {
			water -= 0.001;
			happy -= 0.0175;
			if (canHappy) {
				canHappy = false;
				alarm[0] = 500;
			}
		}
		// Decay is 0.0003 per step with no water and 0.0002 at water 1.
		happy -= 0.0002 + (1 - water) * 0.0001;
		// Happiness only climbs while water is above it and below 1, easing toward the water
		// level.
		if (canHappy && water > happy && water < 1)
			happy = Calc.approachDiv(happy, Math.min(1, water), 100);
		water = Math.max(0, water);
		happy = Math.max(-0.75, happy);
		if (!won) {
			// Growth is happy / 2500 per step, clamped to frames 0 to 5; at a steady happy of 0.5
			// a full grow from 0 takes 25000 steps, and negative happiness shrinks the plant back.
			imageSingle = (float) Math.min(Math.max(imageSingle + happy / 2500, 0), 5);
			if (imageSingle > 4.99) {
				new PeachEnd(x + 8, y - 58);
				won = true;
				Sound.playPitched("win", 0.01);
			}
		}
		
		alarmStep();
	}

	@Override
	public void render() {
		sprite.render(0, x, y, xscale, xscale, 0, ColorF.WHITE);
		float img = imageSingle;
		if (img > 4)
			img = 4 +(img - 4) * 6;
		sprite.render(1 + img, x, y, xscale, xscale, 0, ColorF.WHITE);
		if (imageSingle > 4) {
			float scale = 0.15f;
			// The peach grows and fades in between stages 4 and 5; at 4.5 its scale is 0.05625 and
			// its alpha 0.375, and once won it stays at full size and opacity.
			float temp = scale * 0.75f*(imageSingle - 4);
			float alpha = 0.75f*(imageSingle - 4);
			if (won) {
				temp = scale;
				alpha = 1;
			}
			float xxx = (float) x + 8, yyy = (float) y - 58;
			peach.render(0, xxx, yyy, temp, temp, 0, ColorF.WHITE);
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);
			peach.render(1, xxx, yyy, temp, temp, 0, new ColorF(ColorF.WHITE, alpha));
			BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
		}
		
		float xx = (float) (this.x + 40), yy = (float) (this.y - 40);
		BogusCore.egl.setColor(ColorF.CYAN);
		// Water over 1 shows as a full bar; happiness below 0 shows as an empty one.
		Shape.drawRectangle(true, xx + 25, yy + 81, (float)(89 * Math.min(1, Math.max(0, water))), 19);
		BogusCore.egl.setColor(ColorF.WHITE);
		status.render(0, xx, yy);
		BogusCore.egl.setColor(ColorF.YELLOW);
		Shape.drawRectangle(true, xx + 18, yy + 20, (float) (94 * Math.max(0, happy)), 20);
	}

	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative) {
		// Both axes take the x scale, so the plant is always uniformly scaled.
		xscale = newXScale;
		yscale = newXScale;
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
	public boolean touches(double x, double y) {
		return mask.contains(this, x, y);
	}
}
