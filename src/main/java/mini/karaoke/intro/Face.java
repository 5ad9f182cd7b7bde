/*
 * Draws an animated face as a stack of sprite subimages, each moved every frame by its own Offset,
 * whose x and y are sine or cosine waves of a tick count called sixty. render passes that count,
 * doubled while talking, to renderSubimage. renderSubimage asks the matching Offset for a
 * displacement, scales it by 32/28 and draws the subimage there. The static factories pair a named
 * sprite with one Offset per subimage, in subimage order.
 */
package mini.karaoke.intro;

import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.Compass;

public class Face {

	protected final Sprite sprite;
	protected final Offset[] offset;

	/**
	 * Offsets are scaled by multiplier/divisor, 32/28, and the product is truncated to int before
	 * the integer division: 1.0 gives 32/28 = 1 pixel, 3.5 gives 112/28 = 4, and -1.0 gives -32/28
	 * = -1.
	 */
	private static final int multiplier = 32;
	private static final int divisor = 28;

	public Face(Sprite sprite, Offset... offset) {
		// Offset i drives subimage i, so the two counts must match; the check runs only when
		// assertions are enabled.
		assert sprite.texture.length == offset.length : "Number of Offset objects does not match sprite length";
		this.sprite = sprite;
		this.offset = offset;
	}

	public void render(boolean talking, int sixty) {
		// Each wave has the argument (phase + sixty)/30·π, which repeats every 60 ticks; doubling
		// sixty while talking cuts that to 30, so the whole face bobs twice as fast.
		sixty *= (talking) ? 2 : 1;

		for (int i = 0; i < offset.length; ++i)
			renderSubimage(i, talking, sixty);
	}

	protected void renderSubimage(int i, boolean talking, int sixty) {
		// The cast makes positions whole pixels, and truncation toward zero makes small waves snap
		// to -1, 0 or 1: 0.9 gives 28/28 = 1, but 0.8 gives 25/28 = 0.
		sprite.render(i, (int) (offset[i].getX(talking, sixty) * multiplier) / divisor, (int) (offset[i].getY(talking, sixty) * multiplier) / divisor);
	}

