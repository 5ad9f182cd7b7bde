/*
 * Holds the user's options as public fields, with starting values given by their initializers.
 * Their Decorations and Comment annotations describe them for DecoratedField, which reads names,
 * bounds, suggestions and dependencies by reflection. One static ShallowSerializer for the class
 * loads an instance from Global.SETTINGS in open() and writes one back in save().
 */
package bogus.settings;

import java.awt.Rectangle;

import bogus.settings.Decorations.*;
import owg.shallowserializer.ShallowSerializer;
import owg.shallowserializer.ShallowSerializer.Comment;
import owg.util.AdditionalParsers;

import world.Global;

/**
 * All the user settings. Pretty simple.
 */
public class Settings {
	/**
	 * Created during class initialization, before the static block below, since static
	 * initializers run in textual order.
	 */
	static ShallowSerializer<Settings> serializer = new ShallowSerializer<Settings>(Settings.class);

	static { AdditionalParsers.register(); }

	@Name("Window Bounds")
	@Comment("The bounds of the game window, when in windowed mode.")
	public Rectangle windowedBounds = null;
	@Name("Fullscreen")
	@Comment("Whether the game should run in fullscreen mode.")
	public boolean isFullscreen = true;
	@Name("Force POTs")
	@Comment("Whether only power-of-two textures should be used(compatibility).")
	public boolean forcePOTS = false;

	/**
	 * Relevant only while useOpenAL is false, because DependsOn compares a boolean with value 0 as
	 * false.
	 */
	@Name("Audio Buffer Size")
	@Comment("How large the audio buffer should be" +
			"(only when useOpenAL is false). Causes latency, but reduces glitches.")
	@DependsOn(field = "useOpenAL", value = 0)
	@Min(1)@Max(32)
	public int jsAudioBufferMultiplier = 8;
	/**
	 * With the Hz suffix the default displays as 22050Hz; every Suggested entry lies within the
	 * Min and Max bounds.
	 */
	@Name("Sample Rate")
	@Min(8000) @Max(96000) 
    @Suggested({ 8000.0d, 11025.0d, 16000.0d, 22050.0d,
            	44100.0d, 48000.0d, 88200.0d, 96000.0d,})
    @Suffix("Hz")
    @Comment("What sample rate to use for audio playback" +
    		"(only when useOpenAL is false).")
    @DependsOn(field = "useOpenAL", value = 0)
	public int jsAudioFrameRate = 22050;

	@Name("OpenAL")
	@Comment("Whether to use OpenAL(performance)." +
			" Set to false to use JavaSound(compatibility).")
	public boolean useOpenAL = true;

	@Name("Vsync")
	@Comment("Whether to synchronize frame rate with vertical blanks to avoid tearing of the image." +
			" Reduces maximum potential frame rate.")
	public boolean verticalSync = false;

	@Name("World Map Visual Effects")
	@Comment("Whether to use visual effects on the world map. " +
			"Disabling this might improve world map performance.")
	public boolean worldMapVisualEffects = true;

	/**
	 * Both bounds are set, so hasRange() is true, and values passed through setDoubleValue are
	 * stored as float.
	 */
	@Name("Mouse Sensitivty")
	@Min(.25) @Max(2.0)
	@Comment("Adjust the mouse sensitivity for grames where the camera is controlled by the mouse.")
	public float mouseSensitivity = 1;

	private void copyFromProgram() {
	}

	public static Settings open() {
		return serializer.read(Global.SETTINGS);
	}
	public static Settings settings;
	
	/**
	 * Writes this instance, which need not be the one held in the static settings field.
	 */
	public void save() {
		copyFromProgram();
		serializer.write(Global.SETTINGS, this);
	}

	@Override
	public String toString() {
		return "Settings{" + "windowedBounds=" + windowedBounds + ", isFullscreen=" + isFullscreen + ", forcePOTS=" + forcePOTS + ", jsAudioBufferMultiplier=" + jsAudioBufferMultiplier + ", jsAudioFrameRate=" + jsAudioFrameRate + ", useOpenAL=" + useOpenAL + ", verticalSync=" + verticalSync + '}';
	}
}
