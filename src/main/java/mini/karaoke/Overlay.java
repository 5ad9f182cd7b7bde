/*
 * Draws a screen-space layer over the 864 by 486 scene: the game's text, a black fade that clears
 * over time, and, while a question is open, a yes/no dialog with a cursor. ask opens a question
 * and freezes the game. A button release answers it, running the stored action for yes and then
 * unfreezing.
 */
package mini.karaoke;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Rectangle;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Overlay extends MinEntity {

	private enum ButtonState {
		NEUTRAL, MOUSED, HELD
	}

	private final Sprite kill = new Sprite("kill", Compass.NORTHWEST);
	private final Sprite yes = new Sprite("yes", Compass.NORTHWEST);
	private final Sprite no = new Sprite("no", Compass.NORTHWEST);
	private final Sprite mouse = new Sprite("mouse", Compass.NORTHWEST);

	/**
	 * Centers the dialog image on the 864 by 486 screen; the two buttons sit at fixed offsets
	 * inside it, sharing one row and one size.
	 */
	private final V2D messagePos = new V2D((864 - kill.texture.getWidth()) / 2, (486 - kill.texture.getHeight()) / 2);

	private final Rectangle yesMask = new Rectangle((int) messagePos.x() + 24, (int) messagePos.y() + 49,
			yes.texture.getWidth(), yes.texture.getHeight());
	private final Rectangle noMask = new Rectangle((int) messagePos.x() + 216, yesMask.y, yesMask.width, yesMask.height);

	private class Button {
		ButtonState state = ButtonState.NEUTRAL;
		final Rectangle mask;
		final Sprite sprite;

		private Button(Rectangle mask, Sprite sprite) {
			this.mask = mask;
			this.sprite = sprite;
		}

		/**
		 * @return Whether the button has been pressed
		 */
		boolean step() {
			boolean moused = mask.contains(Input.mouseX, Input.mouseY);
			boolean held = Input.checkButton(1);

			// A press counts only when the button is released over itself after being held; the
			// assignment always yields a non-null state, so this branch returns true.
			if (state == ButtonState.HELD && moused && !held)
				return (state = ButtonState.NEUTRAL) != null;

			else
				state = moused ? (held ? ButtonState.HELD : ButtonState.MOUSED) : ButtonState.NEUTRAL;
			return false;
		}

		void render() {
			// The state's ordinal picks the sprite frame: 0 for neutral, 1 for hovered, 2 for
			// held.
			sprite.render(state.ordinal(), mask.x, mask.y);
		}
	}

	private final Button yesBtn = new Button(yesMask, yes), noBtn = new Button(noMask, no);

	/**
	 * -1 for no question, other values are question indices
	 */
	private int question = -1;
	private Runnable onYes;

	public void ask(int questionId, Runnable onYes) {
		Sound.play("CLANK");
		this.question = questionId;
		Karaoke.me.frozen = true;
		this.onYes = onYes;
	}

	public void answer(boolean yes) {
		if (yes) {
			Sound.playPitched("melt");
			onYes.run();
		}

		question = -1;
		Karaoke.me.frozen = false;
	}

	public Overlay() {
		super(HMinigame.me.list, new V2D(0, 0));

		setDepth(-100);
	}

	private float alpha = 1;

	@Override
	public void step() {

		// alpha starts at 1 and shrinks toward 0 each step through Calc.approachDiv.
		alpha = Calc.approachDiv(alpha, 0f, 16f);

		// When yes fires, the no button is not stepped that frame.
		if (question > -1)
			if (yesBtn.step())
				answer(true);
			else if (noBtn.step())
				answer(false);
	}

	@Override
	public void render() {
		BogusCore.egl.useDefaultProgram();

		BogusCore.egl.setColor(ColorF.WHITE);

		BogusCore.egl.pushAttribs(-1);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.projectionMatrix().push();

		Rectangle r = BogusCore.egl.getViewport();
		// The viewport is read before state is reset and restored after it, then both matrices are
		// replaced with an orthographic mapping whose origin is the top-left corner.
		BogusCore.egl.resetAttribs(-1);
		BogusCore.egl.setViewport(r);
		BogusCore.egl.modelviewMatrix().identity();
		BogusCore.egl.projectionMatrix().identity();

		BogusCore.egl.projectionMatrix().ortho(0, 864, 486, 0, -1, 1);

		Karaoke.me.renderText();

		if (question >= 0) {
			kill.render(question, messagePos.x(), messagePos.y());
			yesBtn.render();
			noBtn.render();
			mouse.render(0, Input.mouseX, Input.mouseY);
		}

		// Drawn last so the fading black covers everything, the dialog included.
		BogusCore.egl.setColor(new ColorF(ColorF.BLACK, alpha));
		Shape.drawRectangle(0, 0, 864, 486);
		BogusCore.egl.setColor(ColorF.WHITE);

		BogusCore.egl.popAttribs();
		BogusCore.egl.projectionMatrix().pop();
		BogusCore.egl.modelviewMatrix().pop();
	}
}
