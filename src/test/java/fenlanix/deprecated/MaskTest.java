package fenlanix.deprecated;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import owg.util.editor2d.TreeInstanceList;

public class MaskTest {
	/**
	 * Entities join the list of HMinigame.me, so a game without a window stands in; no world runs.
	 */
	private static HMinigame game() {
		HMinigame game = new HMinigame() {
			@Override
			public void initImpl() {
			}

			@Override
			public int getFps() {
				return 60;
			}

			@Override
			public int getSps() {
				return 60;
			}

			@Override
			public void completed() {
			}
		};
		game.list = new TreeInstanceList();
		return game;
	}

	private static Entity entity(double x, double y, Mask mask) {
		Entity e = new Entity(x, y) {
		};
		e.mask = mask;
		return e;
	}

	/**
	 * A MaskSet on the other entity is met box by box, not as its zero-size placeholder at the
	 * entity's origin: the set at 20 has boxes over x 6..10 and 20..24, the box spans x 0..10.
	 */
	@Test
	public void maskSetOnTheOtherEntityIsMetBoxByBox() {
		HMinigame game = game();
		Entity box = entity(0, 0, new Mask(10, 10, 0, 0));
		Entity set = entity(20, 0, new MaskSet(new Mask(4, 4, 0, 0), new Mask(4, 4, 14, 0)));
		Entity far = entity(40, 0, new MaskSet(new Mask(4, 4, 0, 0), new Mask(4, 4, 14, 0)));

		assertTrue(game.collides(box, set));
		assertTrue(game.collides(set, box));
		assertFalse(game.collides(box, far));
		assertFalse(game.collides(far, box));
	}
}
