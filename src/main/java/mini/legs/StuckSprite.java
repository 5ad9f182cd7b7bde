/*
 * Sprite stored with an integer offset. The first constructor measures the offset from an owner
 * entity and adds itself to a list, and the second takes the offset as given.
 */
package mini.legs;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import java.awt.Point;
import java.util.ArrayList;

import owg.util.opengl.ColorF;

public class StuckSprite {

	private final Sprite sprite;

	private final Point relativePosition;

	public StuckSprite(Sprite sprite, double x, double y, Entity owner, ArrayList<StuckSprite> addTo) {
		this.sprite = sprite;
		// Truncates to whole pixels, so sub-pixel offsets are lost.
		relativePosition = new Point((int) (x - owner.x), (int) (y - owner.y));
		addTo.add(this);
	}

	public StuckSprite(Sprite sprite, double x, double y) {
		this.sprite = sprite;
		relativePosition = new Point((int) x, (int) y);
	}

	public Point getPoint() {
		return relativePosition;
	}

	public void render(float angle) {
		render(0.25f, angle);
	}

	/**
	 * Draws at the offset alone, so the caller must translate to the owner first, as
	 * Transition.render does. The store goggles sprite always uses scale 0.611, whatever scale is
	 * passed.
	 */
	public void render(float scale, float angle) {
		scale = sprite == Legs.me.STOREGOGGLES ? 0.611f : scale;
		sprite.render(0, relativePosition.x, relativePosition.y, scale, scale, angle, ColorF.WHITE);
	}

}
