/*
 * Implements the shared flight, ground and collision behaviour of the joust birds, driven one
 * `step` at a time against the terrain in `joust.ter`. `Skin` holds per-look textures that all
 * birds of that skin share; `init` must have run before a bird of that skin is built, because the
 * constructor reads `skin.stand`. `step` handles the spawn countdown and the ground or air
 * animation, then a pending flap, then pixel-wise movement through `placeFree`, then wrapping,
 * ground detection and gravity. `dirrer` and `flapper` are the steering inputs it reads, and
 * `doEscape` sets both. `render` draws paired bird and rider frames, a wrapped copy near the side
 * edges and a stencil-masked spawn effect.
 */
package mini.joust;

import audio.Audio;

import bogus.core.BogusCore;

import java.util.HashMap;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

@SuppressWarnings("synthetic-access")
public abstract class Bird extends OwgEntity2D implements Ephemeral
  {
  private static final byte MAX_FLAP_TIMER = 6; // klatki animacji machnięcia skrzydłami

  /**
   * Each constant names the prefix used for its textures and sounds; `cmp` and `replace` are
   * optional parallel colour tables used to recolour the non-rider textures, and the loaded
   * textures live in the constant, so every bird of one skin shares them.
   */
  protected static enum Skin
    {
    NIMBUS("player"),
    METALHORSE("enemy"),
    METALHORSE_IDIOT("enemy", new int[] {
        0xFF9797,
        0x801800,
        0xC70000 }, new int[] {
        0x99CAFF,
        0x1028FF,
        0x0000C7 });

    protected Tex stand;
    protected Tex skid;
    protected Tex flap;
    protected Tex walk;
    protected Tex rider;

    protected final String texPrefix;
    protected final String audioPrefix;

    protected final int[] cmp;
    protected final int[] replace;

    private Skin(String prefix)
      {
      this(prefix, null, null);
      }

    private Skin(String prefix, int[] cmp, int[] replace)
      {
      this.texPrefix = prefix;
      this.audioPrefix = prefix;
      this.cmp = cmp;
      this.replace = replace;
      }

    /**
     * Runs only while `stand` is null, so repeated calls after a load do nothing; the rider
     * texture is never recoloured, and all five textures get x origin -3.
     */
    public void init()
      {
      if (stand == null)
        {
        if (cmp != null)
          {
          // Colours are paired by index, so both tables must be the same length for the
          // substitution map to be complete.
          assert (cmp.length == replace.length);

          HashMap<Integer, Integer> substitutions = new HashMap<Integer, Integer>();
          for (int i = 0; i < cmp.length; i++)
            substitutions.put(cmp[i], replace[i]);

          stand = colorize(TextureLib.tex(texPrefix + "Stand"), substitutions);
          skid = colorize(TextureLib.tex(texPrefix + "Skid"), substitutions);
          flap = colorize(TextureLib.tex(texPrefix + "Flap"), substitutions);
          walk = colorize(TextureLib.tex(texPrefix + "Walk"), substitutions);
          }
        else
          {
          stand = TextureLib.tex(texPrefix + "Stand");
          skid = TextureLib.tex(texPrefix + "Skid");
          flap = TextureLib.tex(texPrefix + "Flap");
          walk = TextureLib.tex(texPrefix + "Walk");
          }

        rider = TextureLib.tex(texPrefix + "Rider");
        stand.setRepeating(BogusCore.egl, false, false);
        stand.origin.x = -3;
        skid.setRepeating(BogusCore.egl, false, false);
        skid.origin.x = -3;
        flap.setRepeating(BogusCore.egl, false, false);
        flap.origin.x = -3;
        walk.setRepeating(BogusCore.egl, false, false);
        walk.origin.x = -3;
        rider.setRepeating(BogusCore.egl, false, false);
        rider.origin.x = -3;
        }
      }

    /**
     * Works on a copy of the pixel data, one mip level per `data` entry, reading 4 bytes per pixel
     * (valid only for the RGBA8 format that the assert requires). Only the RGB bytes are packed
     * into the lookup key, and alpha is left as it is. For example, bytes 0x12,0x34,0x56 form the
     * key 0x123456; if that key is in the map, its value is written back as three bytes.
     */
    private Tex colorize(Tex src, HashMap<Integer, Integer> substitutions)
      {
      assert (src.internalFormat == 32856) : "Wrong format for " + src + ": " + src.internalFormat; // GL_RGBA8
      Tex dst = new Tex(src.name + "_colorized", src.data.clone(), src.origin.getLocation(), src.width, src.height,
          src.xMult, src.yMult, src.internalFormat, src.format, src.dataType, src.mipmap,
          src.getBilinearMin(), src.getBilinearMag(), false);
      for (int j = 0; j < dst.data.length; j++)
        {
        byte[] data = dst.data[j];
        for (int i = 0; i < data.length; i += 4)
          {
          int sc = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF);
          Integer dc = substitutions.get(sc);
          if (dc != null)
            {
            int c = dc;
            data[i] = (byte) ((c & 0xFF0000) >>> 16);
            data[i + 1] = (byte) ((c & 0x00FF00) >>> 8);
            data[i + 2] = (byte) (c & 0x0000FF);
            }
          }
        }
      return dst;
      }

    /**
     * Guarded by `stand`, so a second call does nothing; afterwards `init` loads the textures
     * again.
     */
    public void dispose()
      {
      if (stand != null)
        {
        stand.destroy(BogusCore.egl);
        stand = null;
        skid.destroy(BogusCore.egl);
        skid = null;
        flap.destroy(BogusCore.egl);
        flap = null;
        walk.destroy(BogusCore.egl);
        walk = null;
        rider.destroy(BogusCore.egl);
        rider = null;
        }
      }
    };

  public static final BBox BBOX = new BBox(8, -8, 16);

  public final Joust joust;

  protected final Skin skin;
  /**
   * Frame rate of the standing animation; the same 1/12 value is written as a literal further down
   * in `step`.
   */
  protected final float standSp = 1f / 12f;
  protected final float walkSpM = 7f / 16f;

  /**
   * True while the bird rests on terrain; `step` recomputes it each tick and calls `gndChange`
   * when it flips.
   */
  protected boolean gnd = true;
  protected byte flapTimer = 0;
  /**
   * Horizontal steering input that `step` multiplies into the speed: 0 means no input, and
   * `doEscape` sets -1 or 1.
   */
  protected byte dirrer = 0;

  /** Czy ptak będzie w następnym cyklu machał skrzydłami. */
  protected boolean flapper = false;

  /** Pozostałe klatki pojawiania się. */
  protected byte spawning;

  protected boolean rider = true;

  protected final byte spawnTime;

  /**
   * Reads `skin.stand`, so the skin must already be initialised. The bird registers with `joust`
   * here and unregisters in `destroy`.
   */
  protected Bird(V2D pos, Skin skin, int spawnTime)
    {
    super(pos, 0);
    joust = Joust.instance(Joust.class);
    this.skin = skin;
    this.spawnTime = (byte) spawnTime;
    spawning = (byte) spawnTime;
    texture = skin.stand;
    imageSpeed = standSp;

    joust.registerIndividual(this);
    }

  @Override
  public void destroy()
    {
    joust.unregisterIndividual(this);
    super.destroy();
    }

  @Override
  public void step()
    {
    // While spawning, only the base step runs and all physics is skipped until the counter reaches
    // 0.
    if (spawning > 0)
      {
      spawning--;
      super.step();
      return;
      }

    // Animacja w poziomie _________
    if (gnd)
      {
      // A skid starts when steering against motion that is faster than 2.5 (speed 3 with `dirrer`
      // -1 gives -3), and continues while the bird is not steering with its motion. Braking
      // multiplies the speed by 0.96 and subtracts 0.08; a sign change clamps it to 0.
      if ((dirrer * speed.p[0] < -2.5) || ((dirrer * speed.p[0] <= 0) && texture == skin.skid))
        {
        if (texture != skin.skid)
          Audio.play("skidder", null, 0.75, null, 0.975f + 0.05f * Math.random());
        texture = skin.skid;
        double s = Math.signum(speed.p[0]);
        speed.p[0] = speed.p[0] * 0.96f - s * 0.08f;
        if (Math.signum(speed.p[0]) != s)
          speed.p[0] = 0;
        }
      else if (dirrer == 0)
        {
        if (speed.p[0] != 0)
          {
          texture = skin.walk;
          double s = Math.signum(speed.p[0]);
          speed.p[0] = speed.p[0] - s * 0.06f;
          if (Math.signum(speed.p[0]) != s)
            speed.p[0] = 0;
          }
        }
      else
        {
        // Acceleration of 0.125 tapers off as the speed in the steering direction nears 3.5. At
        // 1.75 the gain is 0.0625, at 3.5 it is 0, and when moving the other way the full 0.125
        // applies.
        speed.p[0] = speed.p[0] + dirrer * 0.125f * (1 - Math.max(0, dirrer * speed.p[0] / 3.5));
        texture = skin.walk;
        }

      if (speed.p[0] == 0)
        texture = skin.stand;

      if (texture == skin.walk)
        {
        // Animation rate follows the speed, and any part above 0.2 is halved: a speed of 1 gives
        // 0.4375, which becomes 0.31875.
        imageSpeed = (float) (Math.abs(speed.p[0]) * walkSpM);
        if (imageSpeed > 0.2)
          imageSpeed = 0.2f + ((imageSpeed - 0.2f) * 0.5f);
        }
      else if (texture == skin.stand)
        imageSpeed = 0.083333333333333333f;
      }
    else
      {
      texture = skin.flap;
      imageSpeed = 0;
      // `flapTimer` is still at its maximum on the first air tick after a flap, so frame 0 shows
      // first; frame 1 then shows for five ticks as the timer counts from 5 down to 1.
      if ((flapTimer > 0) && (flapTimer < MAX_FLAP_TIMER))
        imageIndex = 1;
      else
        imageIndex = 0;
      }

    if (flapTimer > 0)
      flapTimer--;

    // On the ground the bird faces its motion; a flap with steering input overrides this below.
    if (gnd && (speed.p[0] != 0))
      xScale = (float) Math.signum(speed.p[0]);

    // Skrzydła _________
    if (flapper)
      {
      Audio.play(skin.audioPrefix + "Flapper", null, 0.33f, null, 0.975f + 0.05f * Math.random());
      flapTimer = MAX_FLAP_TIMER;

      if (dirrer != 0)
        xScale = (float) Math.signum(dirrer);
      if (texture == skin.flap && imageIndex == 1)
        imageIndex = 0;
      // Upward impulse of half of min(3.5, 3.5+vy). Falling at 1 gives -1.75, and rising at -2
      // gives -0.75, so repeated flaps approach an upward speed of 3.5 and a faster rise is
      // slowed.
      speed.p[1] -= 0.5 * Math.min(3.5, 3.5 + speed.p[1]);
      if (!gnd)
        speed.p[0] = speed.p[0] + (dirrer * 1.25f * (1 - Math.max(0, dirrer * speed.p[0] / 3.5)));
      flapper = false;
      }

    // Ruch _________
    // Przesunięcie:
    V2D tmp = speed;
    // The base step runs with zero speed, so all movement comes from the collision code below; the
    // real speed is restored right after.
    speed = V2D.ZERO;
    super.step();
    speed = tmp;
    int origHsp = (int) Calc.signedCeil(speed.p[0]);
    int origVsp = (int) Calc.signedCeil(speed.p[1]);
    int hsp = origHsp;
    int vsp = origVsp;

    // Poziomo (+WRAP)
    if ((hsp != 0) || (vsp != 0))
      {
      // When the target spot is blocked, the search moves the horizontal step one pixel closer to
      // zero each time. At each step size it tries lifting the bird by 0 to 1+|hsp| pixels so
      // slopes can be climbed. For hsp 3 it tries lifts 0..4 at +3, then 0..3 at +2, and so on.
      // Vertical speed is ignored here and handled later. `crashed` is set only after a shrink,
      // and a purely vertical block skips the loop.
      if (!placeFree(hsp, vsp))
        {
        int shsp = (hsp > 0) ? 1 : -1;
        boolean crashed = false;
        hLoop: while (hsp != 0)
          {
          int maxV = 1 + Math.abs(hsp);
          int tV = 0;
          for (; tV <= maxV; tV++)
            if (placeFree(hsp, -tV))
              {
              pos.p[0] += hsp;
              pos.p[1] -= tV;
              break hLoop;
              }

          hsp -= shsp;
          crashed = true;
          }
        if (crashed)
          {
          // A grounded bird stops dead; an airborne one bounces back at half its horizontal speed.
          if (Math.abs(speed.p[0]) > 1)
            Audio.play(gnd ? "stopper" : "bumper", null, 0.5, null, 0.975 + (0.05 * Math.random()));
          if (gnd)
            speed.p[0] = 0;
          else
            speed.p[0] = -speed.p[0] / 2;
          hCrash();
          }
        }
      else
        {
        pos.add(speed);
        // After free movement on the ground at |hsp| of 2 or less, the bird follows a downward
        // step of 1 or 2 pixels when there is floor within 3 pixels below. This keeps it from
        // going airborne on small drops.
        if (gnd && (Math.abs(hsp) < 2.5) && placeFree(0, 1) && !placeFree(0, 3))
          {
          pos.p[1] += 1;
          if (placeFree(0, 1)) // drugi piksel schodka w dół
            pos.p[1] += 1;
          }
        }
      }
    // Only birds that still have a rider wrap across the side edges; riderless birds can leave the
    // field, which `isOutside` detects.
    if (canWrap())
      pos.p[0] = Calc.cyclic(pos.p[0], joust.width());

    // Czy na gleba?
    boolean newGnd = (origVsp >= 0) && !placeFree(0, 1 + origVsp);
    if (newGnd != gnd)
      {
      gnd = newGnd;
      gndChange();
      }

    // Pion
    if (gnd)
      {
      assert (vsp >= 0);
      // Moves down by the largest free distance from vsp down to 1, so the bird lands flush on the
      // floor.
      for (; vsp != 0; vsp--)
        if (placeFree(0, vsp))
          {
          pos.p[1] += vsp;
          break;
          }
      speed.p[1] = 0;
      }
    else if ((origVsp < 0) && !placeFree(0, origVsp))
      {
      if (speed.p[1] < -1)
        Audio.play("bumper", null, 0.5, null, 1.1 + (0.05 * Math.random()));
      speed.p[1] = -speed.p[1] / 2;
      vCrash();
      }
    else
      speed.p[1] = speed.p[1] + 0.1f;

    // Lawa!
    if (rider && (pos.y() > joust.lava.pos.y()))
      killRider();
    }

  protected boolean canWrap()
    {
    return rider;
    }

  protected void gndChange()
    {}

  protected void vCrash()
    {}

  protected void hCrash()
    {}

  /** Sprawdza, czy miejsce przesunięte o (xoff, yoff) jest wolne. */
  public boolean placeFree(int xoff, int yoff)
    {
    int myX = (int) Math.round(pos.x()) + xoff;
    int myY = (int) Math.round(pos.y()) + yoff;
    if (myY < 0)
      return false;
    return joust.ter.isFree(myX - BBOX.H, myY + BBOX.T, 2 * BBOX.H, BBOX.B - BBOX.T);
    }

  @Override
  public void render()
    {
    // While spawning, the sprite is drawn with colour writes off, so only stencil value 2 is
    // stamped where alpha is above 0.5. The spawn effect below then colours only those pixels.
    if (spawning > 0)
      {
      BogusCore.egl.setStencilTestEnabled(true);
      BogusCore.egl.setStencilOp(7680, 7680, 7681); // KEEP, KEEP, REPLACE
      BogusCore.egl.setStencilFunc(519, 0x02, 0xFF); // ALWAYS
      BogusCore.egl.setAlphaTestEnabled(true);
      BogusCore.egl.setAlphaTestThreshold(0.5f);
      BogusCore.egl.setColorMask(false, false, false, false);
      }

    // Parzyste klatki: ptak, nieparzyste: jeździec.
    BogusCore.egl.setColor(color);
    // Texture frames alternate bird and rider, so `img` picks a pair. For example, with 4 frames
    // there are 2 pairs, and imageIndex 3 maps to pair 1, which is frames 2 and 3.
    int img = ((int) imageIndex) % (texture.length / 2);
    drawTexture(texture, img * 2, pos, orientation, xScale, yScale, angle);
    if (rider)
      drawTexture(texture, img * 2 + 1, pos, orientation, xScale, yScale, angle);
    // Within 16 pixels of either side edge, a second copy is drawn one field width across so the
    // wrap looks seamless.
    if (canWrap() && ((pos.x() < 16) || (pos.x() >= (joust.width() - 16))))
      {
      V2D p2 = pos.clone();
      if (pos.x() < joust.width() / 2)
        p2.p[0] += joust.width();
      else
        p2.p[0] -= joust.width();
      drawTexture(texture, img * 2, p2, orientation, xScale, yScale, angle);
      drawTexture(texture, img * 2 + 1, p2, orientation, xScale, yScale, angle);
      }

    if (spawning != 0)
      {
      BogusCore.egl.setAlphaTestEnabled(false);
      BogusCore.egl.setColorMask(true, true, true, true);
      BogusCore.egl.setStencilFunc(514, 0x02, 0xFF); // EQUAL
      BogusCore.egl.setStencilOp(7680, 7680, 7680); // KEEP, KEEP, KEEP
      BogusCore.egl.disableTexture();
      BogusCore.egl.setColor(spawnColor());
      // Progress from 0 to 1. With spawnTime 60 and 15 ticks left it is 0.75: the bar is 24 pixels
      // tall and the moving line sits 32 pixels above the position.
      float sp = 1f - (float) spawning / spawnTime;
      drawTexture(null, 0, pos.clone().add(0, 16 - 64 * sp), Compass.SOUTH, 32, 1, 0);
      drawTexture(null, 0, pos.clone().add(0, 16), Compass.SOUTH, 32, 32 * sp, 0);
      BogusCore.egl.setStencilTestEnabled(false);
      }
    }

  protected ColorF spawnColor()
    {
    return ColorF.CYAN;
    }

  /** @return <code>true</code> jeśli jest poza polem. */
  protected boolean doEscape()
    {
    dirrer = 0;
    flapper = false;

    // Escape:
    if (pos.x() < joust.width() / 2)
      dirrer = -1;
    else
      dirrer = 1;

    int freq = 60;
    if (pos.y() > joust.height() - 112)
      if ((pos.y() > joust.height() - 72) || (speed.y() > 2.5))
        freq = 2;
      else
        if (speed.y() > 1.5)
          freq = 4;
        else if (speed.y() < 0)
          freq = 16;
        else
          freq = 10;
    else if ((pos.y() > 160) && (pos.y() < 224))
      freq = 10;

    if (freq > 0)
      flapper = ((joust.sixtystage + getID() % 60) % freq) == 0;
    // Slow birds on the 60-tick rhythm get a second flap at phase 10 of each cycle.
    if ((freq == 60) && (Math.abs(speed.x()) < 1))
      flapper |= ((joust.sixtystage + getID() % 60) % freq) == 10;
    return isOutside();
    }

  /**
   * True once the bird is more than 16 pixels past either side edge.
   */
  public boolean isOutside()
    {
    return (pos.x() < -16) || (pos.x() >= (joust.width() + 16));
    }

  protected void killRider()
    {
    // Runs once per bird. It leaves a pixel explosion of the rider texture, mirrored when facing
    // left, and clearing `rider` stops wrapping, lava checks and rider drawing.
    if (rider)
      {
      Audio.play(skin.audioPrefix + "Killer", null, (skin == Skin.NIMBUS) ? 1.0f : 0.75f,
          null, 0.975f + 0.05f * Math.random());
      new Pixplosion(pos.clone(), speed.clone(), this.getDepth() + 1, skin.rider, 0, xScale < 0);
      rider = false;
      }
    }
  };
