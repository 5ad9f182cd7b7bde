/*
 * Holds one spoken clip's settings, read from a serialized file, along with its loaded audio and
 * mouth animation. read builds an instance. play mutes whichever clip played last through the
 * static previousClip, starts this clip and its mouth timing, and returns a Caption that lasts for
 * the clip plus its delay.
 */
package mini.asmr;

import audio.Audio;
import audio.Clip;

import fenlanix.util.AudacityLabelProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.function.Supplier;

import owg.shallowserializer.ShallowSerializer;
import owg.util.Calc;
import owg.util.data.Pair;

import world.Global;

public class DrummerClip {
	
	// Serialized fields

	@ShallowSerializer.Comment(">Delay time (in seconds) after end of sound clip")
	private float delay = 0;

	@ShallowSerializer.Comment(">Clip gain")
	private float gain = 1;

	@ShallowSerializer.Comment(">Caption text")
	String caption = "No caption";

	@ShallowSerializer.Comment(">Special command keys")
	private String[] special = new String[0];

	@ShallowSerializer.Comment(">Remove state keys")
	String[] stateRemove = new String[0];
	
	@ShallowSerializer.Comment(">Drummer state keys")
	String[] state = new String[0];

	// Transient fields

	transient Clip clip;
	transient Mouth mouth = Mouth.AGAPE;
	
	boolean hasKey(final String key) {
		return Calc.contains(special, key);
	}

	// Static methods and fields

	private static DrummerClip previousClip = null;

	/**
	 * Clearing the shared reference means the next play has nothing to mute.
	 */
	static void dispose() {
		previousClip = null;
	}

	public Caption play() {
		return play(null);
	}

	public Caption play(final Supplier<Busy> onEnd) {
		final Asmr a = Asmr.instance(Asmr.class);
		if (previousClip != null)
			a.mute(previousClip.clip, previousClip.gain);
		previousClip = this;
		mouth.start(a);
		clip.setPosition(null, gain);
		clip.play();
		a.abortedMutes.add(clip);
		// Caption length is counted in steps: a 2.5 s clip with a 0.5 s delay at 60 steps per
		// second lasts 180 steps.
		return new Caption((int) ((delay + clip.getMillisecondLength() / 1000f) * Asmr.instance().getCoreParams().targetSPS), this, onEnd);
	}

	// Deserialization and stuff

	private static final ShallowSerializer<DrummerClip> serializer = new ShallowSerializer<DrummerClip>(DrummerClip.class);

	private static final float GLOBAL_CLIP_GAIN = 0.5f;

	static DrummerClip read(Asmr asmr, final File file, final File clipDir, final File labelFile, final String name) {
		assert labelFile == null || labelFile.exists();
		final DrummerClip f = serializer.read(file);
		Global.addContentAudio(Audio.load(clipDir, name + ".ogg", 0));
		f.clip = Audio.getClip(name);
		// The file is written back before the gain is scaled, so it keeps the unscaled gain;
		// writing afterwards would halve the gain again on every load.
		serializer.write(file, f);
		f.gain *= GLOBAL_CLIP_GAIN;
		
		if (labelFile != null) {
			final ArrayList<Pair<Long, Byte>> a = new ArrayList<Pair<Long,Byte>>();
			AudacityLabelProcessor.process(labelFile, (ts, te, l) -> {
				// Label start times arrive in seconds and are passed on as whole milliseconds.
				a.add(asmr.getMouthPair((int)(ts * 1000.0f), l));
			});
			f.mouth = new Mouth(a);
		}
		
		System.out.print(" ->" + name);
		return f;
	}
}
