package mini.tetris;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.ImmediateModeWrapper;

/**
 * Background of a ring around the screen centre whose radius follows 32 spectrum bands, with a
 * slow spin and a brightness that follows the loudness.
 */
public class Skin3 extends Skin
{
  SpectrumAnalyzer anal;
  float[] levels;
  float[] radius;
  float[] radiusP;
  float loud, loudP;

  public Skin3(Tetris t)
  {
    super(t,"Orbit");
    clearColor = ColorF.BLACK;
  }

  @Override
  public void stepBackground(TetrisGame g)
  {
    // A tick is 1/30 s here, so 30 ticks come to 1,000,000 microseconds.
    long time = (g.getTime() - start) * 1000000l / 30; // microseconds
    loudP = loud;
    loud = (float)anal.analyze(time);
    for(int i = 0;i < levels.length;++i)
    {
      radiusP[i] = radius[i];
      // Higher bands weigh more: of 32 bands, band 0 is scaled by about 0.1 and band 31 by 1.
      float lev = (float)(levels[i] * Math.pow((double)(i+1) / (double)(levels.length), 0.667));
      // Rises at once and sinks by a fifth of the gap per step.
      float goal = 96f + 600f*lev;
      // Silence aims at 96 and a level of 0.5 at 396; sinking from 396, the next step gives 336.
      radius[i] = goal > radius[i] ? goal : radius[i] + (goal-radius[i])/5f;
    }
  }

  @Override
  public void renderBackground(TetrisGame g)
  {
    float ip = g.tetris.getInterp();
    // Blends the previous step's loudness with the current one by the interpolation fraction.
    float l = loud * ip + loudP * (1-ip);
    // One full turn every 1800 clock units.
    double spin = ((g.getClock() % 1800f) / 1800f) * 2 * Math.PI;

    BogusCore.egl.disableTexture();
    BogusCore.egl.setBlendMode(BlendMode.ADD);
    @SuppressWarnings("deprecation") ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
    im.glBegin(false,GL3.GL_TRIANGLE_STRIP,2,false,3,0);
    // Inner and outer vertex per band, closing the ring on the first band again.
    for(int j = 0;j <= levels.length;++j)
    {
      int i = j % levels.length;
      float r = radius[i] * ip + radiusP[i] * (1-ip);
      double a = spin + 2*Math.PI*j/levels.length;
      float c = (float)Math.cos(a), s = (float)Math.sin(a);
      // The inner edge is black at radius 64, which adds nothing under ADD blending, so the colour
      // fades in towards the outside.
      im.glColor3f(0,0,0);
      // (432, 243) is the centre of the 864 by 486 area that Skin4 also fills.
      im.glVertex2f(432f + c*64f, 243f + s*64f);
      im.glColor3f(0.2f + l, 0.1f + l/2, 0.4f + l);
      im.glVertex2f(432f + c*r, 243f + s*r);
    }
    im.glEnd();
    // Back to the blend mode that Tetris.renderWith sets before each render.
    BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
  }

  @Override protected void start2(TetrisScreen g)
  {
    levels = new float[32];
    radius = new float[32];
    java.util.Arrays.fill(radius,96f);
    // Starts equal to radius, so the first interpolated frame does not jump.
    radiusP = radius.clone();
    loud = loudP = 0;
    // The analyzer writes the band levels straight into levels, using a window of 2048 frames.
    anal = new SpectrumAnalyzer(musicClip,2048,levels);
  }

  @Override protected void destroy2()
  {
    levels = null;
    radius = null;
    radiusP = null;
    anal = null;
  }
}
