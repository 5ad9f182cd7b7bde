/*
 * Runs a performer entity that makes up music as the game steps, animates its armature and laptop,
 * and sets nearby attendees wiggling. Each step advances currentStep through a bar of `whole`
 * steps. At the bar start, the half point and the quarter points, step calls the current Form, and
 * the Form calls note and beat, which both go through play. nextSong picks new bar timing, a Form,
 * a tune and clip sets. Landing on the drummer or placing a painting too close sets `upset`, which
 * stops the music until it counts down and a new song starts.
 */
package mini.gallery;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V3F;
import owg.util.opengl.Armature;
import owg.util.opengl.Material;
import owg.util.opengl.ObjModel;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Drummer extends TooCloseExploder implements Respondable
{
	private final ObjModel drummer, laptop;
	private final Material display;

	private final Random random = new Random();
	/**
	 * Attendees closer than 8 units (strictly) at construction; the set never changes afterwards.
	 */
	private final Attendee[] fans;

	/**
	 * Random offset (0, 0.25, 0.5 or 0.75), rerolled on each quarter beat.
	 */
	float lightOffset;

	// Number of available beat and note clips.
	private final int beatSFX, noteSFX;

	/**
	 * Each animation spans 80 frames, so the normal animations use frames 0 to 159 and the upset
	 * pose starts at 160.
	 */
	private static final byte ANIMATION_LENGTH = 80, ANIMATIONS = 2;
	private final Armature armature;
	private int animation;
	private byte currentStep;

	/**
	 * Pitches as ratios to 440 Hz, used directly as clip playback speeds.
	 */
	float[] currentTune;

	public Drummer(InstanceList list, V3F pos, ObjModel drummer,
		ObjModel laptop, Armature armature, Attendee[] crowd,
		List<PaintingListener> paintingListeners)
	{
		super(list, pos, paintingListeners);

		// The laptop's first face material; play changes its sub-image on every sound.
		this.display = laptop.getFaceMaterials()[0];
		this.drummer = drummer;
		this.laptop = laptop;
		this.armature = armature;

		double[] p = pos.toDouble();

		// nextSong draws random indices below these counts, so there must be at least one "beat"
		// clip and one "note" clip, since Random.nextInt rejects a bound of 0.
		this.beatSFX = countAndSetPosition("beat", p);
		this.noteSFX = countAndSetPosition("note", p);
		// Only index 0 of these clips is ever played, so their counts are discarded.
		countAndSetPosition("new track", p);
		countAndSetPosition("drummer upset", p);

		List<Attendee> workingFans = new LinkedList<>();
		for (Attendee c : crowd)
			if (c.pos.clone().sub(pos).len() < 8f)
				workingFans.add(c);
		this.fans = workingFans.toArray(new Attendee[workingFans.size()]);

		// This runs after fans and the clip counts are set, because nextSong reads both.
		nextSong(false);
	}

	/**
	 * Probes prefix+"0", prefix+"1", and so on, stopping at the first missing clip, so clips after
	 * a gap are never counted. For example, beat0 to beat2 present returns 3.
	 */
	private static int countAndSetPosition(String prefix, double[] pos)
	{
		int sfx = 0;
		Clip c = null;
		while ((c = Audio.getClip(prefix + sfx)) != null)
		{
			c.setPosition(pos, 1);
			sfx++;
		}
		return sfx;
	}

	@Override
	public void step()
	{
		// thump eases a quarter of the way back to 1 each step; play bumps it to 1.0125 so the
		// laptop pulses. thumpPrev keeps the old value for interpolation in render.
		thumpPrev = thump;
		thump = Calc.approachDiv(thump, 1, 4);

		// While upset, the music and animation progress freeze; when the counter reaches 0,
		// nextSong(true) makes every fan react.
		if (upset > 0)
		{
			if (--upset <= 0)
				nextSong(true);
		}
		else
		{
			// Bar positions for whole=24: quarter at 6, half at 12, third quarter at 18.
			int s = currentStep % whole;
			if (s == 0)
			{
				// Post-decrement: with nextSong=40, whole() runs at 40 bar starts and the 41st
				// starts a new song instead.
				if (nextSong-- <= 0)
					nextSong(false);
				else
					currentForm.whole();
			}
			if (s == half)
				currentForm.half();
			if (s == firstQuarter || s == thirdQuarter)
			{
				lightOffset = random.nextInt(4) * 0.25f;
				for (int i = 0; i < fans.length; i++)
					fans[i].wiggle += 0.35f + random.nextFloat() * 0.2f;
				currentForm.quarter();
			}

			currentStep++;
			// fullAnimation equals whole, so the animation restarts and a new one is rolled at
			// every bar.
			if (currentStep >= fullAnimation)
			{
				currentStep = 0;
				animation = random.nextInt(ANIMATIONS);
			}
		}

		super.step();
	}

	/**
	 * Divides in place and returns the same array, so 440 becomes 1.0 and 261.63 becomes about
	 * 0.595; zero entries stay 0.
	 */
	private static float[] hertzToFreq(float... hz)
	{
		for (int i = 0; i < hz.length; i++)
			hz[i] /= 440f;
		return hz;
	}

	// Position in the current tune.
	int tuneProg = 0;

	final float[][] staticTuneOptions =
	{
		hertzToFreq(
			261.63f, 311.13f, 261.63f, 311.13f,
			233.08f, 311.13f, 207.65f,      0,
			261.63f, 311.13f, 233.08f, 261.63f,
			207.65f),
		hertzToFreq(
			196.00f, 261.63f, 293.66f, 261.63f,
			293.66f, 261.63f, 196.00f,      0,
			196.00f, 261.63f, 293.66f, 261.63f,
			293.66f, 261.63f, 246.94f, 220.00f,
			196.00f,      0, 196.00f, 261.63f,
			293.66f, 261.63f, 293.66f, 329.63f,
			261.63f),
		hertzToFreq(
			349.23f, 392.00f, 440.00f, 466.16f,
			440.00f, 392.00f, 349.23f, 392.00f,
			440.00f, 523.25f, 466.16f,      0,
			349.23f, 392.00f, 440.00f, 466.16f,
			440.00f, 392.00f, 349.23f, 392.00f,
			440.00f, 392.00f, 349.23f),
	};
	/**
	 * Pitch multipliers that the third form picks from.
	 */
	final float[] octaves = { 0.5f, 1, 2, 4 };

	// Rhythm pattern of the current song.
	Form currentForm;
	final Form[] staticFormOptions =
	{
		new Form()
		{
			@Override
			public void whole()
			{
				// Each call moves the tune on by one note; a beat is added on about 20% of bars.
				note(notes[random.nextInt(2)], 1, 1);
				if (Math.random() > 0.8)
					beat(0);
			}

			@Override
			public void half()
			{
				note(notes[random.nextInt(2)], 1, 1);
				beat(random.nextInt(2));
			}

			@Override
			public void quarter()
			{
				if (Math.random() > 0.8)
					beat(2 + random.nextInt(2));
			}
		},
		new Form()
		{
			// Bars to stay silent before this form starts playing again.
			int off = 1;
			boolean lead, accomp, toggle, half;

			@Override
			public void whole()
			{
				if (toggle && Math.random() > 0.1)
					beat(0);

				if (off > 0)
					off--;
				else
				{
					toggle = !toggle;
					// While the tune has not wrapped, a note plays on about 80% of bars. Once
					// tuneProg is back at 0, the form rests for 4 to 16 bars and flips accomp, and
					// flips lead only when accomp was off.
					if (tuneProg != 0)
					{
						if (Math.random() > 0.2)
						{
							note(notes[lead ? 0 : 1], 1, 1);
							if (accomp)
								note(notes[lead ? 1 : 0], 0, 2);
							if (Math.random() > 0.675)
								beat(2 + random.nextInt(2));
						}
					}
					else
					{
						off = 4 + random.nextInt(13);
						if (!accomp)
							lead = !lead;
						accomp = !accomp;
					}
				}
			}

			@Override
			public void half()
			{
				if (Math.random() > 0.3)
				{
					// Offbeat.
					beat(lead || half ? 1 : 2);
					half = !half;
				}
			}

			@Override
			public void quarter()
			{
				if (Math.random() > 0.1 && !accomp)
					note(notes[lead ? 1 : 0], 0, Math.random() > 0.5 ? 8 : 0.125f);
			}
		},
		new Form()
		{
			@Override
			public void whole()
			{
				if (Math.random() > 0.1)
					beat(random.nextInt(2));
				prog++;
				// When maxProg is reached, the form picks a new phrase length below the tune
				// length, toggles note between silence and a random clip, and picks an octave. A
				// maxProg of 0 is reached again on the very next bar.
				if (prog >= maxProg)
				{
					prog = 0;
					maxProg = random.nextInt(currentTune.length);
					note = note == null ? random.nextInt(notes.length) : null;
					octave = octaves[random.nextInt(octaves.length)];
				}
				if (note != null && Math.random() > 0.1)
					note(notes[note], 1, octave);
			}

			@Override
			public void half()
			{
				if (Math.random() > 0.35)
					beat(Math.random() > 0.1 ? 2 : 3);
				if (note != null && Math.random() > 0.7)
					note(notes[note], random.nextInt(2), Math.random() > 0.5 ? octave : 2);
			}

			@Override
			public void quarter()
			{
				if (Math.random() > 0.6)
					beat(2);
				if (note != null && Math.random() > 0.9)
					note(notes[note], 0, 2);
			}

			byte prog = 0;
			int maxProg = 4;
			Integer note;
			float octave = 1;
		},
	};

	/**
	 * Filled with random clip choices by each nextSong.
	 */
	final Clip[] beats = new Clip[4], notes = new Clip[2];
	/**
	 * Fixed speed per beat slot for the song, from 0.75 to 1.25.
	 */
	final float[] beatFreqs = new float[beats.length];

	/**
	 * Bar timing in steps; whole is at most 29, so the byte fields cannot overflow.
	 */
	byte firstQuarter, half, thirdQuarter, whole, fullAnimation;

	/**
	 * Bar starts remaining before the next automatic song change.
	 */
	int nextSong;

	private void nextSong(boolean comeback)
	{
		play(Audio.getClip("new track0"));

		whole = (byte)(20 + random.nextInt(10));
		// For example, whole=27 gives 6, 13 and 20, because the byte casts truncate.
		firstQuarter = (byte)(whole * 0.25f);
		half = (byte)(whole * 0.5f);
		thirdQuarter = (byte)(whole * 0.75f);
		fullAnimation = whole;

		currentForm = staticFormOptions[random.nextInt(staticFormOptions.length)];

		currentStep = 0;
		tuneProg = 0;
		nextSong = 40 + random.nextInt(36);
		currentTune = staticTuneOptions[random.nextInt(staticTuneOptions.length)];

		for (int i = 0; i < beats.length; i++)
		{
			beats[i] = Audio.getClip("beat" + random.nextInt(beatSFX));
			beatFreqs[i] = 0.75f + random.nextFloat() * 0.5f;
		}
		for (int i = 0; i < notes.length; i++)
			notes[i] = Audio.getClip("note" + random.nextInt(noteSFX));

		Gallery.State s = Gallery.state();
		// comeback makes every fan react; otherwise each fan reacts with a chance of one half.
		if (s != null && s.hasKey("first wall nusted"))
		{
			Tex heart = TextureLib.tex("heart");
			Clip sfx = Audio.getClip("kiss");
			for (int i = 0; i < fans.length; i++)
				if (comeback || Math.random() > 0.5)
				{
					fans[i].react(heart, sfx);
					fans[i].wiggle += 2;
				}
		}
	}

	private float thump = 1, thumpPrev = thump;
	/**
	 * Last armature frame computed, so render poses the model only when the frame changes.
	 */
	private Integer prevFrame;

	/**
	 * Radians; mouseClicked uses the same angle with fastCos and fastSin to find the facing
	 * direction.
	 */
	static final float ANGLE = -0.875f;

	/**
	 * Steps left in the upset state; 0 or less means calm.
	 */
	byte upset;

	private void note(Clip c, int offset, float octave)
	{
		// Speed is the tune ratio times the octave, then the tune advances. For example, 0.595 at
		// octave 2 gives 1.19.
		c.setSpeed(null, currentTune[tuneProg] * octave);
		tuneProg = (tuneProg + offset) % currentTune.length;
		play(c);
	}

	private void beat(int index)
	{
		Clip c = beats[index];
		c.setSpeed(null, beatFreqs[index]);
		play(c);
	}

	private void play(Clip c)
	{
		Gallery.State s = Gallery.state();
		// Sounds are audible only once the gallery state has this key, but the display and the
		// thump still react to every call.
		if (s != null && s.hasKey("first wall nusted"))
			c.play();

		display.diffuseTexSubImage = Math.abs(Gallery.instance().getIndividual(Random.class).nextInt()) % 4;
		thump = 1.0125f;
	}

	@Override
	public void render()
	{
		Gallery g = Gallery.instance(Gallery.class);

		// The armature frame is computed only in pass 1; other passes reuse the posed model.
		if (g.pass == 1)
		{
			int nextFrame;
			if (upset > 0)
				nextFrame = (int)((160 + (upset + upset + BogusCore.getInterp()) % 160));
			else
				nextFrame = (int)((animation + ((currentStep + BogusCore.getInterp()) / fullAnimation) % 1) * ANIMATION_LENGTH);

			if (prevFrame == null || prevFrame != nextFrame)
			{
				armature.computeFrame(nextFrame, 1, false);
				drummer.updateToArmature();
				prevFrame = nextFrame;
			}
		}

		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translatef(pos.x(), pos.y(), pos.z());
		float w = CellEntity.lerp(prevWiggle, wiggle, BogusCore.getInterp());
		// The scale wobbles around 0.75, and the wobble grows with the interpolated wiggle.
		float xy = 0.75f + Calc.fastSin(w * (float)Math.PI * 2) * w * 0.1f;
		BogusCore.egl.modelviewMatrix().scalef(xy, xy, 0.75f + Calc.fastCos(w * (float)Math.PI * 2) * w * 0.1f);
		BogusCore.egl.modelviewMatrix().rotatef(ANGLE, 0, 0, 1);

		drummer.render();

		float LAPTOP_HEIGHT = 3.31168f;

		// The laptop is drawn inside the drummer's transform, offset along y and scaled by the
		// thump pulse.
		BogusCore.egl.modelviewMatrix().translatef(0, -LAPTOP_HEIGHT, 0);
		float t = CellEntity.lerp(thumpPrev, thump, BogusCore.getInterp());
		BogusCore.egl.modelviewMatrix().scalef(t, t, t);

		laptop.render();

		BogusCore.egl.modelviewMatrix().pop();
	}

	@Override
	public void mouseOver()
	{
	}

	@Override
	public void mouseLeave()
	{
	}

	static String generateSongTitle()
	{
		return (String)Calc.choose("My ", "The ", "Their ", "A ")
			+ Calc.choose("Big ", "Little ", "Large ", "Small ", "Special ", "Cool ", "Friendly ")
			+ Calc.choose("Nusty", "Friend", "Pal", "Song", "Penus", "Danish");
	}

	@Override
	public void mouseClicked()
	{
		// Offers three song choices only when calm; wiggle still grows on every click.
		if (upset <= 0)
		{
			killResponses();
			// Allow the user to choose a song.
			speak(
				(String)Calc.choose("Which ", "What ")
				+ Calc.choose("track", "beat", "song", "record")
				+ " should I "
				+ Calc.choose("drop", "spin", "unleash", "play", "bang")
				+ Calc.choose(" next", " now")
				+ Calc.choose("?", ", bro?")
				, 240);

			Gallery g = Gallery.instance(Gallery.class);
			// A unit vector in the xy plane at angle PI+ANGLE, with y negated. off is
			// perpendicular to it, at radius 5×0.8=4 units.
			V3F to = new V3F(Calc.fastCos((float)Math.PI + ANGLE), -Calc.fastSin((float)Math.PI + ANGLE), 0);
			V3F off = to.clone().createCross(V3F.Z).multiply(radius() * 0.8f);
			// All three responses share this action, so any choice starts a new random song.
			Runnable all = () ->
			{
				killResponses();
				speak(
					(String)Calc.choose("A classic! ", "Nice! ", "", "Dope! ", "Good choice. ")
					+ Calc.choose("Here we go!", "Get ready!", "Here it comes!")
					, 60);
				nextSong(false);
			};
			addResponses(
				new FramedResponse(g.interactiveList,
					pos.clone().add(to, 2).add(0, 0, 9), pos.z(),
					V3F.unitRandom().multiply(0.001f).add(to, 0.01f),
					generateSongTitle(), "Sounds good.",
					all),
				new FramedResponse(g.interactiveList,
					pos.clone().add(off).add(to).add(0, 0, 7), pos.z(),
					V3F.unitRandom().multiply(0.001f).add(to, 0.01f),
					generateSongTitle(), "That one!",
					all),
				new FramedResponse(g.interactiveList,
					pos.clone().add(off, -1).add(to).add(0, 0, 7), pos.z(),
					V3F.unitRandom().multiply(0.001f).add(to, 0.01f),
					generateSongTitle(), "Oh yeah!",
					all)
			);
		}
		wiggle += 1;
	}

	@Override
	public String description()
	{
		return "Request Song";
	}

	@Override
	public void landedOn(Cylinder cylinder)
	{
		// The check keeps a repeat landing from restarting the upset timer.
		if (upset <= 0)
			upset();
	}

	private void upset()
	{
		killResponses();
		// Upset lasts 127 steps, the byte maximum.
		upset = 127;
		play(Audio.getClip("drummer upset0"));
		speak((String)Calc.choose("Dude", "Bro", "Hey") + "! You're totally "
			+ (String)Calc.choose("fucking", "screwing", "messing") + " up my " + (String)Calc.choose("set!", "show!"), 90);
		Tex tex = TextureLib.tex("heartbreak");
		for (int i = 0; i < fans.length; i++)
		{
			fans[i].wiggle += 2;
			fans[i].react(tex, null);
		}
	}

	@Override
	public void speak(String text, int timer)
	{
		Gallery.instance(Gallery.class).hud.speak(this, text, timer);
		Audio.play("drummer talk", pos.toDouble(), 1, null, 0.9 + Math.random() * 0.2);
	}

	@Override
	public float radius()
	{
		return 5;
	}

	@Override
	public Tex portrait()
	{
		return TextureLib.tex("drummer portrait");
	}

	@Override
	protected void paintingAddedAt2(V3F pos, float dist, boolean tooClose, Painting painting)
	{
		if (tooClose && upset <= 0)
			upset();
	}

	@Override
	protected float minPaintingSqDist()
	{
		// A squared distance, so paintings within 6 units count.
		return 36;
	}

	@Override
	protected int tooCloseTimerMax()
	{
		return 30;
	}

	@Override
	protected void paintingRemoved2(Painting painting, Object source)
	{
	}

	/**
	 * Returned directly by getResponseCollection, so callers see and change this same list.
	 */
	private List<Response> responses = new LinkedList<>();

	@Override
	public Collection<Response> getResponseCollection()
	{
		return responses;
	}

	/**
	 * Callbacks at the bar start, the half point and the two quarter points of each bar.
	 */
	interface Form
	{
		void whole();
		void half();
		void quarter();
	}
}