	/**
	 * Four parts; the different phase constants keep them from all moving in step.
	 */
	public static Face bogus() {

		return new Face(new Sprite("bogusFace", Compass.SOUTH), new Offset() {
			public float getX(boolean talking, int sixty) {
				return Calc.fastSin((6 + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return Calc.fastCos((8.5f + sixty) / 30.0f * 3.1415927f);
			}
		}, new Offset() {
			public float getX(boolean talking, int sixty) {
				return Calc.fastCos((13.5f + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return Calc.fastSin((4.0f + sixty) / 30.0f * 3.1415927f);
			}
		}, new Offset() {
			public float getX(boolean talking, int sixty) {
				return Calc.fastSin((23.25f + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				// While talking, this part's tick is doubled again on top of the doubling in
				// render, and its swing grows to 3.5. That gives four times the idle rate and up
				// to ±4 pixels after scaling.
				return Calc.fastCos((43.8f + sixty * ((talking) ? 2 : 1)) / 30.0f * 3.1415927f) * ((talking) ? 3.5f : 1);
			}
		}, new Offset() {
			public float getX(boolean talking, int sixty) {
				return -Calc.fastCos((45.9f + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return -Calc.fastSin((54.3f + sixty) / 30.0f * 3.1415927f) * ((talking) ? 1.5f : 1);
			}
		});
	}

	/**
	 * Five parts; this Sprite is built from two float arguments, not a Compass direction. The last
	 * part swings vertically by 1.5 at rest and by 2.5 while talking, and horizontally by only
	 * 0.5.
	 */
	public static Face drummer() {

		return new Face(new Sprite("drummerFace", 0.46376812f, 1f), new Offset() {
			public float getX(boolean talking, int sixty) {
				return Calc.fastCos((6 + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return -Calc.fastSin((8.5f + sixty) / 30.0f * 3.1415927f);
			}
		}, new Offset() {
			public float getX(boolean talking, int sixty) {
				return -Calc.fastCos((23.25f + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return Calc.fastCos((43.8f + sixty * ((talking) ? 2 : 1)) / 30.0f * 3.1415927f) * ((talking) ? 3.5f : 1);
			}
		}, new Offset() {
			public float getX(boolean talking, int sixty) {
				return -Calc.fastCos((13.5f + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return Calc.fastSin((42.7f + sixty) / 30.0f * 3.1415927f) * ((talking) ? 1.5f : 1);
			}
		}, new Offset() {
			public float getX(boolean talking, int sixty) {
				return Calc.fastSin((45.9f + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return Calc.fastSin((22.3f + sixty) / 30.0f * 3.1415927f);
			}
		}, new Offset() {
			public float getX(boolean talking, int sixty) {
				return Calc.fastSin((3.5f + sixty) / 30.0f * 3.1415927f) * 0.5f;
			}

			public float getY(boolean talking, int sixty) {
				return -Calc.fastSin((12.7f + sixty) / 30.0f * 3.1415927f) * ((talking) ? 2.5f : 1.5f);
			}
		});
	}

	public static Face bobuck() {
		return new Face(new Sprite("bobuckFace", Compass.SOUTH), new Offset() {
			public float getX(boolean talking, int sixty) {
				return -Calc.fastSin((33 + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return Calc.fastCos((24.0f + sixty) / 30.0f * 3.1415927f);
			}
		}, new Offset() {
			public float getX(boolean talking, int sixty) {
				// The shifted cosine keeps this part's x in -6..0, and the next method keeps its y
				// in 0..2, so it moves around a point off zero instead of centred on it.
				return -3 + Calc.fastCos((22.5f + sixty) / 30.0f * 3.1415927f) * 3;
			}

			public float getY(boolean talking, int sixty) {
				return 1 + Calc.fastSin((32.8f + sixty) / 30.0f * 3.1415927f);
			}
		}, new Offset() {
			public float getX(boolean talking, int sixty) {
				return -Calc.fastSin((33.5f + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				// Scaling sixty by 1.5 shortens this wave's period to 40 ticks (20 while talking),
				// so it drifts against the other parts.
				return Calc.fastSin((12.0f + (sixty * 1.5f)) / 30.0f * 3.1415927f);
			}
		}, new Offset() {
			public float getX(boolean talking, int sixty) {
				return Calc.fastSin((23.25f + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return Calc.fastCos((43.8f + sixty * ((talking) ? 2 : 1)) / 30.0f * 3.1415927f) * ((talking) ? 3.5f : 1);
			}
		}, new Offset() {
			public float getX(boolean talking, int sixty) {
				return -Calc.fastCos((45.9f + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return -Calc.fastSin((54.3f + sixty) / 30.0f * 3.1415927f);
			}
		});
	}

	/**
	 * Nine parts; the same goggles Offset sits at indices 3 and 6, the two subimages that
	 * BorgusFace takes out when thrown.
	 */
	public static Face borgus() {

		// Shared by both goggle subimages (3 and 6)
		Offset goggles = new Offset() {
			public float getX(boolean talking, int sixty) {
				return Calc.fastCos((23 + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return Calc.fastSin((12.0f + sixty) / 30.0f * 3.1415927f);
			}
		};

		// Built as a BorgusFace so that a thrown progress can be set on it; the first part swings
		// twice as far as a plain unit wave.
		return new BorgusFace(new Sprite("borgusFace", Compass.SOUTH), new Offset() {
			public float getX(boolean talking, int sixty) {
				return -Calc.fastCos((12 + sixty) / 30.0f * 3.1415927f) * 2f;
			}

			public float getY(boolean talking, int sixty) {
				return Calc.fastCos((36.0f + sixty) / 30.0f * 3.1415927f) * 2f;
			}
		}, new Offset() {
			public float getX(boolean talking, int sixty) {
				return Calc.fastSin((3.5f + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return -Calc.fastSin((22.8f + sixty) / 30.0f * 3.1415927f);
			}
		}, new Offset() {
			public float getX(boolean talking, int sixty) {
				return Calc.fastSin((13.8f + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return -Calc.fastCos((10.0f + sixty) / 30.0f * 3.1415927f);
			}
		}, goggles, new Offset() {
			public float getX(boolean talking, int sixty) {
				return Calc.fastCos((13.25f + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return -Calc.fastCos((23.8f + sixty * ((talking) ? 2 : 1)) / 30.0f * 3.1415927f) * ((talking) ? 3.5f : 1);
			}
		}, new Offset() {
			public float getX(boolean talking, int sixty) {
				return -Calc.fastCos((25.9f + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return -Calc.fastSin((14.3f + sixty) / 30.0f * 3.1415927f);
			}
		}, goggles, new Offset() {
			public float getX(boolean talking, int sixty) {
				return Calc.fastSin((5.9f + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return -Calc.fastCos((8.3f + sixty) / 30.0f * 3.1415927f) * ((talking) ? 1.5f : 1);
			}
		}, new Offset() {
			public float getX(boolean talking, int sixty) {
				return Calc.fastCos((3.2f + sixty) / 30.0f * 3.1415927f);
			}

			public float getY(boolean talking, int sixty) {
				return Calc.fastCos((40.3f + sixty) / 30.0f * 3.1415927f);
			}
		});
	}
}
