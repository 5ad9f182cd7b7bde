/*
 * Plays a frame-based animation whose frames and sprite and sound style strings are stored with
 * Kryo, while the parsed props, clips, current frame and callbacks exist only at runtime. After
 * loading, parseSprites and parseSounds turn the style strings into lookup arrays that each frame
 * indexes into. play starts a frame by setting its countdown, playing its sound and optionally
 * running one queued runnable. logic counts that down each tick and advances, finishes or loops,
 * and display draws the current frame and clears the change flag that updateDisplay reports.
 */
package mini.pet.scene;

import audio.Audio;
import audio.Clip;

import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Queue;

import mini.pet.Pet;
import mini.pet.displayable.Displayable;

import owg.util.data.KryoInstance;

public class Scene implements Displayable, Serializable {

	private static final long serialVersionUID = -7605195415375433757L;

	public String[] spriteStyles;

	public String[] soundStyles;

	public Frame[] frames;

	/**
	 * Parsed from spriteStyles with the same indexes; in play mode commented entries hold null and
	 * are skipped when drawing.
	 */
	protected transient PropRenderable[] props;

	/**
	 * Slot 0 is always null; slot k holds the clip for soundStyles[k-1].
	 */
	protected transient Clip[] clips;

	/**
	 * Index of the frame being shown; logic advances from it.
	 */
	protected transient int at;

	/**
	 * Each frame flagged popRunnable runs one entry from here; confirm drains all of them.
	 */
	public transient Queue<Runnable> runnableQueue;

	public transient Runnable onEnd;

	public void replaceProp(int i, PropRenderable prop)
	{
		this.props[i] = prop;
	}

	public Scene()
	{
		;
	}
	
	/**
	 * Shares every array with this scene, so replaceProp on the copy also changes the original.
	 */
	public Scene shallowCopy()
	{
		return new Scene(this, this.props, this.clips);
	}

	/**
	 * Clones props and clips, so replaceProp on the copy leaves this scene alone; frames and the
	 * style arrays stay shared.
	 */
	public Scene deepCopy() 
	{
		return new Scene(this, props.clone(), clips.clone());
	}
	
	@Deprecated
	public Scene(Scene other)
	{
		this(other, other.props, other.clips);
	}
	
	private Scene(Scene other, PropRenderable[] props, Clip[] clips)
	{
		this.spriteStyles = other.spriteStyles;
		this.soundStyles = other.soundStyles;
		this.frames = other.frames;
		this.props = props;
		this.clips = clips;
	}

	public Scene(File f)
	{
		read(f);
		parseSprites(this.spriteStyles, true);
		parseSounds(this.soundStyles);
	}

	/**
	 * Loads only frames and the two style arrays; if the file is missing or decoding fails they
	 * are left unchanged, and props and clips are not rebuilt here.
	 */
	public void read(File f)
	{
		Scene temp = null;
		try(
			Input input = new Input(new FileInputStream(f))
		)
		{
			temp = KryoInstance.kryo(null).readObject(input, Scene.class);
		}
		catch(KryoException e)
		{
			e.printStackTrace();
		} catch (FileNotFoundException e)
		{
			System.err.println("File " + f + " not found!");
			assert false;
		}
		if(temp == null)
			return;
		this.frames = temp.frames;
		this.spriteStyles = temp.spriteStyles;
		this.soundStyles = temp.soundStyles;
	}
	
	public void write(File f)
	{
		write(f, this);
	}

	@SuppressWarnings("resource")
	protected static void write(File f, Scene s)
	{
		try (
			Output output = new Output(new FileOutputStream(f))
		)
		{
			KryoInstance.kryo(null).writeObject(output, s);
		} catch (FileNotFoundException | KryoException e)
		{
			e.printStackTrace();
		}
	}

	public SceneParsingError parseSprites(boolean playMode)
	{
		return parseSprites(spriteStyles, playMode);
	}

	/** Cuts the string at the first '*'; modified[0] tells whether anything was cut. */
	public static String removeComment(String commented, boolean[] modified)
	{
		int i = commented.indexOf('*');
		if(i == -1)
		{
			modified[0] = false;
			return commented;
		}
		modified[0] = true;
		return commented.substring(0, i);
	}

	/**
	 * Builds a new array before touching any state, so the first invalid entry returns an error
	 * with its index and leaves spriteStyles and props as they were.
	 */
	public SceneParsingError parseSprites(String[] sprites, boolean playMode)
	{
		PropRenderable[] p = new PropRenderable[sprites.length];
		boolean[] modified = new boolean[1];
		for(int i = 0; i < sprites.length; i ++)
		{
			String s = removeComment(sprites[i], modified);
			PropRenderable pr = PropRenderable.parse(playMode, s);
			if(pr == PropRenderable.ERROR)
				return new SceneParsingError(i, "invalid PropRenderable \"" + s + "\"!");
			// An entry containing '*' is still parsed and checked, but in play mode it is stored
			// as null so display skips it.
			if(playMode && modified[0])
				p[i] = null;
			else
				p[i] = pr;
		}
		this.spriteStyles = sprites;
		this.props = p;
		return SceneParsingError.SUCCESS;
	}

