package mini.tetris;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.ImmediateModeWrapper;

/**
 * Background of 16 horizontal stripes, one per spectrum band from the bottom up, each glowing with
 * its band level and scrolling sideways.
 */
public class Skin4 extends Skin
{
  SpectrumAnalyzer anal;
  float[] levels;
  float[] glow;

  public Skin4(Tetris t)
  {
    super(t,"Stripes");
    clearColor = ColorF.DKGRAY;
    colors = ALTERNATE_COLORS;
  }

  @Override
  public void stepBackground(TetrisGame g)
  {
    long time = (g.getTime() - start) * 1000000l / 30; // microseconds
    anal.analyze(time);
    for(int i = 0;i < levels.length;++i)
    {
      // The factor 8 comes on top of Skin3's weighting: band 0 of 16 gets about 8 × 0.157 ≈ 1.26,
      // so strong bands are clamped to 1 below.
      float lev = (float)(levels[i] * 8 * Math.pow((double)(i+1) / (double)(levels.length), 0.667));
      // Jumps up with the band and decays by 8% per step.
      glow[i] = Math.min(1, Math.max(lev, glow[i] * 0.92f));
    }
  }

  @Override
  public void renderBackground(TetrisGame g)
  {
    BogusCore.egl.disableTexture();
    BogusCore.egl.setBlendMode(BlendMode.ADD);
    @SuppressWarnings("deprecation") ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
    // The 486-unit height is shared evenly, about 30.4 units per stripe with 16 bands.
    float h = 486f / levels.length;
    // A slow sideways drift of the bright end, one screen width every 40 seconds.
    float shift = (g.getClock() % 1200f) / 1200f * 864f;
    for(int i = 0;i < levels.length;++i)
    {
      // Band 0 is the lowest stripe; 2 units are left as a gap under each stripe.
      float y0 = 486f - (i+1)*h, y1 = y0 + h - 2;
      float gl = glow[i];
      // Three columns per stripe, dim at both edges and brightest at shift.
      im.glBegin(false,GL3.GL_TRIANGLE_STRIP,2,false,3,0);
      im.glColor3f(gl*0.1f,gl*0.3f,gl*0.5f);
      im.glVertex2f(0,y0);
      im.glVertex2f(0,y1);
      im.glColor3f(gl*0.5f,gl*0.8f,gl);
      im.glVertex2f(shift,y0);
      im.glVertex2f(shift,y1);
      im.glColor3f(gl*0.1f,gl*0.3f,gl*0.5f);
      im.glVertex2f(864f,y0);
      im.glVertex2f(864f,y1);
      im.glEnd();
    }
    BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
  }

  @Override protected void start2(TetrisScreen g)
  {
    levels = new float[16];
    glow = new float[16];
    // A window of 3000 frames here, against 2048 in Skin3.
    anal = new SpectrumAnalyzer(musicClip,3000,levels);
  }

  @Override protected void destroy2()
  {
    levels = null;
    glow = null;
    anal = null;
  }
}
