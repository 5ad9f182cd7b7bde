// Replaces the game's sound library (audio.Audio): sounds kept by name as loaded from folders (a file that javax.sound.sampled cannot read, or that is absent, becomes one second of silence), clips and music whose state (playing, looping, position, volume, pitch, fades) advances one game step at a time in step(), mixed in software and written to a javax.sound.sampled line only where one can be opened.
package audio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class Audio
{
	/** The instance through which all clips are paused or stopped at once. */
	public static final Audio audio = new Audio();
	
	/** Multiply the music's own volume and pitch; read every step. */
	public static float musicVolume = 1f, musicFrequency = 1f;
	/** Music stream types by lower case file extension; other extensions play as decoded clips. */
	public static final Map<String, Class<? extends MusicStream>> musicTypes = new ConcurrentHashMap<>();
	
	static final int SILENT_RATE = 44100;
	static final double SPEED_OF_SOUND = 343;
	static final Set<String> EXTENSIONS = new HashSet<>(Arrays.asList("ogg", "wav", "aif", "aiff", "au", "snd", "flac", "mp3", "mid", "midi"));
	
	private static final Map<String, Clip> clips = new ConcurrentHashMap<>();
	private static final Set<Clip> active = new LinkedHashSet<>();
	private static final List<Thread> loaderThreads = Collections.synchronizedList(new ArrayList<>());
	private static final Set<String> reportedMissing = Collections.synchronizedSet(new HashSet<>());
	
	static int outRate = 22050;
	private static int stepsPerSecond = 60;
	private static float oneMeter = 1;
	private static File musicDirectory, directory;
	private static double soundGain = 1, musicGain = 1;
	private static SourceDataLine line;
	private static double frameCarry;
	
	private static double[] camPos = {0, 0, 0}, camForward = {0, 0, -1}, camUp = {0, 1, 0}, camVelocity = {0, 0, 0};
	
	private static Music music, pendingMusic;
	private static double fade = 1, fadeTarget = 1, fadeDelta;
	private static double frequency = 1, frequencyTarget = 1, frequencyDelta;
	
	/** A requested sequence of music files: those before loopIndex play once, the rest repeat (no repeat when negative). */
	private static class Music
	{
		final String[] files;
		final int loopIndex;
		final double volume;
		int index;
		MusicStream stream;
		double stopGain = 1, stopDelta;
		boolean stopping;
		
		Music(String[] files, int loopIndex, double volume)
		{
			this.files = files;
			this.loopIndex = loopIndex;
			this.volume = volume;
		}
		
		void open()
		{
			stream = openMusicStream(new File(musicDirectory, files[index]));
		}
		
		/** @return false when the sequence has ended */
		boolean next()
		{
			stream.close();
			index++;
			if (index >= files.length)
			{
				if (loopIndex < 0 || loopIndex >= files.length)
					return false;
				index = loopIndex;
			}
			open();
			return true;
		}
		
		void fadeOut(int steps)
		{
			stopping = true;
			stopDelta = stopGain / steps;
		}
	}
	
	/**
	 * Opens the output line at jsFrameRate, 16 bit stereo, with a buffer of jsBufferMultiplier
	 * sixtieths of a second. Without a line, sounds keep their state silently. OpenAL is not
	 * available here, so useOpenAL only changes the message.
	 */
	public static void init(boolean useOpenAL, int jsFrameRate, int jsBufferMultiplier, int soundVolume, int musicVolume, File directory)
	{
		synchronized (Audio.class)
		{
			Audio.directory = directory;
			outRate = jsFrameRate;
			soundGain = soundVolume;
			musicGain = musicVolume;
			if (useOpenAL)
				System.out.println("Audio: no OpenAL here, mixing in software at " + outRate + " Hz");
			try
			{
				AudioFormat format = new AudioFormat(outRate, 16, 2, true, false);
				line = AudioSystem.getSourceDataLine(format);
				line.open(format, Math.max(1, jsBufferMultiplier) * Math.max(1, outRate / 60) * 4);
				line.start();
			}
			catch (LineUnavailableException | IllegalArgumentException | SecurityException e)
			{
				line = null;
				System.out.println("Audio: no sound output line (" + e.getMessage() + "), sounds play silently");
			}
		}
	}
	
	public static void setConstants(int stepsPerSecond, float oneMeter, File musicDirectory)
	{
		synchronized (Audio.class)
		{
			Audio.stepsPerSecond = stepsPerSecond;
			Audio.oneMeter = oneMeter;
			Audio.musicDirectory = musicDirectory;
		}
	}
	
	public static void dispose()
	{
		audio.stopAll();
		synchronized (Audio.class)
		{
			if (line != null)
			{
				line.stop();
				line.close();
				line = null;
			}
		}
	}
	
	public static void registerMusicType(Class<? extends MusicStream> type, String... extensions)
	{
		for (String e : extensions)
			musicTypes.put(e.toLowerCase(Locale.ENGLISH), type);
	}
	
	// ---- Loading ----
	
	/**
	 * Loads dir/fileName as the sound named by the file name without its extension, replacing any
	 * sound of that name.
	 * @param priority the priority of loader threads, 0 for the default
	 * @return the sound's name
	 */
	public static String load(File dir, String fileName, int priority)
	{
		File f = new File(dir, fileName);
		if (!f.isAbsolute() && directory != null && !f.exists())
			f = new File(directory, f.getPath());
		String name = stripExtension(fileName);
		Clip old = clips.put(name, decode(name, f));
		if (old != null)
			old.dispose();
		return name;
	}
	
	/** Loads every sound file directly in dir. @return the names loaded */
	public static String[] loadDir(File dir, int priority)
	{
		File[] files = dir.listFiles();
		if (files == null)
		{
			System.err.println("Audio: " + dir + " is not a readable directory");
			return new String[0];
		}
		Arrays.sort(files);
		List<String> names = new ArrayList<>();
		for (File f : files)
			if (f.isFile() && EXTENSIONS.contains(extension(f.getName())))
				names.add(load(dir, f.getName(), priority));
		return names.toArray(new String[0]);
	}
	
	/**
	 * Loads dir on a loader thread named after the directory, then hands the names to onLoaded
	 * (if not null) on that thread.
	 */
	public static void loadDirAsync(File dir, Consumer<String[]> onLoaded, int priority)
	{
		Thread t = new Thread(() ->
		{
			try
			{
				String[] names = loadDir(dir, priority);
				if (onLoaded != null)
					onLoaded.accept(names);
			}
			finally
			{
				loaderThreads.remove(Thread.currentThread());
			}
		}, dir.getName());
		if (priority > 0)
			t.setPriority(Math.min(Thread.MAX_PRIORITY, Math.max(Thread.MIN_PRIORITY, priority)));
		t.setDaemon(true);
		loaderThreads.add(t);
		t.start();
	}
	
	public static int getNumLoaderThreads()
	{
		return loaderThreads.size();
	}
	
	public static void waitForLoaderThreads()
	{
		waitFor(null);
	}
	
	/** Waits for the loader threads of the named directories. */
	public static void waitForLoaderThreads(String[] dirNames)
	{
		waitFor(new HashSet<>(Arrays.asList(dirNames)));
	}
	
	private static void waitFor(Set<String> names)
	{
		Thread[] threads;
		synchronized (loaderThreads)
		{
			threads = loaderThreads.toArray(new Thread[0]);
		}
		for (Thread t : threads)
		{
			if (names != null && !names.contains(t.getName()))
				continue;
			try
			{
				t.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
	
	public static boolean exists(String name)
	{
		return clips.containsKey(name);
	}
	
	/** @return the sound of that name, or null if none is loaded */
	public static Clip getClip(String name)
	{
		return clips.get(name);
	}
	
	public static void delete(String name)
	{
		Clip c = clips.remove(name);
		if (c != null)
			c.dispose();
	}
	
	static String stripExtension(String fileName)
	{
		int dot = fileName.lastIndexOf('.');
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}
	
	static String extension(String fileName)
	{
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
	}
	
	/** Reads a file into 16-bit little-endian stereo; a file that cannot be read becomes a second of silence. */
	static Clip decode(String name, File f)
	{
		try (AudioInputStream in = AudioSystem.getAudioInputStream(f))
		{
			AudioFormat src = in.getFormat();
			int channels = src.getChannels();
			float rate = src.getSampleRate();
			AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, 16, channels, channels * 2, rate, false);
			byte[] raw;
			try (AudioInputStream conv = src.matches(pcm) ? in : AudioSystem.getAudioInputStream(pcm, in))
			{
				raw = readAll(conv);
			}
			int frames = raw.length / (channels * 2);
			byte[] stereo = new byte[frames * 4];
			for (int i = 0; i < frames; i++)
			{
				int l = i * channels * 2;
				int r = channels > 1 ? l + 2 : l;
				stereo[i * 4] = raw[l];
				stereo[i * 4 + 1] = raw[l + 1];
				stereo[i * 4 + 2] = raw[r];
				stereo[i * 4 + 3] = raw[r + 1];
			}
			return new Clip(name, stereo, Math.round(rate));
		}
		catch (UnsupportedAudioFileException | IOException | IllegalArgumentException e)
		{
			if (f.exists() && f.length() > 0)
				System.err.println("Audio: cannot decode " + f + " (" + e.getMessage() + "), using silence");
			else if (!f.exists())
				System.err.println("Audio: " + f + " does not exist, using silence");
			return new Clip(name, new byte[SILENT_RATE * 4], SILENT_RATE);
		}
	}
	
	private static byte[] readAll(AudioInputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
	
	static MusicStream openMusicStream(File file)
	{
		Class<? extends MusicStream> type = musicTypes.get(extension(file.getName()));
		if (type != null)
		{
			try
			{
				return type.getConstructor(File.class).newInstance(file);
			}
			catch (ReflectiveOperationException e)
			{
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				System.err.println("Audio: cannot open " + file + " as " + type.getSimpleName() + " (" + cause + "), using silence");
			}
		}
		return new MusicStream.ClipStream(file);
	}
	
	// ---- Clips ----
	
	public static void play(String name, double[] position, double volume, double[] velocity, double pitch)
	{
		start(name, position, volume, velocity, pitch, false);
	}
	
	public static void loop(String name, double[] position, double volume, double[] velocity, double pitch)
	{
		start(name, position, volume, velocity, pitch, true);
	}
	
	private static void start(String name, double[] position, double volume, double[] velocity, double pitch, boolean looping)
	{
		Clip c = named(name);
		if (c == null)
			return;
		c.setPosition(position, volume);
		c.setSpeed(velocity, pitch);
		c.looping = looping;
		start(c, true);
	}
	
	/** Changes a sound's position, volume, velocity and pitch without restarting it. */
	public static void update(String name, double[] position, double volume, double[] velocity, double pitch)
	{
		Clip c = named(name);
		if (c == null)
			return;
		c.setPosition(position, volume);
		c.setSpeed(velocity, pitch);
	}
	
	public static void position(String name, double[] position, double volume)
	{
		Clip c = named(name);
		if (c != null)
			c.setPosition(position, volume);
	}
	
	public static void speed(String name, double[] velocity, double pitch)
	{
		Clip c = named(name);
		if (c != null)
			c.setSpeed(velocity, pitch);
	}
	
	public static void stop(String name)
	{
		Clip c = named(name);
		if (c != null)
			c.stop();
	}
	
	private static Clip named(String name)
	{
		Clip c = clips.get(name);
		if (c == null && reportedMissing.add(name))
			System.err.println("Audio: no sound named \"" + name + "\"");
		return c;
	}
	
	static synchronized void start(Clip c, boolean fromStart)
	{
		if (c.disposed)
			return;
		if (fromStart)
			c.pos = 0;
		c.paused = false;
		c.playing = true;
		active.add(c);
	}
	
	static synchronized void halt(Clip c)
	{
		c.playing = false;
		c.paused = false;
		c.pos = 0;
		active.remove(c);
	}
	
	/** Pauses every playing clip (not the music). @return the clips paused, which play() resumes */
	public Clip[] pauseAll()
	{
		synchronized (Audio.class)
		{
			Clip[] paused = active.toArray(new Clip[0]);
			for (Clip c : paused)
			{
				c.playing = false;
				c.paused = true;
			}
			active.clear();
			return paused;
		}
	}
	
	/** Stops every clip and the music at once. */
	public void stopAll()
	{
		synchronized (Audio.class)
		{
			for (Clip c : active.toArray(new Clip[0]))
				halt(c);
			pendingMusic = null;
			if (music != null)
				music.stream.close();
			music = null;
		}
	}
	
	/** Sets the listener's position, facing, up direction and velocity (in world units per step). */
	public static synchronized void setCameraOrientation(double[] position, double[] forward, double[] up, double[] velocity)
	{
		camPos = position;
		camForward = forward;
		camUp = up;
		camVelocity = velocity;
	}
	
	// ---- Music ----
	
	/**
	 * Plays the music files in order from the current music directory; the files from loopIndex on
	 * repeat (nothing repeats when loopIndex is negative). Music already playing fades out over
	 * fadeoutSteps first. The new music starts on the next step.
	 */
	public static synchronized void playMusic(int loopIndex, int fadeoutSteps, double volume, String... files)
	{
		pendingMusic = new Music(files, loopIndex, volume);
		if (music != null)
		{
			if (fadeoutSteps <= 0)
			{
				music.stream.close();
				music = null;
			}
			else
				music.fadeOut(fadeoutSteps);
		}
	}
	
	public static synchronized void stopMusic(int fadeoutSteps)
	{
		pendingMusic = null;
		if (music == null)
			return;
		if (fadeoutSteps <= 0)
		{
			music.stream.close();
			music = null;
		}
		else if (!music.stopping || music.stopDelta < music.stopGain / fadeoutSteps)
			music.fadeOut(fadeoutSteps);
	}
	
	/** @return whether exactly this sequence of files is the music requested and not yet ended or stopping */
	public static synchronized boolean isMusicPlaying(String... files)
	{
		if (pendingMusic != null)
			return Arrays.equals(pendingMusic.files, files);
		return music != null && !music.stopping && Arrays.equals(music.files, files);
	}
	
	/** Fades the music's volume to target over the given number of steps. */
	public static synchronized void fadeMusic(double target, int steps)
	{
		fadeTarget = target;
		fadeDelta = steps <= 0 ? Double.POSITIVE_INFINITY : Math.abs(target - fade) / steps;
	}
	
	/** Fades the music's pitch to target over the given number of steps. */
	public static synchronized void fadeMusicFrequency(double target, int steps)
	{
		frequencyTarget = target;
		frequencyDelta = steps <= 0 ? Double.POSITIVE_INFINITY : Math.abs(target - frequency) / steps;
	}
	
	// ---- Time ----
	
	/** Advances all sound by one game step (1 / steps per second), and writes it out where a line exists. */
	public static synchronized void step()
	{
		frameCarry += (double) outRate / stepsPerSecond;
		int frames = (int) frameCarry;
		frameCarry -= frames;
		int[] mix = line != null ? new int[frames * 2] : null;
		
		if (music == null && pendingMusic != null)
		{
			music = pendingMusic;
			pendingMusic = null;
			fade = fadeTarget = 1;
			frequency = frequencyTarget = 1;
			music.open();
		}
		fade = approach(fade, fadeTarget, fadeDelta);
		frequency = approach(frequency, frequencyTarget, frequencyDelta);
		if (music != null && music.stopping)
		{
			music.stopGain -= music.stopDelta;
			if (music.stopGain <= 0)
			{
				music.stream.close();
				music = null;
			}
		}
		if (music != null)
		{
			double gain = music.volume * fade * music.stopGain * musicVolume * musicGain;
			if (music.stream.step(frames, outRate, mix, gain, frequency * musicFrequency) && !music.next())
				music = null;
		}
		
		for (Clip c : active.toArray(new Clip[0]))
		{
			advance(c, frames, outRate, mix);
			if (!c.playing)
				active.remove(c);
		}
		
		if (mix != null)
		{
			byte[] out = new byte[mix.length * 2];
			for (int i = 0; i < mix.length; i++)
			{
				int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mix[i]));
				out[i * 2] = (byte) s;
				out[i * 2 + 1] = (byte) (s >> 8);
			}
			int n = Math.min(out.length, line.available());
			line.write(out, 0, n - n % 4);
		}
	}
	
	private static double approach(double value, double target, double delta)
	{
		if (Math.abs(target - value) <= delta)
			return target;
		return value + Math.signum(target - value) * delta;
	}
	
	/**
	 * Plays a clip on for the given number of output frames: its position advances by its frame
	 * rate times its pitch (and Doppler shift), wrapping when it loops and stopping at its end
	 * otherwise. Mixes it into mix (interleaved stereo) when that is not null.
	 */
	static void advance(Clip c, int frames, int outRate, int[] mix)
	{
		if (!c.playing)
			return;
		double[] g = spatialGains(c);
		double rateStep = c.frameRate / (double) outRate * c.pitch * g[2];
		if (mix == null)
		{
			c.pos += rateStep * frames;
			wrap(c);
			return;
		}
		double gl = g[0] * c.gain * soundGain, gr = g[1] * c.gain * soundGain;
		byte[] d = c.data;
		for (int i = 0; i < frames && c.playing; i++)
		{
			int o = (int) c.pos * 4;
			if (o + 3 < d.length)
			{
				mix[i * 2] += (int) (((d[o + 1] << 8) | (d[o] & 0xff)) * gl);
				mix[i * 2 + 1] += (int) (((d[o + 3] << 8) | (d[o + 2] & 0xff)) * gr);
			}
			c.pos += rateStep;
			wrap(c);
		}
	}
	
	private static void wrap(Clip c)
	{
		if (c.pos < c.frames)
			return;
		if (c.looping && c.frames > 0)
			c.pos %= c.frames;
		else
		{
			c.playing = false;
			c.pos = 0;
		}
	}
	
	/** Left gain, right gain and Doppler factor of a clip heard from the camera. */
	private static double[] spatialGains(Clip c)
	{
		if (c.position == null)
			return new double[] {1, 1, 1};
		double[] d = new double[3];
		for (int i = 0; i < 3; i++)
			d[i] = at(c.position, i) - at(camPos, i);
		double dist = Math.sqrt(dot(d, d));
		if (dist == 0)
			return new double[] {1, 1, 1};
		double meters = dist / oneMeter;
		double att = meters <= 1 ? 1 : 1 / meters;
		double[] right = {
			at(camForward, 1) * at(camUp, 2) - at(camForward, 2) * at(camUp, 1),
			at(camForward, 2) * at(camUp, 0) - at(camForward, 0) * at(camUp, 2),
			at(camForward, 0) * at(camUp, 1) - at(camForward, 1) * at(camUp, 0)};
		double rl = Math.sqrt(dot(right, right));
		double x = rl == 0 ? 0 : dot(d, right) / (rl * dist);
		double angle = (x + 1) * Math.PI / 4;
		double ss = SPEED_OF_SOUND * oneMeter / stepsPerSecond;
		// Velocities along the line from the source to the listener.
		double vl = -dot(camVelocity, d) / dist, vs = -dot(c.velocity, d) / dist;
		vl = Math.min(vl, ss / 2);
		vs = Math.min(vs, ss / 2);
		return new double[] {att * Math.cos(angle) * Math.sqrt(2), att * Math.sin(angle) * Math.sqrt(2), (ss - vl) / (ss - vs)};
	}
	
	private static double at(double[] v, int i)
	{
		return v != null && i < v.length ? v[i] : 0;
	}
	
	private static double dot(double[] a, double[] b)
	{
		return at(a, 0) * at(b, 0) + at(a, 1) * at(b, 1) + at(a, 2) * at(b, 2);
	}
}