	public SceneParsingError parseSounds()
	{
		return parseSounds(this.soundStyles);
	}

	public SceneParsingError parseSounds(String[] sounds)
	{
		// slot 0 stays empty so that sound index 0 means "no sound"
		Clip[] c = new Clip[sounds.length + 1];
		c[0] = null;
		boolean[] modified = new boolean[1];
		for(int i = 0; i < sounds.length; i ++)
		{
			String s = removeComment(sounds[i], modified);
			Clip cr = Audio.getClip(s);
			if(cr == null)
				return new SceneParsingError(i, "Clip \"" + s + "\" is invalid!");
			// Offset by one: sounds[2] lands in c[3], which a frame selects with sound value 3.
			c[i+1] = cr;
		}
		this.soundStyles = sounds;
		this.clips = c;
		return SceneParsingError.SUCCESS;
	}

	public void forceDisplayChange()
	{
		displayChanged = true;
	}
	
	protected transient boolean displayChanged = false;
	
	private transient int timer = 0;
	
	public void play(int f)
	{
		displayChanged = true;
		// A duration of 100 gives 3 logic ticks; anything under 30 gives 0, and logic then never
		// moves past this frame.
		timer = frames[f].duration / 30;
		if(frames[f].sound > 0)
		{
			Pet pet = Pet.instance(Pet.class);
			if(canPlayClip(pet))
			{
				Clip c = clips[frames[f].sound & 0xFF];
				pet.muteFor(c);
				c.play();
			}
		}
		
		// The frame index is recorded before the queued runnable runs, so that runnable already
		// sees the new frame.
		frameTick(f);
		
		if(frames[f].popRunnable)
		if(runnableQueue!=null && !runnableQueue.isEmpty())
			runnableQueue.remove().run();
	}
	
	private static boolean canPlayClip(Pet pet)
	{
		// Without a device, sound is allowed; otherwise the device's canPlayAudio flag decides.
		if(pet.device == null)
			return true;

		if(!pet.device.canPlayAudio)
			return false;
		return true;
	}
	
	public boolean canSkip = false;
	
	protected int getFrameTick()
	{
		return at;
	}
	
	protected void frameTick(int frame)
	{
		at = frame;
	}
	
	@Override
	public boolean updateDisplay() 
	{
		return displayChanged;
	}
	
	protected static final Prop BACKGROUND
		= new Prop(
				(byte) 0,
				(byte) 64,
				(byte) 64,
				0,
				false,
				false);
	
	private boolean loop;
	
	@Override
	public void logic() 
	{
		if(timer > 0)
		{
			// Acts once, when the countdown reaches zero: with 3 frames and at = 2, f becomes 3,
			// so finish runs and, when looping, play(0) restarts.
			if(--timer == 0)
			{
				int f;
				if((f=getFrameTick() + 1) < frames.length)
				{
					play(f);
				}
				else
				{
					finish();
					if(loop)
						play(0);
				}
			}
		}
	}
	
	public void setLooping(boolean loop)
	{
		this.loop = loop;
	}
	
	protected void finish()
	{
		if(onEnd != null)
			onEnd.run();
	}

	@Override
	public void display() 
	{
		// The frame's background index selects a style drawn with the fixed BACKGROUND placement
		// before the frame's own props.
		if(props != null && props.length > 0 && props[frames[at].background & 0xFF] != null)
			props[frames[at].background & 0xFF].render(BACKGROUND);
		for(Prop p : frames[at].props)
		{
			PropRenderable style = props[p.sprite & 0xFF];
			// Null styles come from commented sprite entries parsed in play mode.
			if(style != null && style.isActive())
				style.render(p);
		}
		displayChanged = false;
	}

	@Override
	public void attach()
	{
		// Restarts the current frame, which resets its countdown and replays its sound.
		play(at);
	}

	@Override
	public void reset()
	{
		// Only rewinds the index; the running countdown is untouched, so the next advance from
		// logic goes to frame 1.
		at = 0;
	}

	@Override
	public void forward() {}
	
	@Override
	public void backward() {}

	@Override
	public void cancel() {}
	
	@Override
	public void confirm()
	{
		if (canSkip)
		{
			// Runs every pending runnable in queue order before finish, so skipping still triggers
			// their callbacks.
			while (runnableQueue != null && !runnableQueue.isEmpty())
				runnableQueue.remove().run();
			finish();
		}
	}
}
