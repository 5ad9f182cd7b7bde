/*
 * A base class for a visual and music theme: texture and color settings plus one music track whose
 * info loads on a background thread. The usual order is construct, preload (starts loading the
 * audio asynchronously), start (waits for the audio, plays the name announcement and returns the
 * intro length in steps), startMusic, and lastly destroy, which waits for loading and deletes both
 * clips. Subclasses hook in through preload2, start2 and destroy2 and draw in stepBackground and
 * renderBackground. All time conversions count 30 steps per second.
 */
package mini.tetris;

import audio.Audio;
import audio.Clip;

import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public abstract class Skin
{
  // Rendering-related
  public static final ColorF[] DEFAULT_COLORS =
  {
    ColorF.GRAY,new ColorF(0xFFBF00,false),new ColorF(0x00FF3F,false),new ColorF(0x003FFF,false),new ColorF(0xFF00BF,false),
  };
  
  /**
   * Same length as DEFAULT_COLORS, so color indices 0 to 4 stay valid when a skin swaps palettes.
   */
  public static final ColorF[] ALTERNATE_COLORS =
  {
    ColorF.LTGRAY,
    new ColorF(0.5f,1,0,1),
    new ColorF(0,1,1,1),
    new ColorF(0.5f,0,1,1),
    ColorF.RED
  };
  
  public static final byte C = 3; // CYAN
  public static final byte M = 4; // MAGENTA
  public static final byte Y = 1; // YELLOW
  
  public ColorF textColor = ColorF.WHITE;

  /* Block colors by color index */
  public ColorF[] colors = DEFAULT_COLORS;

  public ColorF clearColor = ColorF.BOGUSBLUE;

  public Tex hud = TextureLib.tex("hud");
  public Tex gblock = TextureLib.tex("goldBlock");
  /**
   * shapeBlocks is assigned in the constructor from the Tetris defaults.
   */
  public Tex bblock = TextureLib.tex("basicBlock"),shapeBlocks[];

  public BlendMode fxBlendMode = BlendMode.ADD;

  // Music Fields
  private static final String MUSIC_NAME_SUFFIX = "_Name"; // Suffix of the announcement clip
  public final String musicName;
  private Thread infoLoader;
  /**
   * volatile because the loader thread writes it; getInfo also joins that thread before reading.
   */
  private volatile MusicInfo info;
  protected Clip nameClip; // Announcement clip naming the track
  protected Clip musicClip;
  protected long start; // Start time in steps, including the intro time

  // Constructor
  public Skin(Tetris t,String musicName)
  {
    shapeBlocks = t.defaultShapeBlocks;
    this.musicName = musicName;

    // Load the music info on a background thread
    if(musicName == null)
    {
      // With no track, info is an empty MusicInfo at once and getInfo never waits.
      infoLoader = null;
      info = new MusicInfo();
    }
    else
    {
      infoLoader = new Thread()
      {
        @Override public void run()
        {
          try
          {
            // Reads mus/<name>/info.UTF16 relative to the content directory.
            info = (MusicInfo)MusicInfo.serializer.read(Global.contentRelative("mus/" + musicName + "/info.UTF16"));
          }
          catch (Exception e)
          {
            // Any read or cast failure leaves an empty MusicInfo rather than null.
            System.err.println("Error loading music info, recovering with empty info");
            info = new MusicInfo();
            e.printStackTrace();
          }
          assert(info != null);
        }
      };
      infoLoader.start();
    }
  }
  
  /**
   * Blocks until the loader thread ends on the first call, then clears infoLoader so later calls
   * return at once.
   */
  public MusicInfo getInfo()
  {
    if(infoLoader != null)
    {
      try
      {
        infoLoader.join();
      }
      catch (InterruptedException e)
      {
        // An interruption also falls back to an empty MusicInfo.
        System.err.println("Unexpected error joining music info loader thread, recovering with empty info");
        info = new MusicInfo();
        e.printStackTrace();
      }
      infoLoader = null;
    }
    assert(info != null);
    return info;
  }

  // Virtual methods
  public void stepBackground(TetrisGame g){}
  public abstract void renderBackground(TetrisGame g);

  /**
   * Waits for any pending async load of this track before deleting the music and announcement
   * clips, so a skin destroyed right after preload does not race its loader.
   */
  public final void destroy()
  {
    if(musicName != null)
    {
      Audio.waitForLoaderThreads(new String[]{musicName});
      System.out.println("UNLOAD " + musicName);
      Audio.delete(musicName);
      Audio.delete(musicName + MUSIC_NAME_SUFFIX);
      
      musicClip = null;
      nameClip = null;
    }
    destroy2();
  }
  
  protected void destroy2(){}
  
  /**
   * Starts loading every clip in the track's directory asynchronously; start and destroy wait for
   * it.
   */
  public final void preload()
  {
    if(musicName != null)
    {
      System.out.println("LOAD " + musicName);
      Audio.loadDirAsync(Global.contentRelative("mus/" + musicName),null,1);
    }
    preload2();
  }
  
  protected void preload2(){}

  /** Plays the announcement and returns the intro length in steps */
  public final int start(TetrisScreen g)
  {
    int introTime = 0;
    start = g.getTime();
    
    if(musicName != null)
    {
      Audio.waitForLoaderThreads(new String[]{musicName});
      
      // Announce the track
      nameClip = Audio.getClip(musicName + MUSIC_NAME_SUFFIX);
      g.tetris().announcer.playAsap(nameClip,-1,true);
      // Intro length is the clip's milliseconds at 30 steps per second minus 30 steps, at least 1;
      // a 2500 ms announcement gives 75-30 = 45 steps, so the music begins one second before the
      // announcement ends.
      introTime = (int)Math.max(1,nameClip.getMillisecondLength() * 30f / 1000f - 30);
      
      musicClip = Audio.getClip(musicName);
    }
    
    // start now marks when the music begins, the origin that subclasses use for audio-synced time.
    start += introTime;
    // start2 runs after musicClip is set, so subclasses can read its data.
    start2(g);
    
    return introTime;
  }

  protected void start2(TetrisScreen g){}

  protected void startMusic()
  {
    if(musicClip != null)
      musicClip.play();
  }

  /**
   * Music length in steps at 30 per second, so 120000 ms gives 3600; needs a track and a prior
   * start.
   */
  public int getLengthInSteps()
  {
    assert(musicClip != null);
    return (int)(musicClip.getMillisecondLength() * 30f / 1000f);
  }

  public Clip getClip(){return musicClip;}
}
