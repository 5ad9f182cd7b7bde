/*
 * Object with a portrait that shows or clears timed speech through the gallery HUD, which receives
 * the speaker itself.
 */
package mini.gallery;

import owg.util.opengl.Tex;

public interface Speaker {
	Tex portrait();
	void dropped();
	
	default void speak(final String text, final int timer) {
		Gallery.instance(Gallery.class).hud.speak(this, text, timer);
	}
	
	default void clear() {
		Gallery.instance(Gallery.class).hud.clearRequest(this);
	}
	
}
