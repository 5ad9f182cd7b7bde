/*
 * A colour picker of 14 swatches laid out in rows under a label. step turns a click on a swatch
 * into a pending Change that carries that colour, and getChange hands it out once. The hovered
 * swatch is drawn larger.
 */
package mini.ads;

import bogus.userInput.Input;

import fenlanix.deprecated.Sprite;

import java.awt.Rectangle;

import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

public class ColorProperty extends Property {
	
	/**
	 * Index order matches the swatch rectangles, so a hovered index selects its colour directly.
	 */
	private static final ColorF[] COLORS = { ColorF.WHITE, ColorF.BLACK, ColorF.RED, BoguShop.DEEP_RED,
			BoguShop.EGG_ORANGE, ColorF.YELLOW, new ColorF("#7AFF14"), ColorF.GREEN, BoguShop.DASSDOGG,
			BoguShop.EGG_BLUE, ColorF.BLUE, new ColorF(
					"#D861FF"), ColorF.MAGENTA, BoguShop.WORM_PINK };
	
	/**
	 * Space left above the swatches for the label.
	 */
	private static final int TEXT_HEIGHT = 16;
	private static final int BOX_WIDTH = 24;
	private static final int BOX_HEIGHT = 24;
	private static final int BOX_WHALF = BOX_WIDTH / 2;
	private static final int BOX_HHALF = BOX_HEIGHT / 2;
	private static final float OVER_SCALE = 1.1f;
	
	private final Sprite box = new Sprite("colorbox");
	private final int height;
	/**
	 * Index of the hovered swatch, or -1 when none is hovered or the shop is inactive.
	 */
	private int moused = -1;
	private boolean update = false;
	private ColorF changeColor = null;
	
	public ColorProperty(double x, double y, PlacedDrawing target) {
		super(x, y, target, ChangeType.COLOR, buildRectangle((int) x, (int) y + TEXT_HEIGHT));
		// Uses the bottom of the last box relative to the property's own y, so the height covers
		// the rows.
		height = buttonLocation[buttonLocation.length - 1].y + BOX_HEIGHT - (int) y;
	}
	
	private static Rectangle[] buildRectangle(int x, int y) {
		Rectangle[] out = new Rectangle[COLORS.length];
		int width = 0;
		for (int i = 0; i < COLORS.length; i++) {
			out[i] = new Rectangle(x + width, y, BOX_WIDTH, BOX_HEIGHT);
			// The row wraps once the next box would go past 160 pixels. The box at the edge stays
			// on its row, so each row holds 7 boxes (x offsets 0 to 144).
			if (width + BOX_WIDTH > 160) {
				// After the last box y still moves down a row, but no box uses it.
				width = 0;
				y += BOX_HEIGHT;
			} else width += BOX_WIDTH;
		}
		return out;
	}
	
	@Override
	public int getHeight(int padding) {
		return height + padding;
	}
	
	@Override
	public Change getChange() {
		if (update) {
			update = false;
			return new Change(type, changeColor);
		}
		return null;
	}
	
	@Override
	public void step() {
		if (Ads.me.shop.active()) moused = getMoused();
		else moused = -1;
		if ((Ads.me.shop.focusedProperty == null || Ads.me.shop.focusedIsString())
				&& Input.checkFrameButton(1) && moused != -1) {
			Ads.me.shop.setFocusedProperty(null);
			update = true;
			changeColor = COLORS[moused];
		}
	}
	
	@Override
	public void render() {
		BoguShop.text((int) x, (int) y, type.name, ColorF.BLACK, Compass.NORTHWEST);
		for (int i = 0; i < buttonLocation.length; i++) {
			Rectangle r = buttonLocation[i];
			float s = moused == i ? 1 * OVER_SCALE : 1;
			// Drawn at the box centre so the 1.1 hover scale grows it evenly around that point.
			box.render(0, r.x + BOX_WHALF, r.y + BOX_HHALF, s, s, 0,
					COLORS[i]);
		}
	}
	
	@Override
	public void receiveTyped(char c) {}
	
	@Override
	public void backspace() {}
	
}
