// Replaces the game's sound library clip (audio.Clip): one loaded sound as 16-bit little-endian stereo PCM, with its own playback state (playing, paused, looping, position in frames, gain, pitch, 3D position and velocity) that Audio.step advances.
package audio;

public class Clip implements Cloneable
{
	public final String name;
	final byte[] data;
	final int frameRate;
	final int frames;
	
	boolean playing, paused, looping, disposed;
	/** Playback position in source frames. */
	double pos;
	double gain = 1, pitch = 1;
	double[] position, velocity;
	
	Clip(String name, byte[] data, int frameRate)
	{
		this.name = name;
		this.data = data;
		this.frameRate = frameRate;
		this.frames = data.length / 4;
	}
	
	/** Resumes a paused clip, otherwise starts it from the beginning (restarting it if it is playing). */
	public void play()
	{
		Audio.start(this, !paused);
	}
	
	public void stop()
	{
		Audio.halt(this);
	}
	
	public void setLooping(boolean looping)
	{
		this.looping = looping;
	}
	
	/** Sets the clip's position in the world (null: at the listener) and its gain. */
	public void setPosition(double[] position, double gain)
	{
		this.position = position;
		this.gain = gain;
	}
	
	/** Sets the clip's velocity in the world (null: still) and its pitch, which also scales its speed. */
	public void setSpeed(double[] velocity, double pitch)
	{
		this.velocity = velocity;
		this.pitch = pitch;
	}
	
	public double getGain()
	{
		return gain;
	}
	
	public double getFrequency()
	{
		return pitch;
	}
	
	public long getMillisecondLength()
	{
		return frames * 1000L / frameRate;
	}
	
	/** The samples as 16-bit signed little-endian stereo frames. */
	public byte[] getData()
	{
		return data;
	}
	
	public int getBitsPerSample()
	{
		return 16;
	}
	
	public int getChannels()
	{
		return 2;
	}
	
	public int getFrameRate()
	{
		return frameRate;
	}
	
	/** A stopped copy sharing the samples and settings, that plays independently of this one. */
	@Override
	public Clip clone()
	{
		Clip c = new Clip(name, data, frameRate);
		c.looping = looping;
		c.gain = gain;
		c.pitch = pitch;
		c.position = position;
		c.velocity = velocity;
		return c;
	}
	
	public void dispose()
	{
		stop();
		disposed = true;
	}
}
