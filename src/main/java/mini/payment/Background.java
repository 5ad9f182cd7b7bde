/*
 * Draws the arena backdrop as four mirrored copies of one sprite, then the shadow of each Shadowed
 * entity in the Payment list, then a second pass for InfrontShadow entities so what they draw
 * lands above every shadow.
 */
package mini.payment;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import java.util.Iterator;

import mini.owg.MinEntity;

import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;

public class Background extends MinEntity {
	public Background() {
		super(HMinigame.me.list, null);
		setDepth(600);
	}

	private final Sprite background = new Sprite("background", Compass.NORTHWEST);

	@Override
	public void render() {
		// Negative scales flip the copies anchored at x 864 or y 486 so they extend back toward
		// the origin.
		for (int i = 0; i < 2; ++i)
			for (int j = 0; j < 2; ++j)
				background.render(0, 864 * i, 486 * j, i == 0 ? 1 : -1, j == 0 ? 1.01f : -1, 0);

		Iterator<EntityBase> i = Payment.me.getList().iterator();
		while (i.hasNext()) {
			EntityBase e = i.next();
			if (e instanceof Shadowed)
				((Shadowed) e).shadow();
		}
		i = Payment.me.getList().iterator();
		while (i.hasNext()) {
			EntityBase e = i.next();
			if (e instanceof InfrontShadow)
				((InfrontShadow) e).infrontShadow();
		}
	}

}
