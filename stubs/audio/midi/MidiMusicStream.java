// Replaces the game's sound library MIDI music type (audio.midi.MidiMusicStream): a .mid file read with javax.sound.midi, its position advancing with the game steps, sounded through a sequencer and synthesizer only where those can be opened.
package audio.midi;

import audio.MusicStream;

import java.io.File;
import java.io.IOException;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

public class MidiMusicStream extends MusicStream
{
	private static Synthesizer synthesizer;
	private static Sequencer sequencer;
	
	private final Sequence sequence;
	private final long microsecondLength;
	private double micros;
	private boolean started;
	
	/**
	 * Opens the synthesizer (the default one when synth is null), loads the soundfont into it if
	 * it exists, and connects a sequencer to it. Without a sound device MIDI files still play
	 * silently.
	 */
	public static synchronized void initialize(File soundfont, Synthesizer synth)
	{
		try
		{
			synthesizer = synth != null ? synth : MidiSystem.getSynthesizer();
			synthesizer.open();
			if (soundfont.isFile())
				synthesizer.loadAllInstruments(MidiSystem.getSoundbank(soundfont));
			sequencer = MidiSystem.getSequencer(false);
			sequencer.open();
			sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
		}
		catch (MidiUnavailableException | InvalidMidiDataException | IOException | IllegalArgumentException | SecurityException e)
		{
			System.out.println("MIDI: no synthesizer (" + e.getMessage() + "), MIDI music plays silently");
			if (synthesizer != null)
				synthesizer.close();
			synthesizer = null;
			sequencer = null;
		}
	}
	
	public MidiMusicStream(File file) throws InvalidMidiDataException, IOException
	{
		super(file);
		sequence = MidiSystem.getSequence(file);
		microsecondLength = sequence.getMicrosecondLength();
	}
	
	@Override
	protected boolean step(int frames, int outRate, int[] mix, double gain, double pitch)
	{
		synchronized (MidiMusicStream.class)
		{
			if (sequencer != null)
			{
				if (!started)
				{
					try
					{
						sequencer.setSequence(sequence);
						sequencer.setMicrosecondPosition((long) micros);
						sequencer.start();
					}
					catch (InvalidMidiDataException e)
					{
						System.err.println("MIDI: cannot play " + file + ": " + e.getMessage());
					}
				}
				sequencer.setTempoFactor((float) pitch);
				int volume = (int) Math.max(0, Math.min(127, gain * 127));
				for (MidiChannel ch : synthesizer.getChannels())
					if (ch != null)
						ch.controlChange(7, volume);
			}
			started = true;
		}
		micros += frames * 1e6 / outRate * pitch;
		return micros >= microsecondLength;
	}
	
	@Override
	protected void close()
	{
		synchronized (MidiMusicStream.class)
		{
			if (started && sequencer != null && sequencer.getSequence() == sequence)
				sequencer.stop();
		}
	}
}
