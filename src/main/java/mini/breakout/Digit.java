/*
 * A seven-segment digit drawn as one sprite frame per lit segment, animating from one pattern to
 * another. update sets a goal pattern, and update(int) skips values equal to the last one stored.
 * Each animate call advances animationSpeed steps: steps 0–6 light the segments the goal needs,
 * then steps 7–13 copy the goal exactly to turn the rest off. updateGroup writes a number
 * right-aligned with leading zeros; the static render draws digits 52*scale apart.
 */
package mini.breakout;

import fenlanix.deprecated.Sprite;

import owg.util.opengl.ColorF;

public class Digit {
	/** 7 Part Seven Segment Display. */
	public static final boolean[][] DIGITS = { 
		{ // #0
			true, true, false, true, true, true, true
		}, { // #1
			false, true, false, false, true, false, false
		}, { // #2
			true, true, true, false, false, true, true
		}, { // #3
			true, true, true, false, true, true, false
		}, { // #4
			false, true, true, true, true, false, false 
		}, { // #5
			true, false, true, true, true, true, false
		}, { // #6
			true, false, true, true, true, true, true
		}, { // #7
			true, true, false, false, true, false, false 
		}, { // #8
			true, true, true, true, true, true, true
		}, { // #9
			true, true, true, true, true, true, false 
		} 
	};

	private boolean[] displayed = new boolean[7];
	private boolean[] goal = new boolean[7];
	private boolean animating = false;
	private int animationSpeed = 1;
	private int animated = 0;
	private int stored = -1;

	public Digit(int index) {
		// Cloned because animate writes into displayed, which would otherwise change the shared
		// DIGITS table.
		this(DIGITS[index].clone());
	}

	public Digit() {
		this(false, false, false, false, false, false, false);
	}

	public Digit(boolean... data) {
		displayed = data;
	}

	public void update(int value) {
		// stored starts at -1, so the first call always applies; update(boolean...) does not touch
		// stored.
		if (value != stored) {
			stored = value;
			update(DIGITS[value]);
		}
	}

	public void update(boolean... segments) {
		// goal may reference a DIGITS row directly; animate only reads it.
		goal = segments;
		animating = true;
		animated = 0;
	}

	public void setAnimationSpeed(int speed) {
		animationSpeed = speed;
	}

	public void animate() {
		if (animating) {
			// Example: speed 1 needs 14 calls to finish; speed 3 needs 5, the fifth reaching 14 on
			// its second pass and returning.
			for (int i = 0; i < animationSpeed; i++) {
				if (animated < 7) {
					if (goal[animated]) {
						displayed[animated] = true;
					}
				} else {
					displayed[animated - 7] = goal[animated - 7];
				}
				animated++;
				if (animated >= 14) {
					animated = 0;
					animating = false;
					goal = null;
					return;
				}
			}
		}
	}

	private Sprite getDigit(boolean blue) {
		if (blue) {
			return Breakout.me.DIGIT[0];
		} else {
			return Breakout.me.DIGIT[1];
		}
	}

	public void render(double x, double y, float scale, boolean blue) {
		Sprite s = getDigit(blue);
		for (int i = 0; i < 7; i++) {
			if (displayed[i]) {
				s.render(i, x, y, scale, scale, 0, ColorF.WHITE);
			}
		}
	}

	public static void render(double x, double y, float scale, boolean blue, Digit... digits) {
		for (Digit d : digits) {
			d.render(x, y, scale, blue);
			x += 52f * scale;
		}
	}

	public static void updateGroup(int value, Digit... digits) {
		String temp = "" + value;
		// Example: 42 over 4 digits sets digits 0 and 1 to 0, then digits 2 and 3 to 4 and 2;
		// subtracting 48 turns '0'..'9' into 0..9.
		for (int i = 0; i < digits.length - temp.length(); i++) {
			digits[i].update(0);
		}
		int at = 0;
		for (int i = digits.length - temp.length(); i < digits.length; i++) {
			digits[i].update(temp.charAt(at) - 48);
			at++;
		}
	}
}
