/*
 * Keeps a non-negative satisfaction value and draws it as a stacked bar. adjust changes the value
 * at once and adds the applied change to a pending loss or gain. Each unpaused render drains those
 * toward zero and adds what was drained to visualValue, so the bar catches up gradually.
 */
package mini.asmr.entities;

import bogus.core.BogusCore;

import mini.asmr.Asmr;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Satisfaction {

	private static final int LOSS = 0, GAIN = 1;
	private final float[] adjustments = new float[2], difference = new float[adjustments.length];
	
	static final float MAXIMUM_SATISFACTION = 100;

	private float visualValue, value = 0;

	private boolean previousLoss = false;

	public boolean getPreviousLoss() {
		return previousLoss;
	}

	public boolean adjust(float amount) {
		final boolean p = previousLoss;
		final float prevValue = value;
		value = Math.max(0, value + amount);
		// This records the change actually applied: from 3, an amount of -5 ends at 0 and counts
		// as a loss of 3.
		amount = value - prevValue;
		if (previousLoss = amount < 0)
			adjustments[LOSS] += amount;
		else
			adjustments[GAIN] += amount;
		// Returns true when this change's direction differs from the previous one; a change of
		// zero counts as a gain.
		return previousLoss ^ p;
	}

	public float value() {
		return value;
	}

	public void clear() {
		previousLoss = false;
		value = visualValue = 0;
		for (int i = 0; i < adjustments.length; i++)
			adjustments[i] = difference[i] = 0;
	}

	private final Tex bar = TextureLib.tex("satisfaction bar");

	public void render(final Asmr a, final MatrixStack mv) {
		if (!a.isPaused())
			for (int i = 0; i < 2; i++)
				visualValue += difference[i] = approachToZeroDifference(i);

		// gain uses the per-step difference, loss the still pending adjustment
		final float visualValue = Math.min(100, this.visualValue),
				gain = difference[GAIN], loss = adjustments[LOSS],
				untouched = visualValue - gain + loss, remain = 100 - visualValue;

		render(gain, loss, untouched, remain, a, mv);
	}

	public void render(final float gain, final float loss, final float untouched, final float remain, final Asmr a, final MatrixStack mv) {
		float c = bar(mv, 0, -untouched, visualValue == 100 ? 1 : 0);
		c = bar(mv, c, -gain, 1);
		c = bar(mv, c, loss, 2);
		c = bar(mv, c, -remain, 3);
	}

	private float bar(MatrixStack mv, float c, final float value, final int img) {
		// The translate sits outside the push, so each segment starts at the end of the previous
		// one and mv is left shifted by their sum.
		mv.translatef(0, c, 0);
		mv.push();
		mv.scalef(1, c = value / 100, 1);
		BogusCore.egl.enableTexture2D(bar, img);
		BogusCore.egl.nwSquare.render();
		mv.pop();
		return c;
	}

	private float approachToZeroDifference(final int offset) {
		final float pre = adjustments[offset];
		return pre == 0 ? 0 : pre - (adjustments[offset] = Calc.approachDiv(pre, 0, 8));
	}
}
