package audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Test;

public class AudioTest
{
	/** A music type that records what the player hands it, and ends after 4 steps. */
	public static class RecordingStream extends MusicStream
	{
		static final List<String> opened = new ArrayList<>();
		static double gain, pitch;
		int steps;
		
		public RecordingStream(File file)
		{
			super(file);
			opened.add(file.getName());
		}
		
		@Override
		protected boolean step(int frames, int outRate, int[] mix, double gain, double pitch)
		{
			RecordingStream.gain = gain;
			RecordingStream.pitch = pitch;
			return ++steps == 4;
		}
		
		@Override
		protected void close()
		{
		}
	}
	
	@Before
	public void reset()
	{
		Audio.audio.stopAll();
		Audio.musicVolume = 1;
		Audio.musicFrequency = 1;
		RecordingStream.opened.clear();
	}
	
	@Test
	public void clipPositionAdvancesAndLoops() throws IOException
	{
		// Half a second of mono 8 kHz sound, in a folder as the game's sound folders are.
		File dir = Files.createTempDirectory("sounds").toFile();
		AudioFormat mono = new AudioFormat(8000, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000]), mono, 4000), AudioFileFormat.Type.WAVE, new File(dir, "beep.wav"));
		new File(dir, "info.txt").createNewFile();
		assertArrayEquals(new String[] {"beep"}, Audio.loadDir(dir, 0));
		Clip c = Audio.getClip("beep");
		assertEquals(500, c.getMillisecondLength());
		assertEquals(2, c.getChannels());
		Audio.setConstants(60, 1, dir);
		
		Audio.loop("beep", null, 1, null, 1);
		for (int i = 0; i < 15; i++)
			Audio.step();
		assertEquals(2000, c.pos, 1);
		for (int i = 0; i < 30; i++)
			Audio.step();
		// 0.75 s into a looping 0.5 s clip.
		assertEquals(2000, c.pos, 1);
		assertArrayEquals(new Clip[] {c}, Audio.audio.pauseAll());
		c.play(); // resumes where it was paused
		assertEquals(2000, c.pos, 1);
		
		Audio.play("beep", null, 1, null, 2); // restarts, not looping, at double speed
		for (int i = 0; i < 14; i++)
			Audio.step();
		assertTrue(c.playing);
		for (int i = 0; i < 2; i++)
			Audio.step();
		assertFalse(c.playing);
		assertEquals(0, Audio.audio.pauseAll().length);
	}
	
	@Test
	public void musicSequenceLoopsAndFadesReachTargets()
	{
		Audio.registerMusicType(RecordingStream.class, "rec");
		Audio.setConstants(60, 1, new File("music"));
		Audio.playMusic(1, 0, 0.5, "intro.rec", "loop.rec");
		assertTrue(Audio.isMusicPlaying("intro.rec", "loop.rec"));
		for (int i = 0; i < 12; i++)
			Audio.step();
		assertEquals(Arrays.asList("intro.rec", "loop.rec", "loop.rec", "loop.rec"), RecordingStream.opened);
		assertEquals(0.5, RecordingStream.gain, 1e-9);
		
		Audio.fadeMusic(0, 20);
		Audio.fadeMusicFrequency(2, 10);
		for (int i = 0; i < 10; i++)
			Audio.step();
		assertEquals(0.25, RecordingStream.gain, 1e-9);
		assertEquals(2, RecordingStream.pitch, 1e-9);
		for (int i = 0; i < 15; i++)
			Audio.step();
		assertEquals(0, RecordingStream.gain, 1e-9);
		assertEquals(2, RecordingStream.pitch, 1e-9);
		
		Audio.stopMusic(5);
		assertFalse(Audio.isMusicPlaying("intro.rec", "loop.rec"));
		Audio.playMusic(-1, 0, 1, "once.rec");
		for (int i = 0; i < 3; i++)
			Audio.step();
		assertTrue(Audio.isMusicPlaying("once.rec"));
		Audio.step();
		assertFalse(Audio.isMusicPlaying("once.rec"));
	}
}
