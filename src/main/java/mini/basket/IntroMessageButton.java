/*
 * Draws an "ok" button, with a mouse-cursor texture at the pointer, that shows frame 1 while
 * Enter, Space, or the left mouse button over the button is held and frame 0 otherwise. Releasing
 * any of these, the mouse only over the button, throws NextLevelException to leave the level.
 */
package mini.basket;

import bogus.userInput.Input;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class IntroMessageButton extends OwgEntity2D implements Ephemeral {

	public IntroMessageButton(V2D pos) {
		super(pos);
		texture = TextureLib.tex("ok");
		// Frames are chosen by hand in step(), so automatic animation is switched off.
		imageSpeed = 0;
	}

	public void step() {
		super.step();

		// boundary check
		boolean mouseInBox = (Math.abs(Input.mouseX - pos.x()) < (texture.width / 2)) && (Math.abs(Input.mouseY - pos.y()) < (texture.height / 2));

		if (Input.checkKey(KeyEvent.VK_ENTER) || Input.checkKey(KeyEvent.VK_SPACE) || (Input.checkButton(MouseEvent.BUTTON1) && mouseInBox))
			imageIndex = 1;
		else
			imageIndex = 0;
		if (Input.checkKeyReleased(KeyEvent.VK_ENTER) || Input.checkKeyReleased(KeyEvent.VK_SPACE) || (Input.checkButtonReleased(MouseEvent.BUTTON1) && mouseInBox)) {
			// The level change happens by unwinding out of step(), so nothing after this throw
			// runs in this step.
			throw new NextLevelException();
		}
	}

	public void render() {
		super.render();

		drawTexture(TextureLib.tex("mouse"), 0, new V2D(Input.mouseX, Input.mouseY), Compass.NORTHWEST, 1, 1, 0);
	}

}
