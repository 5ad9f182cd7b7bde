/*
 * A brick showing random letters; its frame, size and letters are fixed when built, and kill
 * counts it down in Breakout and returns its letters.
 */
package mini.breakout;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sound;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class Brick extends Entity {

	private final int[] displayedIndex;
	private final float textScale;
	private final Shake offset = Breakout.me.shake();
	private final Paddle mom;

	public Brick(Paddle p, double x, double y, boolean blue, int amount) {
		super(x, y);
		mom = p;
		sprite = Breakout.me.BLOCK;
		// Frames 0, 2 or 4 for blue and 1, 3 or 5 otherwise; imageSpeed 0 keeps the chosen frame.
		imageSingle = 2 * (int)Calc.random(3);
		if (!blue)
			imageSingle+=1;
		imageSpeed = 0;
		xscale = yscale = 1.6F/2;
		
		// Fewer letters draw larger: 1 gives 1.5, 2 gives 0.75, 3 gives 0.5.
		textScale = (float) (60.0/amount/40D);
		int[] temp = getDisplayedIndices(amount);
		displayedIndex = adjustIndices(temp, blue);
		mask = new Mask(sprite);
		setTag(3);
	}
	
	public int[] kill() {
		Sound.playPitched("break");
		Breakout.me.bricks--;
		destroy();
		return displayedIndex;
	}
	
	@Override
	public void render() {
		if (mom.fuckup <= 0)
			sprite.render(imageSingle, x, y, xscale, yscale, 0, ColorF.WHITE);
		else
			Breakout.me.BADBLOCK.render(0, x + offset.x, y + offset.y, xscale, yscale, 0, ColorF.WHITE);
		renderText(x + 32, y + 32, displayedIndex, textScale);
	}
	
	public static void renderText(double x, double y, int[] text, float scale) {
		
		double adjust = 40 * scale;
		// Letters step 40*scale apart starting 20*scale*(n-1) left of x, centring them; at scale
		// 0.75 two letters land at x-15 and x+15.
		x = Math.max(x - 20 * scale * (text.length-1), 20*scale);
		for (int i : text) {
			Breakout.me.LETTERS.render(i, x, y, scale, scale, 0, ColorF.WHITE);
			x += adjust;
		}
		
	}
	
	private int[] getDisplayedIndices(int amount) {
		int[] temp = new int[amount];
		for (int i = 0; i < amount; i++) {
			temp[i] = (int) Calc.random(5);
		}
		return temp;
	}
	
	private int[] adjustIndices(int[] temp, boolean blue) {
		// Non-blue bricks use letter frames 5 to 9, blue ones 0 to 4.
		if (!blue) {
			for (int i = 0; i < temp.length; i++) {
				temp[i] += 5;
			}
		}
		return temp;
	}
	
}
