/*
 * Defines an Option whose icon is an on or off radio texture showing a boolean read through
 * getter; running it plays a sound, writes the negated value through setter, then reads getter
 * again to refresh the icon.
 */
package mini.pet.displayable.menu;

import audio.Audio;

import java.util.function.Consumer;
import java.util.function.Supplier;

import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class ToggleOption extends Option {

	private final Consumer<Boolean> setter;
	private final Supplier<Boolean> getter;

	private static Tex getRadio(Supplier<Boolean> on) {
		return TextureLib.tex("icon_radio " + (on.get() ? "on" : "off"));
	}

	private void updateIcon() {
		setIcon(getRadio(getter));
	}

	public ToggleOption(String text, Supplier<Boolean> getter, Consumer<Boolean> setter) {
		super(text, null);
		this.setter = setter;
		this.getter = getter;
		updateIcon();
	}

	@Override
	public void run() {
		Audio.play("kiss", null, 1.0, null, 1.0);
		this.setter.accept(!getter.get());
		updateIcon();
	}
}
