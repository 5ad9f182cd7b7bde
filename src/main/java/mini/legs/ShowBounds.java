/*
 * Editor helper that fills a tall dark blue rectangle marking the level's horizontal bounds. It
 * has no step logic.
 */
package mini.legs;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.Entity;

import mini.worms.Worms;

import owg.util.editor2d.entity.Ephemeral;

public class ShowBounds extends Entity implements Ephemeral {
	public ShowBounds() {
		super(0, 0);
		setDepth(2147483627);
	}

	@Override
	public void step() {
	}

	@Override
	public void render() {
		BogusCore.egl.setColor(Worms.DKBLUE);
		// The arguments 0, -10000, 864 and 10000 cover x from 0 to 864 over a very tall range.
		Shape.drawRectangle(
				0, -10000, 864, 10000
				);
	}
}
