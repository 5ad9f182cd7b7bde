/*
 * Runs the Fenlanix title stage: randomly drifting junk images around a FenlanixText logo entity.
 * The constructor picks distinct random junk images from the content folder and hands them to the
 * Junk constants, which keep them as shared static state until dispose destroys them. initImpl
 * sets up the camera, drops the pause menu, starts a random music track and spawns two sets of
 * Junkos, one into the text's sub-list and one into the main list. step advances the animation
 * clock that every Junko's animators read.
 */
package title.fenlanix;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.minigame.PauseManager;
import bogus.settings.Settings;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.util.ArrayList;
import java.util.HashSet;

import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureCompression;
import owg.util.opengl.TextureLib;

import world.Global;

public class Fenlanix extends HMinigame
  {
  
  /**
   * Size classes of junk: distribution is how many distinct images a class gets and half of how
   * many Junkos it spawns per list, and scale is its draw scale.
   */
  enum Junk
    {
    HUGE(1, 10), LARGE(6, 1), MEDIUM(8, 0.5f), SMALL(10, 0.25f);
    
    public final int distribution;
    public final float scale;
    Junk(int distribution, float scale)
      {
      this.distribution = distribution;
      this.scale = scale;
      }            
    static final Junk[] values = values();
    private ArrayList<Tex> textures;
    private ArrayList<Pair<Sprite, Float>> sprites = null;
    public void setTextures(ArrayList<Tex> textures)
      { 
      this.textures = textures;
      sprites = new ArrayList<>();
      // Each sprite gets a factor that fits its longer side to 256 pixels; for example, a 512x128
      // texture gets 0.5.
      for (Tex t : textures)
        sprites.add(new Pair<>(new Sprite(t), 256.0f / Math.max(t.width, t.height)));
      }
    public Pair<Sprite, Float> getSprite(int i)
      {
      // Indices wrap by distribution, so spawn indices past the image count reuse the images in
      // turn.
      return sprites.get(i % distribution);
      }    
    private void destroyTextures()
      {
      sprites = null;
      for (Tex t : textures) t.destroy(BogusCore.egl);
      textures = null;
      }
    public static void destroy()
      {
      for (Junk j : values) j.destroyTextures();
      }
    }
  
  public Fenlanix()
    {
    HashSet<Integer> used = new HashSet<>();
    for (Junk j : Junk.values)
      {
      ArrayList<Tex> textures = new ArrayList<>();
      while (textures.size() < j.distribution)
        {
        // If the random index is taken, it steps forward with wraparound to the next free one, so
        // no image is shared within or between classes; the four classes take 25 distinct images
        // in all.
        int picked = (int)Calc.random(JUNK_IMAGES);
        while (used.contains(picked))
          {
          picked++;
          picked %= JUNK_IMAGES;
          }
        used.add(picked);
        textures.add(TextureLib.loadTexture(
            Global.contentRelative("/junk/junk"+picked+".png"), 1, 1, true, false,
            Settings.settings.forcePOTS, true, true, false, TextureCompression.NONE, "junk"+picked));
        }
      j.setTextures(textures);
      }
    animation = 0;
    }

  @Override
  public PauseManager getPauseManager()
    {
    return null;
    }
  
  @Override
  public void step()
    {
    super.step();
    // Resets the clock instead of letting it saturate; at 0.5 per step and 60 steps per second, it
    // gains 30 units a second.
    if (animation >= Float.MAX_VALUE)
      animation = 0;
    else
      animation += 0.5f;
    }
  
  @Override
  public void completed()
    {
    
    }

  public void spawnJunkos(InstanceList list)
    {
    for (Junk j : Junk.values)
      {
      // Twice the image count, so with getSprite wrapping, each image appears twice: HUGE 2, LARGE
      // 12, MEDIUM 16, SMALL 20.
      int spawnAmount = j.distribution * 2;
      
      // Depth follows scale: HUGE 200, LARGE 20, MEDIUM 10, SMALL 5.
      final int depth = (int)(j.scale * 20);
      for (int i = 0; i < spawnAmount; i++)
        new Junko (this, list, j.getSprite(i), j.scale).setDepth(depth);
      }
    }
  
  @Override
  public void initImpl()
    {
    // Set before the text entity is built, because the following lines read me.getList().
    Fenlanix.me = this;

    // The camera spans 864x486, the same area Junko wraps its positions within.
    camera = new Camera2D(list, V2D.ZERO.clone(), new V2D(864, 486), BogusCore.panel, true, -100, 100);
    // This stage runs without a pause menu, in line with getPauseManager returning null.
    pause.destroy();
    pause = null;
    
    final String music = Audio.load(Global.contentRelative("/music"), 
        "music"+((int)Calc.random(MUSICS))+".ogg", 0);
    Global.addContentAudio(music);
    
    // Junkos in the text's sub-list are drawn by FenlanixText only through its stencil mask; the
    // ones in the main list are drawn in the open scene.
    FenlanixText h = new FenlanixText(me.getList());
    spawnJunkos(h.subList);
    
    spawnJunkos(me.getList());
    
    // Runs after all texture loading and right before the music starts.
    System.gc();
    BogusCore.resetAnimatorTiming();
    
    Sound.play(music);
    }
  
  @Override
  public void dispose(boolean isGLThread)
    {
    // Textures live on the shared Junk constants; the next Fenlanix constructor loads them again.
    Junk.destroy();
    me = null;
    super.dispose(isGLThread);
    }
  
  @Override
  public int getFps()
    {
    return 60;
    }
  
  @Override
  public int getSps()
    {
    return 60;
    }
  
  public static final int MUSICS = Global.contentRelative("/music").listFiles().length - 1;
  public static final int HUBOLS = 8;
  /**
   * Counts every file in the junk folder; the constructor loads images by index as junkN.png.
   */
  private static final int JUNK_IMAGES = Global.contentRelative("/junk").listFiles().length;
  public float animation;
  Camera2D camera;
  
  }
