package mini.tetris;

/**
 * Cycles through numSkins() skins in index order, wrapping to 0, and keeps the following skin
 * preloaded so each switch finds its music already loading.
 */
public abstract class SequenceSkinManager implements SkinManager
{
  // Constants
  private static final int MIN_T = 60; // Minimum music duration, in steps
  
  // Fields
  public final Tetris tetris;
  private int index = 0;
  private int countdown1 = -1,countdown2 = -1;
  private Skin prevSkin = null;
  private Skin currSkin = null;
  private Skin nextSkin = null; // Skin preloaded and ready to rock...
  private float blend = 1.0f;

  // Constructor
  public SequenceSkinManager(Tetris t)
  {
    tetris = t;
  }

  // Interface
  @Override
  public void start(TetrisScreen s)
  {
    nextSkin = createSkin(0);
    nextSkin.preload();
    next(s,true);
  }

  /**
   * Order matters: the old prevSkin is destroyed before being overwritten, and the next skin is
   * preloaded only after currSkin has taken the previous one.
   */
  private void next(TetrisScreen s,boolean immediate)
  {
    // Get rid of the current prevSkin skin
    if(prevSkin != null)
      prevSkin.destroy();

    // Start blending to the next skin
    if(currSkin == null)
    {
      blend = 1.0f;
      prevSkin = null;
    }
    else if(immediate)
    {
      // No blending, drop the current skin right away
      blend = 1.0f;
      currSkin.destroy();
      prevSkin = null;
    }
    else
    {
      // Blend runs from 0 to 1 over 60 steps in step(), after which prevSkin is destroyed there.
      blend = 0.0f;
      prevSkin = currSkin;
    }

    // Get ready to blend to the next Skin
    assert(nextSkin != null);
    currSkin = nextSkin;
    // Stage one: step() counts this intro down and then starts the music.
    countdown1 = currSkin.start(s); // Stage one - the intro announcement
    // countdown2 is set once stage one is over and the music has started
    // Lastly, preload the Skin to display next
    index++;
    if(index >= numSkins())
      index = 0;
    nextSkin = createSkin(index);
    nextSkin.preload();
  }

  // Override libs
  public abstract int numSkins();
  public abstract Skin createSkin(int skinIndex);

  // More interface
  @Override
  public void step(TetrisScreen s)
  {
    // Blend from prevSkin to currSkin
    if(blend < 1.0f)
    {
      assert(prevSkin != null);
      blend += 1.0f/60.0f;
      if(blend >= 1.0f)
      {
        prevSkin.destroy();
        prevSkin = null;
        blend = 1.0f; // clamp
      }
    }

    if(countdown1 > 0)
    {
      --countdown1;
      if(countdown1 <= 0)
      {
        currSkin.startMusic();
        // At least MIN_T+1 steps, so a short or empty clip still holds the skin for over a second
        // at 30 steps per second, e.g. a 1000 ms clip gives 30, raised to 61.
        countdown2 = Math.max(MIN_T+1,currSkin.getLengthInSteps());
      }
    }
    else
    {
      // Also reached before start() sets up stage two, while countdown2 is still -1, which then
      // calls next() at once.
      --countdown2;
      if(countdown2 <= 0)
        next(s,false);
    }
  }

  @Override
  public Skin prevSkin() {return prevSkin;}

  @Override
  public Skin currSkin() {return currSkin;}

  @Override
  public float getBlend() {return blend;}

  @Override
  public void destroy()
  {
    if(prevSkin != null)
      prevSkin.destroy();
    prevSkin = null;

    if(currSkin != null)
      currSkin.destroy();
    currSkin = null;

    if(nextSkin != null)
      nextSkin.destroy();
    nextSkin = null;
  }
}
