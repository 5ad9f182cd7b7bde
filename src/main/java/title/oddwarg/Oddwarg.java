/*
 * Plays a short timed sequence. Four rows of shuffled textures scroll in alternating directions at
 * a speed that starts near 3500 pixels per step and eases toward 3, while a looping noise sound's
 * playback speed follows that scroll speed. Glyph frames of oddwarg_courier then appear on a
 * millisecond schedule with a blurred glow, followed by rotating snake, poof and smoke sprites.
 * The constructor loads the row textures asynchronously, and init needs that list to exist. step
 * drives all timing from a step counter and, after a 40-step fade, advances the concatenated
 * sequence or throws ReturnToMapException; render reads the same fields and uses the interpolation
 * factor to smooth motion.
 */
package title.oddwarg;

import static com.jogamp.opengl.GL3.*;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.core.flow.ReturnToMapException;
import bogus.minigame.ConcatenatedMinigame;
import bogus.minigame.MinigameBase;
import bogus.minigame.PauseManager;
import bogus.settings.Settings;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import java.awt.Point;
import java.util.ArrayList;

import owg.util.Calc;
import owg.util.ComponentDimensionSupplier;
import owg.util.editor2d.Camera2D;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLRenderable;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Oddwarg implements MinigameBase {

  private static final double NOISE_VOL = 0.5;

  /**
   * Virtual resolution: the orthographic projection in render maps 1920x1080 units onto the
   * viewport.
   */
  private final int winWidth = 1920, winHeight = 1080;
  private final double MIN_ROW_SP = 3;
  private final int rows = 4;
  private final float spamAspect = 16 / 9f;
  /**
   * Seconds after the keyboard sound starts at which each successive glyph appears; render
   * compares them with elapsed milliseconds.
   */
  private final double[] keyTimings = {0.0185, 0.2199, 0.3407, 0.5928, 0.6447, 0.763, 0.8345, 1.0333, 1.1258, 1.315};
  private Tex oddwarg_courier, oddwarg_courier_blur;
  private ArrayList<Tex> spamList;
  /**
   * Per-row texture lists filled round-robin from spamList; with 10 textures, rows 0 and 1 get 3
   * each and rows 2 and 3 get 2 each.
   */
  private ArrayList<Tex>[] spam;
  /**
   * Horizontal pixel offset of each row, kept in [-ttw, 0) by step.
   */
  private double[] rowOff;
  private double rowSp;

  private long timer = 0;
  /**
   * Both stay null until their events at steps 20 and 65; render checks for null before drawing
   * the text or the sprites.
   */
  private Long keyStartTime = null;
  private Float poofAngle = null;
  /**
   * A fadeout of -1 means the fade has not started; once started it runs from 0 to 1.
   */
  private float snakeAngle = 0.0f, poofProg = 0, poofAngleSp = 0, fadeout = -1;

  public Oddwarg() {
    TextureLib.loadDirAsync(Global.contentRelative("spam"), l -> spamList = l, Settings.settings.forcePOTS);
  }

  @Override
  public void init() {

    oddwarg_courier = TextureLib.tex("oddwarg_courier");

    // A Fisher–Yates shuffle, so row contents and tile order differ on each run.
    for (int i = spamList.size() - 1; i >= 0; i--) {
      int j = (int) (Math.random() * (i + 1));
      Tex tmp = spamList.get(i);
      spamList.set(i, spamList.get(j));
      spamList.set(j, tmp);
    }

    Global.addContentSprites(spamList);

    spam = new ArrayList[rows];
    for (int i = 0; i < rows; i++)
      spam[i] = new ArrayList<Tex>();
    int rowIndex = 0;
    for (Tex t : spamList) {
      t.setFiltering(BogusCore.egl, true, true);
      spam[rowIndex].add(t);
      rowIndex = (rowIndex + 1) % rows;
    }
    rowOff = new double[rows];
    // The initial scroll speed lies between 3450 and 3550 pixels per step.
    rowSp = 3450 + Math.random() * 100.0;
    Audio.loop("noise", null, NOISE_VOL, null, freq());

    // Generate the blur texture
    int spamN = oddwarg_courier.length, spamW = oddwarg_courier.width, spamH = oddwarg_courier.height;
    byte[] tmp = new byte[spamW * spamH];
    byte[][] blurData = new byte[spamN][];
    // Each source frame is downsampled to half size and placed with a quarter-size margin on each
    // side, so the blur can spread without reaching the texture edge.
    int dbx = spamW / 4, dby = spamH / 4;
    for (int i = 0; i < spamN; i++) {
      blurData[i] = new byte[spamW * spamH];

      for (int ry = 0; ry < spamH / 2; ry++) {
        // The source is read at 4 bytes per pixel. sind starts at row 2*ry and steps 8 bytes (two
        // pixels) per output pixel, copying only the first byte; for example, ry 1 with width 64
        // starts at byte 512.
        int sind = 4 * (2 * ry * spamW);
        int dind = (dby + ry) * spamW + dbx;
        for (int rx = 0; rx < spamW / 2; rx++) {
          blurData[i][dind] = oddwarg_courier.data[i][sind];
          sind += 8;
          dind++;
        }
      }

      // blur writes its output transposed, so each pair of calls does a horizontal pass and then a
      // vertical pass and returns to the original layout. Six repeated box blurs give a smoother
      // falloff.
      for (int j = 0; j < 6; j++) {
        blur(blurData[i], tmp, 0, 1, 1, spamW, spamH, spamW / 24);
        blur(tmp, blurData[i], 0, 1, 1, spamH, spamW, spamH / 24);
      }

    }

    oddwarg_courier_blur =
        new Tex("oddwarg_courier_blur", blurData, new Point(), spamW, spamH, oddwarg_courier.xMult, oddwarg_courier.yMult, GL_R8,
            GL_RED, GL_UNSIGNED_BYTE, false, true, true, false);
    for (int i = 0; i < spamN; i++) {
      BogusCore.egl.enableTexture2D(oddwarg_courier_blur, i);
      // The texture has a single red channel; the swizzle feeds red into all four channels, so it
      // samples as gray with matching alpha.
      int[] swizzleMask = {GL_RED, GL_RED, GL_RED, GL_RED};
      GL gl = BogusCore.egl.getGL();
      gl.glTexParameteriv(GL_TEXTURE_2D, GL_TEXTURE_SWIZZLE_RGBA, swizzleMask, 0);
      BogusCore.egl.disableTexture();
    }
  }

  @Override
  public CoreParams getCoreParams() {
    return new CoreParams(60, 30);
  }

  @Override
  public void step() {
    timer++;

    if (timer == 20) {
      Audio.play("keyboardMash", null, 1, null, 1);
      keyStartTime = System.currentTimeMillis();
    }

    if (timer == 65) {
      Audio.play("fluff", null, 1, null, 0.95 + Math.random() * 0.10);
      poofAngle = -1400f;
    }

    if (poofAngle != null) {
      poofAngle += poofAngleSp;
      // A damped spring pulls poofAngle toward 0. The new velocity is a weighted mix of the old
      // velocity (weight 2.5) and a restoring term of -0.18 times the angle; from -1400, the first
      // step gives a velocity of 72.
      poofAngleSp = (poofAngleSp * 2.5f + -poofAngle * 0.180f) / 3.5f;
      // Grows by 1/24 per step and reaches 1 after 24 steps; render clamps it to 1.
      poofProg += 0.041666668f;
      snakeAngle += 9;
    }

    byte dir = 1;
    for (int i = 0; i < rows; i++) {
      rowOff[i] += dir * rowSp;
      // ttw is the pixel length of one full cycle of the row's tiles, since each tile is 480 wide
      // in render. The loops keep rowOff in [-ttw, 0) whichever way the row moves.
      double ttw = spam[i].size() * winWidth / rows;
      if (dir > 0)
        while (rowOff[i] >= 0)
          rowOff[i] -= ttw;
      else
        while (rowOff[i] < -ttw)
          rowOff[i] += ttw;
      dir *= -1;
    }
    // Eases the speed toward MIN_ROW_SP: the excess over 3 shrinks by 17/18 each step, so 3453
    // becomes about 3261.3.
    rowSp = (rowSp * 17.0 + MIN_ROW_SP) / 18.0;
    Audio.speed("noise", null, freq());

    // The fade starts at step 190 and gains 0.025 per step, so the noise reaches zero volume and
    // the sequence ends 40 steps later.
    if (timer == 190 && fadeout == -1)
      fadeout = 0;

    if (fadeout != -1) {
      Audio.position("noise", null, NOISE_VOL * (1 - fadeout));
      fadeout += 0.025f;
      if (fadeout >= 1) {
        fadeout = 1;
        Audio.stop("noise");
        ConcatenatedMinigame c = ConcatenatedMinigame.instance();
        // Outside a concatenated sequence, the exit happens by throwing ReturnToMapException out
        // of step.
        if (c == null)
          throw new ReturnToMapException();
        else
          c.advance();
      }
    }
  }

  private double freq() {
    // Returns the cube root of 1/(1+(rowSp-3)/400): 1 at minimum speed and about 0.47 at rowSp
    // 3453, so the noise plays slower while the rows move fast.
    return Math.pow(1.0 / (1 + (rowSp - 3) / 400.0), 1 / 3.0);
  }

  @Override
  public void render() {

    BogusCore.egl.clearScreen(ColorF.BLACK);
    Camera2D.establishScissorAndViewportFromAspectRatios(new ComponentDimensionSupplier(BogusCore.panel), 16 / 9.0);

    BogusCore.egl.projectionMatrix().identity();
    BogusCore.egl.projectionMatrix().ortho(0, winWidth, winHeight, 0, -1, 1);

    MatrixStack mv = BogusCore.egl.modelviewMatrix();
    mv.identity();
    MatrixStack tx = BogusCore.egl.textureMatrix();
    tx.identity();

    ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
    // Trails are invisible below speed 16 and fully opaque from speed 116.
    float trailAlpha = (float) Calc.limit((rowSp - 16) / 100.0, 0.0, 1.0);
    // Each trail quad spans one tile width beside the tile, in tile space. It samples a single
    // texture column near the tile's edge and fades from trailAlpha to zero, smearing that edge
    // behind a moving tile.
    GLRenderable lTrail = im.glBegin(true, GL_TRIANGLE_STRIP, 2, false, 4, 2);
    float tx0 = 1 / 320.0f;
    im.glColor4f(trailAlpha, trailAlpha, trailAlpha, trailAlpha);
    im.glTexCoord2f(tx0, 0);
    im.glVertex2f(0, 0);
    im.glTexCoord2f(tx0, 1);
    im.glVertex2f(0, 1);
    im.glColor4f(0, 0, 0, 0);
    im.glTexCoord2f(tx0, 0);
    im.glVertex2f(-1, 0);
    im.glTexCoord2f(tx0, 1);
    im.glVertex2f(-1, 1);
    im.glEnd();
    GLRenderable rTrail = im.glBegin(true, GL_TRIANGLE_STRIP, 2, false, 4, 2);
    float tx1 = 319 / 320.0f;
    im.glColor4f(trailAlpha, trailAlpha, trailAlpha, trailAlpha);
    im.glTexCoord2f(tx1, 0);
    im.glVertex2f(1, 0);
    im.glTexCoord2f(tx1, 1);
    im.glVertex2f(1, 1);
    im.glColor4f(0, 0, 0, 0);
    im.glTexCoord2f(tx1, 0);
    im.glVertex2f(2, 0);
    im.glTexCoord2f(tx1, 1);
    im.glVertex2f(2, 1);
    im.glEnd();

    BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
    ColorF baseBrightness = new ColorF(0x606060, false);
    BogusCore.egl.setColor(baseBrightness);
    // Tiles are 1080/4 = 270 pixels high and 16/9 of that, 480, wide.
    float sh = winHeight / rows, sw = spamAspect * sh;
    // The texture coordinate multipliers come from the first texture of row 0 and are applied to
    // every tile.
    float stxm = spam[0].get(0).xMult, stym = spam[0].get(0).yMult;
    tx.scalef(stxm, stym, 0);
    byte dir = 1;
    for (int i = 0; i < rows; i++) {
      int j = 0;
      // getInterp blends toward the next step's offset, so scrolling stays smooth between steps.
      double x0 = rowOff[i] + dir * rowSp * BogusCore.getInterp();
      // Skips tiles lying beyond the starting edge and counts them in j, so the texture sequence
      // stays tied to rowOff. Rightward rows start drawing at the left edge, leftward rows at the
      // right edge.
      while (x0 <= (dir == 1 ? -sw : winWidth - sw)) {
        x0 += sw;
        j++;
      }
      mv.push();
      mv.translatef((float) x0, i * sh, 0);
      mv.scalef(sw, sh, 1);
      // 2 + 1920/480 = 6 tiles cover the screen width plus the partial tiles at each end.
      for (int k = 0; k < 2 + winWidth / sw; k++) {
        BogusCore.egl.enableTexture2D(spam[i].get(Calc.cyclic(j, spam[i].size())), 0);
        BogusCore.egl.nwSquare.render();
        if (dir == 1)
          lTrail.render();
        else
          rTrail.render();
        mv.translatef(dir, 0, 0);
        j += dir;
      }
      dir *= -1;
      mv.pop();
    }
    tx.identity();
    lTrail.dispose(BogusCore.egl);
    rTrail.dispose(BogusCore.egl);
    BogusCore.egl.disableTexture();

    BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
    BogusCore.egl.setColor(ColorF.WHITE);
    // Draws a full-width gradient: transparent at the top and bottom, and the 0xC0000000 color
    // between y 360 and 720, which darkens the band where the glyphs sit.
    im.glBegin(false, GL_TRIANGLE_STRIP, 2, false, 4, 0);
    im.glColor(ColorF.ZERO);
    im.glVertex2f(0, 0);
    im.glVertex2f(winWidth, 0);
    im.glColor(new ColorF(0xC0000000, true));
    im.glVertex2f(0, 360);
    im.glVertex2f(winWidth, 360);
    im.glVertex2f(0, 720);
    im.glVertex2f(winWidth, 720);
    im.glColor(ColorF.ZERO);
    im.glVertex2f(0, winHeight);
    im.glVertex2f(winWidth, winHeight);
    im.glEnd();

    // textProg counts the schedule entries already passed. For example, 400 ms after the keyboard
    // sound, three entries (18.5, 219.9 and 340.7 ms) have passed, so three glyphs are drawn.
    int textProg = 0;
    if (keyStartTime != null) {
      long dt = System.currentTimeMillis() - keyStartTime;
      for (int i = 0; i < keyTimings.length; i++) {
        if (keyTimings[i] * 1000 > dt)
          break;
        textProg++;
      }
    }

    tx.scalef(oddwarg_courier.xMult, oddwarg_courier.yMult, 1);
    int tn = oddwarg_courier.length;
    float tw = oddwarg_courier.width, th = oddwarg_courier.height;
    mv.identity();
    // Glyph quads are scaled to half the glyph's pixel size, and the loop moves 2 units per glyph,
    // one glyph width. The x translation places the row of tn glyphs around the screen center.
    mv.translatef((winWidth - tw * (tn - 1.5f)) / 2.0f, winHeight / 2f, 0);
    mv.scalef(tw / 2.0f, th / 2.0f, 0);
    // Computes a flicker factor. timer & 4 switches the modulus between 1 and 2 every four steps,
    // so for timers 4–7 f alternates between two values, and otherwise it stays at -getInterp()/2.
    // f then darkens both layers.
    float f = (timer % (1 + ((timer & 0x4) >>> 2)) - BogusCore.getInterp()) / 2.0f;
    for (int i = 0; i < textProg; i++) {
      BogusCore.egl.setColor(new ColorF.ColorFMutable(0x62808F, false).mix(ColorF.BLACK, (1 - f) * 0.5f));
      BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
      BogusCore.egl.enableTexture2D(oddwarg_courier, i);
      BogusCore.egl.unitSquare.render();
      BogusCore.egl.setColor(new ColorF.ColorFMutable(0xD9ECF6, false).mix(ColorF.BLACK, (1 - f) * 0.25f));
      BogusCore.egl.setBlendMode(BlendMode.ADD_PRE);
      BogusCore.egl.enableTexture2D(oddwarg_courier_blur, i);
      mv.push();
      // Scales the quad by 2, so the half-size glyph stored in the blur texture is drawn at the
      // sharp glyph's size.
      mv.scalef(2, 2, 1);
      BogusCore.egl.unitSquare.render();
      mv.pop();
      mv.translatef(2, 0, 0);
    }

    mv.identity();
    tx.identity();

    if (poofAngle != null) {
      BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
      mv.translatef(1720, 900, 0);
      // Seventh-root easing makes the sprites grow quickly: after the first step (poofProg 1/24)
      // the scale is already about 0.64 of the full 256 pixels.
      float cpp = (float) Math.pow(Math.min(poofProg, 1), 1 / 7.0);
      mv.scalef(256 * cpp, 256 * cpp, 0);
      mv.push();
      mv.rotatef(snakeAngle * 0.017453292f, 0, 0, 1);
      BogusCore.egl.setColor(ColorF.WHITE);
      BogusCore.egl.enableTexture2D(TextureLib.tex("oddwarg_snake"), 0);
      BogusCore.egl.unitSquare.render();
      mv.pop();

      mv.push();
      // Uses the spring angle extrapolated by its velocity times interp, converted from degrees to
      // radians.
      mv.rotatef((poofAngle + poofAngleSp * BogusCore.getInterp()) * 0.017453292f, 0, 0, -1);
      BogusCore.egl.setColor(ColorF.WHITE);
      BogusCore.egl.enableTexture2D(TextureLib.tex("oddwarg_poof"), timer % 176 >= 2 && timer % 170 >= 2 ? 0 : 1);
      BogusCore.egl.unitSquare.render();
      mv.pop();
      if (poofProg < 1) {
        // The smoke expands up to 2.5x and fades out as poofProg goes from 0 to 1, and it is no
        // longer drawn once poofProg reaches 1.
        float s = (float) (1 + 1.5 * Math.pow(poofProg, 1 / 2.0));
        mv.scalef(s, s, 0);
        BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha((1 - poofProg)));
        BogusCore.egl.enableTexture2D(TextureLib.tex("oddwarg_smoke"), 0);
        BogusCore.egl.unitSquare.render();
      }

      mv.identity();

    }

    // Covers the screen with a quad whose alpha follows fadeout from 0 to 1 over the 40 fade
    // steps, then switches to ADD_PRE and white.
    if (fadeout > 0) {
      BogusCore.egl.disableTexture();
      BogusCore.egl.setBlendMode(BlendMode.REVERSE_MULTIPLY);
      BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(fadeout));
      mv.scalef(winWidth, winHeight, 0);
      BogusCore.egl.nwSquare.render();
      mv.identity();
      BogusCore.egl.setBlendMode(BlendMode.ADD_PRE);
      BogusCore.egl.setColor(ColorF.WHITE);
    }

  }

  @Override
  public void completed() {

  }

  @Override
  public void dispose(boolean isGLThread) {
    // Only the blur texture built in init is destroyed, and only when this runs on the GL thread.
    if (isGLThread) {
      oddwarg_courier_blur.destroy(BogusCore.egl);
    }
  }

  @Override
  public PauseManager getPauseManager() {
    return null;
  }

  /**
   * Box-blurs along rows. For each of height rows, it keeps a running sum over a window of
   * 2*radius+1 pixels, with positions clamped to the row so edge pixels repeat. Output is written
   * transposed (pixel x of row y goes to x*height+y), so a second call with width and height
   * swapped blurs the other axis and restores the layout. bytes selects 1 or 4 channels, and
   * radius is first clamped below both dimensions.
   */
  public static void blur(byte[] src, byte[] dest, int offset, int bytes, int stride, int width, int height, int radius) {
    if (radius >= width)
      radius = width - 1;
    if (radius >= height)
      radius = height - 1;
    int widthMinus1 = width - 1;
    int tableSize = 2 * radius + 1;
    // A lookup table replaces the division: a sum s maps to s/tableSize, and sums never exceed
    // 255*tableSize. For example, radius 2 gives tableSize 5, and a sum of 637 maps to 127.
    byte divide[] = new byte[256 * tableSize];
    for (int i = 0; i < 256 * tableSize; i++)
      divide[i] = (byte) (i / tableSize);
    int inIndex = 0;
    for (int y = 0; y < height; y++) {
      int outIndex = y;
      int ta = 0, tb = 0, tg = 0, tr = 0;
      // Fills the window for x = 0; positions left of the row are clamped to pixel 0.
      for (int i = -radius; i <= radius; i++) {
        int arrayIndex = offset + stride * (inIndex + Calc.limit(i, 0, widthMinus1));
        tr += src[arrayIndex] & 0xff;
        if (bytes == 4) {
          tg += src[arrayIndex + 1] & 0xff;
          tb += src[arrayIndex + 2] & 0xff;
          ta += src[arrayIndex + 3] & 0xff;
        }
      }
      for (int x = 0; x < width; x++) {
        int arrayIndex = offset + outIndex * stride;
        dest[arrayIndex] = divide[tr];
        if (bytes == 4) {
          dest[arrayIndex + 1] = divide[tg];
          dest[arrayIndex + 2] = divide[tb];
          dest[arrayIndex + 3] = divide[ta];
        }

        // Slides the window by adding the pixel entering at x+radius+1 and removing the one
        // leaving at x-radius, both clamped to the row.
        int i1 = x + radius + 1;
        if (i1 > widthMinus1)
          i1 = widthMinus1;
        int i2 = x - radius;
        if (i2 < 0)
          i2 = 0;
        int arrayIndex1 = offset + stride * (inIndex + i1);
        int arrayIndex2 = offset + stride * (inIndex + i2);
        int sr1 = src[arrayIndex1] & 0xff;
        int sr2 = src[arrayIndex2] & 0xff;
        tr += sr1 - sr2;
        if (bytes == 4) {
          int sg1 = src[arrayIndex1 + 1] & 0xff;
          int sg2 = src[arrayIndex2 + 1] & 0xff;
          tg += sg1 - sg2;
          int sb1 = src[arrayIndex1 + 2] & 0xff;
          int sb2 = src[arrayIndex2 + 2] & 0xff;
          tb += sb1 - sb2;
          int sa1 = src[arrayIndex1 + 3] & 0xff;
          int sa2 = src[arrayIndex2 + 3] & 0xff;
          ta += sa1 - sa2;
        }
        outIndex += height;
      }
      inIndex += width;
    }
  }


}
