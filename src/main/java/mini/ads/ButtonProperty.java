/*
 * A clickable button in the property panel. It queues a Change of its type with no value when the
 * mouse is released over it after being pressed there. step tracks the hover and press state,
 * render draws it, and getChange hands the pending change out once.
 */
package mini.ads;

import bogus.userInput.Input;

import java.awt.Rectangle;

public class ButtonProperty extends Property {
	
	private boolean update = false;
	private ButtonState state = ButtonState.NEUTRAL;
	
	public ButtonProperty(double x, double y, PlacedDrawing target, ChangeType type) {
		super(x, y, target, type, new Rectangle((int) x, (int) y, 160, 18));
	}
	
	@Override
	public int getHeight(int padding) {
		return 18 + padding;
	}
	
	@Override
	public Change getChange() {
		// Returns the change once and clears the flag, so each release gives one Change.
		if (update) {
			update = false;
			return new Change(type, null);
		}
		return null;
	}
	
	@Override
	public void step() {
		// Reacts only when no property has focus or a string property does, the cursor is on the
		// button's first rectangle, and the shop is active.
		boolean moused = (Ads.me.shop.focusedProperty == null || Ads.me.shop.focusedIsString())
				&& (getMoused() == 0 && Ads.me.shop.active());
		boolean click = Input.checkButton(1);
		if (moused) {
			if (!click) {
				// Fires on the release that follows a press made over the button; moving off first
				// resets the state to NEUTRAL and cancels it.
				if (state == ButtonState.PUSHED) update = true;
				state = ButtonState.OVER;
				if (!type.tooltip.equals("")) Ads.me.shop.tooltip(type.tooltip);
			} else {
				state = ButtonState.PUSHED;
				// Pressing takes focus away from any property, such as a text field.
				Ads.me.shop.setFocusedProperty(null);
			}
		} else state = ButtonState.NEUTRAL;
	}
	
	@Override
	public void render() {
		Rectangle r = buttonLocation[0];
		BoguShop.button(r.x, r.y, r.width, r.height, type.name, state);
	}
	
	@Override
	public void receiveTyped(char c) {}
	
	@Override
	public void backspace() {}
	
}
