/*
 * A theme with a white clear color, the alternate palette and multiply-blended effects, drawing a
 * 128-band spectrum ribbon. start2 builds a SpectrumAnalyzer over the music clip that fills
 * levels; each render analyzes the interpolated playback time and draws a triangle strip whose
 * centre line and thickness follow each band.
 */
package mini.tetris;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.ImmediateModeWrapper;

public class Skin1 extends Skin
{
  // Fields
  SpectrumAnalyzer anal;
  float levels[];

  // Constructor
  public Skin1(Tetris t)
  {
    super(t,"Manchild");
    clearColor = ColorF.WHITE;

    colors = ALTERNATE_COLORS;
    
    fxBlendMode = BlendMode.MULTIPLY;
  }

  // Skin 
  @Override
  public void renderBackground(TetrisGame g)
  {
    // Adding the interpolation fraction of a step lets the ribbon move smoothly between steps.
    long time = ((g.getTime() - start) * 1000000l + (long)(g.tetris.getInterp()*1e6)) / (long)30 - 1500l; // microseconds, including the interpolation component
    double err = anal.analyze(time);
    
    BogusCore.egl.disableTexture();
    // The analyzer's returned value darkens the ribbon: alpha is 0.25 plus three times it.
    BogusCore.egl.setColor(ColorF.BLACK.deriveAlpha(0.25f + 3*(float)err));
    
    @SuppressWarnings("deprecation") ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
    im.glBegin(false,GL3.GL_TRIANGLE_STRIP,2,false,0,0);

    for(int i = 0;i < levels.length;++i)
    {
      // Higher bands are boosted by ((i+1)/128)^0.667, so band 127 keeps full weight and band 0
      // about 4%.
      float amp = (float)(levels[i] * 400f * Math.pow((double)(i+1) / (double)(levels.length), 0.667));
      // Each band adds two vertices across the 864-unit width, 16*(0.5+amp/100) above and below
      // the line at 390-amp.
      im.glVertex2f(i*864f/(levels.length-1),390f - 16*(0.5f+amp/100.f) - amp);
      im.glVertex2f(i*864f/(levels.length-1),390f + 16*(0.5f+amp/100.f) - amp);
    }
    
    im.glEnd();
  }

  @Override public void start2(TetrisScreen g)
  {
    levels = new float[128];
    anal = new SpectrumAnalyzer(musicClip,3000,levels);
  }

  @Override protected void destroy2()
  {
    levels = null;
    anal = null;
  }
}
