/*
 * Shows a character whose look is picked by key presses, with a squash-and-stretch transition. A
 * key press calls begin, which squashes toward scale (2, 0.5) and sets alarm 0. When alarm 0
 * fires, changePhase becomes 2 and the target returns to (1, 1). As the scale nears that target, a
 * change sprite flashes and change() applies the chosen look, may toggle the angel wings, and
 * reopens input. changePhase is the shared state: 0 accepts keys, 1 is squashing and 2 is
 * restoring.
 */
package zulu.megan;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class Megan extends Entity {
	private final Look arrow = new Look("arrow"), shrug = new Look("shrug"), read = new Look("read"), crux = new Look("crux"), decomp = new Look("decomp"), normal = new Look("normal"), yay = new Look("yay"), decap = new Look("decap"), ponder = new Look("ponder"), shock = new Look("shock"), car = new Look("car", -15), crash = new Look("crash", -15), wave = new Look("wave"), donate = new Look("donate"), dying = new Look("dying"), dead = new Look("dead"), form = new Look("form");

	private final Sprite wings = new Sprite("angel"), change = new Sprite("change");
	/**
	 * Order matters. getKey maps each index to a key, and form() selects the last entry. The 17
	 * looks use keys 48+i for indices 0 to 9 and keyboard entries 0 to 6 for the rest.
	 */
	private final Look[] command = new Look[] {normal, yay, decap, ponder, shock, car, crash, donate, dead, dying, wave, crux, decomp, shrug, read, arrow, form};
	private final int[] keyboard = new int[] {81, 87, 69, 82, 84, 89, 85, 73, 79, 80};
	private double image = 0;
	private int selected;
	private boolean angel = false;
	private double xsc = 1, ysc = 1, goalXsc = 1, goalYsc = 1, goalSpd = 1, multiplier;
	private boolean cVis = false;
	private double cImg = 0;
	private Shake s = new Shake(0.1);
	private Change myChange = null;
	private int changePhase = 0;
	private final double scale = 0.35;

	public Megan() {
		super(432, 243, 2);
		form();
	}

	public void form() {
		// Shows the last look at once, and multiplier 0 makes the sprite start at zero size.
		selected = command.length - 1;
		multiplier = 0;
		changePhase = 1;
		goal(2, 0.5, 4);
		begin(new Change(1));
		// Overrides the 20 that begin just set, so the first transition restores sooner.
		alarm[0] = 10;
		// alarmEvent treats every alarm other than 0 as "revert to index 0", so 60 steps later the
		// first look replaces the form look.
		alarm[1] = 60;
	}

	public void goal(double xsc, double ysc, double spd) {
		goalXsc = xsc;
		goalYsc = ysc;
		goalSpd = spd;
	}

	public void change() {
		if (myChange != null) {
			int s = myChange.id;
			// An id of -1 means a change that keeps the current look and only toggles the wings.
			if (s != -1) {
				selected = s;
			}
			if (myChange.invertAngel) {
				angel = !angel;
			}
		}
		myChange = null;
		// Returning to phase 0 is what re-enables key input in step.
		changePhase = 0;
	}

	public void begin(Change c) {
		myChange = c;
		changePhase = 1;
		goal(2, 0.5, 4);
		alarm[0] = 20;
	}

	@Override
	public void alarmEvent(int i) {
		if (i == 0) {
			changePhase = 2;
			goal(1, 1, 2);
		} else {
			selected = 0;
		}
	}

	public int getKey(int i) {
		if (i < 10) {
			return 48 + i;
		} else {
			return keyboard[i - 10];
		}
	}

	@Override
	public void step() {
		multiplier = Calc.approachDiv(multiplier, 1, 6);
		if (changePhase == 0) {
			for (int i = 0; i < command.length; i++) {
				// Rechecking changePhase inside the loop means only the lowest-indexed key pressed
				// this frame starts a change, because begin moves the phase to 1.
				if (changePhase == 0 && Input.checkFrameKey(getKey(i))) {
					// Holding key code 17 while choosing a look also flips the wings.
					begin(new Change(i, Input.checkKey(17)));
				}
			}
			if (Input.checkFrameKey(65) && changePhase == 0) {
				begin(new Change(true));
			}
			if (Input.checkFrameKey(77) && changePhase == 0) {
				form();
			}
		}
		image += 0.08;
		// Wraps the frame counter into [0, 3). For example, 2.96 plus 0.08 gives 3.04, which wraps
		// to 0.04.
		while (image >= 3) {
			image -= 3;
		}

		xsc = Calc.approachDiv(xsc, goalXsc, goalSpd);
		ysc = Calc.approachDiv(ysc, goalYsc, goalSpd);

		if (cVis) {
			// cImg grows geometrically: 0.2, 0.45, 0.76, 1.15, 1.64, then 2.25. That hides the
			// flash after five rendered values, drawn as frames 0, 0, 0, 1, 1.
			cImg *= 1.25;
			cImg += 0.2;
			if (cImg >= 2) {
				cVis = false;
				cImg = 0;
			}
		}

		if (changePhase == 2) {
			double dist = Calc.dist(xsc, ysc, goalXsc, goalYsc);
			// The looser 0.03 threshold starts the flash a little before the 0.01 threshold
			// applies the change.
			if (!cVis && dist < 0.03) {
				cVis = true;
				cImg = 0;
			}
			if (dist < 0.01) {
				change();
			}
		}

		alarmStep();
	}

	public void render(Sprite sprite, double img, double shiftY) {
		// Adds the Shake offsets, and scales shiftY by yscale so the wing offset follows the
		// sprite's size.
		sprite.render((int) img, x + s.x, y + s.y + shiftY * yscale, xscale, yscale, 0, ColorF.WHITE);
	}

	public void render(Sprite sprite, double img) {
		render(sprite, img, 0);
	}

	public void render(Sprite sprite) {
		render(sprite, image);
	}

	public void render(Look look) {
		render(look.sprite);
	}

	@Override
	public void render() {
		BogusCore.egl.setColor(ColorF.LTGRAY);
		Shape.drawRectangle(0, 0, 1000, 1000);
		Look look = command[selected];
		// The on-screen scale multiplies the eased squash, the fixed 0.35 and the grow-in
		// multiplier.
		xscale = (float)(xsc * scale * multiplier);
		yscale = (float)(ysc * scale * multiplier);
		if (angel) {
			// Wings are drawn before the look so they appear behind it, shifted by the look's own
			// offset, which is -15 for car and crash.
			render(wings, image, look.shiftY);
		}
		render(look);
		if (cVis) {
			render(change, cImg);
		}
	}

	private class Change {
		public boolean invertAngel = false;
		/**
		 * Defaults to -1, which change() reads as "leave selected unchanged".
		 */
		public int id = -1;

		public Change(int id) {
			this(id, false);
		}

		public Change(boolean angel) {
			this(-1, angel);
		}

		public Change(int id, boolean angel) {
			this.id = id;
			invertAngel = angel;
		}
	}

	private class Look {
		public Sprite sprite;
		public double shiftY;

		public Look(String sprite, double shiftY) {
			this.sprite = new Sprite(sprite);
			this.shiftY = shiftY;
		}

		public Look(String sprite) {
			this(sprite, 0);
		}
	}
}
