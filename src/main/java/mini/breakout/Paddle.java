/*
 * Runs the breakout paddle, which switches between a typing phase and a steering phase. While
 * await is set, step accepts only the key from keys at index textId[0] % 5. A correct key makes
 * resize drop the head of textId, and a wrong or extra key calls the penalty. Once textId is
 * empty, resize spawns the ball or adds a combo bonus, and the arrow keys then steer toward goalX.
 * Every score change goes through updateScore, which drives the Digit display and the timed
 * starbursts. The game is won once no text is queued and Breakout.me.bricks reaches zero.
 */
package mini.breakout;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Font;
import java.awt.event.KeyEvent;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class Paddle extends Entity {

	/**
	 * textId entries are reduced modulo 5 to index into this array.
	 */
	public static final int keys[] = new int[] { KeyEvent.VK_B, KeyEvent.VK_O, KeyEvent.VK_G, KeyEvent.VK_U,
			KeyEvent.VK_S };

	public final Sprite paddle = new Sprite("paddle");
	public final Sprite fuck = new Sprite("fuckup");
	public final Sprite type = new Sprite("type");
	public final Sprite arrows = new Sprite("arrows");
	public final Sprite starburst = new Sprite("starburst");

	private final Font myFont = TTFFontRenderer.getFont("MD Thaitype A").deriveFont(Font.PLAIN, 50f);
	private final TTFFontRenderer font = new TTFFontRenderer(myFont, Breakout.BLU, false);
	private final TTFFontRenderer yfont = new TTFFontRenderer(myFont, Breakout.YELLA, false);

	public int[] textId;
	private boolean await;
	private int combo = 0;
	private int completed = 0;

	/**
	 * Frames left in the penalty state; while it is positive, step skips all input and render
	 * draws the fuck sprite shaken.
	 */
	public int fuckup = 0;

	int score = 0;
	private double goalX;
	private double scale = 1d;
	private Ball son = null;
	private boolean first = false;
	private Shake shake = new Shake(4);
	/**
	 * Four Digit cells, enough for the 9999 score cap.
	 */
	private final Digit[] digit = new Digit[] { new Digit(), new Digit(), new Digit(), new Digit() };
	private final ColorF.ColorFMutable color = new ColorF.ColorFMutable(ColorF.WHITE);

	private double phase = 0d;

	// -69 means there is no score change to show
	private int negative = -69, positive = -69;
	private double scaleN = 1d, scaleP = 1d, scaleC = 1d;

	private boolean won = false;
	public boolean on = false;

	public Paddle(final double x, final double y) {
		super(x, y, 4);

		font.forceInitialization(BogusCore.egl);
		yfont.forceInitialization(BogusCore.egl);

		setTag(1);
		setup();
		textId = new int[] { 0, 6, 2, 8, 4 };
		type.setOrigin(Compass.SOUTH);

		sprite = paddle;
		mask = new Mask(sprite);

		setDepth(10);

		// Sets up the digit display and the high score without starting a starburst.
		updateScore(0, false);

	}

	public void firstStart() {
		if (!first) {
			first = true;
			Sound.playPitched("gunshot", .01);
			// Alarm 1 starts the music 30 frames after the first completed word.
			alarm[1] = 30;
		}
	}

	@Override
	public void alarmEvent(final int i) {
		if (i == 0) {
			updateScore(-1, false);
			// Once started, alarm 0 keeps re-arming itself and takes one point every 15 frames.
			alarm[0] = 15;
		} else if (i == 1)
			Audio.playMusic(0, 0, 1d, "breakout.ogg");
		else if (i == 2)
			positive = -69;
		else if (i == 3)
			negative = -69;
	}

	private void updateScore(final int amount) {
		updateScore(amount, true);
	}

	/**
	 * Clamps the score to 0..9999 before publishing it; for example, 9998 + 5 stores 9999, and 3 -
	 * 5 stores 0. When update is set, amount picks which starburst shows, and its alarm clears it
	 * to -69 after 90 frames.
	 */
	private void updateScore(final int amount, final boolean update) {
		score = Math.min(Math.max(0, score + amount), 9999);
		BreakoutSpawner.highscore.set(score);
		Digit.updateGroup(score, digit);
		if (update) {
			if (amount >= 0) {
				scaleP = 1.5;
				positive = amount;
				alarm[2] = 90;
			} else {
				scaleN = 1.5;
				negative = amount;
				alarm[3] = 90;
			}
		}
	}

	public void bounce(final boolean h) {
		scale = 1.2d;
		if (!h) {
			// The horizontal offset is scaled by 70 and pushed at least 0.25 away from centre,
			// with a cap of ±1. For example, a ball 35 left of centre gives 0.5, then 0.75, so the
			// direction is 90 + 33.75 = 123.75. An offset of exactly zero takes the else branch
			// and gives 78.75.
			double x = (Paddle.this.x - son.x) / 70d;
			if (x > 0d) {
				x = Math.min(x + 0.25d, 1d);
			} else
				x = Math.max(x - 0.25d, -1d);
			son.setDirection(90 + 45 * x);
		}
	}

	public void fuckup() {
		fuckup(30);
	}

	public void fuckup(final int fucks) {
		updateScore(-5);
		fuckup = fucks;
		Sound.playPitched("fuckup", .01);
		// A penalty also resets the completed-word streak that comboValue rewards.
		completed = 0;
	}

	private void resize() {
		final int[] temp = textId;
		textId = new int[temp.length - 1];
		for (int i = 1; i < temp.length; i++) {
			textId[i - 1] = temp[i];
			combo++;
			scaleC = 1.5;
		}
		// With an empty queue, typing ends: the first word spawns the ball, and each later word
		// pays comboValue while the ball exists.
		if (textId.length <= 0) {
			firstStart();
			await = false;
			Sound.playPitched("activate");
			if (son == null) {
				son = new Ball(this, 432, 364);
				Sound.playPitched("newball");
			} else {
				updateScore(comboValue());
				completed++;
			}
			combo = 0;
		}
	}

	private int comboValue() {
		if (son != null)
			return 1 + (int) ((combo * combo) / 3.5) + completed * 2;
		else
			return 0;
	}

	private boolean[] pressed() {
		final boolean[] temp = new boolean[5];
		for (int i = 0; i < 5; i++)
			temp[i] = Input.checkFrameKey(keys[i]);
		return temp;
	}

	/**
	 * Returns 1 when only the key at id is down, 0 when no key is down, and 2 otherwise, which
	 * includes a single wrong key.
	 */
	private int onlyPressed(final int id, final boolean[] pressed) {
		int amount = 0;
		for (final boolean b : pressed)
			if (b)
				amount++;
		if (pressed[id] && amount == 1)
			return 1;
		else if (amount == 0)
			return 0;
		else
			return 2;
	}

	@Override
	public void step() {
		scale = Calc.approachDiv(scale, 1, 4);
		scaleP = Calc.approachDiv(scaleP, 1, 4);
		scaleN = Calc.approachDiv(scaleN, 1, 4);
		scaleC = Calc.approachDiv(scaleC, 1, 4);
		if (fuckup <= 0 && on) {
			if (await) {
				final boolean[] pressed = pressed();
				// textId must be non-empty while await is true, because its head is read here.
				final int got = onlyPressed(textId[0] % 5, pressed);
				if (got == 1) {
					Sound.playPitched("type", .01);
					resize();
				} else if (got == 2)
					fuckup();
			} else {
				if (Input.checkKey(KeyEvent.VK_LEFT))
					goalX -= 30;
				else if (Input.checkKey(KeyEvent.VK_RIGHT))
					goalX += 30;
				// Keeps the target between 102 and 762 before the paddle eases toward it.
				goalX = Math.min(Math.max(goalX, 102), 762);
				x = Calc.approachDiv(x, goalX, 1.5);

				// son is set at this point, because await only clears after resize has created the
				// ball.
				son.paddleBounce(son.x, son.y);
			}
		} else
			fuckup--;
		alarmStep();
		if (first)
			for (final Digit d : digit)
				d.animate();
		// phase cycles through 0..120, one full sine period of the bob drawn in render.
		if (phase < 120)
			phase += 1d;
		else
			phase = 0;
		if (!won && textId.length <= 0 && Breakout.me.bricks <= 0) {
			won = true;
			if (son != null)
				son.destroy();
			new Win();
		}
	}

	@Override
	public void render() {
		if (textId.length != 0) {
			BogusCore.egl.setColor(Breakout.YELLA);
			Shape.drawRectangle(0, (float) (y - 15), 864, (float) (y + 15));
		}
		if (first) {
			Digit.render(354, 364, 1f, false, digit);
			// The burst rotates as its alarm counts down and disappears once the value is reset to
			// -69.
			starburst(270, 370, negative, -alarm[3], (float) (scaleN * 0.5));
			starburst(592, 370, positive, -alarm[2], (float) (scaleP * 0.5));
			final int v = comboValue();
			if (v > 0 && combo > 0)
				starburst(780, y, v, 0, (float) scaleC * 0.375f);
		} else
			type.render(0, x, y - 25 + 5 * Math.sin(phase / 60 * Math.PI), 1, 1, 0, ColorF.WHITE);
		double x = this.x, y = this.y;
		Sprite body = sprite;
		if (fuckup > 0) {
			body = fuck;
			x += shake.x;
			y += shake.y;
		}
		color.setAlpha(1f);
		// While text is pending, the paddle is drawn half transparent and without arrows.
		if (textId.length > 0)
			color.setAlpha(0.5f);
		else
			arrows.render(0, x, y, (float) scale, (float) scale, 0, color);
		body.render(0, x, y, (float) scale, (float) scale, 0, color);

		Brick.renderText(432, y, textId, 0.8f);
	}

	private void starburst(final double x, final double y, final int value, final double angle, final float scale) {
		if (value != -69) {
			BogusCore.egl.setColor(ColorF.WHITE);
			String txt = value + "";
			if (value >= 0)
				txt = "+" + txt;
			// The text is drawn twice, in yellow under the sprite and in blue over it, each with
			// its own small random jitter.
			yfont.render(BogusCore.egl, txt, (int) (x + Calc.rangedRandom(1.2)), (int) (y + Calc.rangedRandom(1.2)), Compass.CENTER);
			starburst.render(0, x, y, scale, scale, (float) angle, ColorF.WHITE);
			font.render(BogusCore.egl, txt, (int) (x + Calc.rangedRandom(1.2)), (int) (y + Calc.rangedRandom(1.2)), Compass.CENTER);
		}
	}

	public void setup() {
		x = 432;
		goalX = 432;
		await = true;
		fuckup = 0;
		// Ending a streak early shows a +0 burst.
		if (combo > 0)
			updateScore(0);
		combo = 0;
	}

	public boolean active() {
		return true;
	}

	public void restart() {
		setup();
		receive(new int[] { 0, 6, 2, 8, 4 });
		if (son != null)
			son.destroy();
		son = null;
		completed = 0;
		Sound.playPitched("fall");
	}

	/**
	 * Queued text is added after any pending entries, and typing mode is re-entered.
	 */
	public void receive(final int[] textId) {
		append(textId);
		await = true;
	}

	public void append(final int[] add) {
		final int[] temp = textId.clone();
		textId = new int[temp.length + add.length];
		for (int i = 0; i < temp.length; i++)
			textId[i] = temp[i];
		for (int i = temp.length; i < temp.length + add.length; i++)
			textId[i] = add[i - temp.length];
	}
}
