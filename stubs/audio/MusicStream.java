// Replaces the game's sound library music stream base (audio.MusicStream): one music file that Audio.step plays, chosen by file extension through Audio.registerMusicType (default: the file decoded as a clip).
package audio;

import java.io.File;

public abstract class MusicStream
{
	protected final File file;
	
	protected MusicStream(File file)
	{
		this.file = file;
	}
	
	/**
	 * Plays on for the given number of output frames at outRate, mixing into mix (interleaved
	 * stereo) when it is not null.
	 * @return true once the stream has reached its end
	 */
	protected abstract boolean step(int frames, int outRate, int[] mix, double gain, double pitch);
	
	protected abstract void close();
	
	/** The default music type: the whole file decoded into a clip. */
	static class ClipStream extends MusicStream
	{
		final Clip clip;
		
		ClipStream(File file)
		{
			super(file);
			clip = Audio.decode(file.getName(), file);
			clip.playing = true;
		}
		
		@Override
		protected boolean step(int frames, int outRate, int[] mix, double gain, double pitch)
		{
			clip.gain = gain;
			clip.pitch = pitch;
			Audio.advance(clip, frames, outRate, mix);
			return !clip.playing;
		}
		
		@Override
		protected void close()
		{
			clip.playing = false;
		}
	}
}
