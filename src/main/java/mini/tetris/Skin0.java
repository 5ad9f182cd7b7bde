/*
 * A theme whose background reacts to the loudness of its stereo track. Each step, stepBackground
 * reads a window of raw 16-bit stereo samples near the playback time, computes each channel's
 * energy, keeps slow running averages and spawns a Bubble at x 0 or 864 when a channel rises above
 * its average. renderBackground draws the game's framebuffer texture faintly, then multiplies a
 * horizontal gradient whose edge brightness follows the averages. start2 must run before stepping,
 * since it fetches the sample data and frame rate.
 */
package mini.tetris;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import owg.util.Calc;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.ImmediateModeWrapper;

public class Skin0 extends Skin
{
  // Music Fields
  private byte[] adata;
  private int freq;
  private double laverager = 6,raverager = 6;

  public Skin0(Tetris t)
  {
    super(t,"Familiarity_Missing");
  }

  @Override public void stepBackground(TetrisGame g)
  {
    // Steps since the music start become microseconds at 30 steps per second, moved 1500 µs
    // earlier; 60 steps gives 2000000-1500 = 1998500.
    long time = (g.getTime() - start) * 1000000l / (long)30 - 1500l; // microseconds
    // Byte offset is microseconds times frame rate over 1e6, times 4; at 44100 Hz, 1998500 µs
    // gives 88133 frames and offset 352532.
    int apos = (int)(time*freq/1000000l*4l); // Out of bounds at the beginning or end of a song, read as silence
    
    // 4 bytes per frame: two channels of 16-bit samples
    double laccu = 0,raccu = 0,labs = 0,rabs = 0;
    
    // Sums 1501 frames, about 34 ms at 44100 Hz.
    for(int i = 0;i <= 1500;++i)
    {
      float lamp,ramp;
      // The -3 keeps apos+3, the right channel's second byte, inside the array.
      if(apos < 0 || apos >= (adata.length-3))
      {
        lamp = 0;
        ramp = 0;
      }
      else
      {
        // joinShort takes the second byte first; dividing by 32768 scales the 16-bit value to the
        // range -1 to 1.
        lamp = (float)SpectrumAnalyzer.joinShort(adata[apos+1],adata[apos]) / 32768f;
        ramp = (float)SpectrumAnalyzer.joinShort(adata[apos+3],adata[apos+2]) / 32768f;
      }
      
      // labs and rabs sum the raw sample values; test uses them to place the bubble's height.
      labs += (lamp);
      rabs += (ramp);
      laccu += Math.pow(lamp,2);
      raccu += Math.pow(ramp,2);
      
      apos += 4;
    }
    
    // Square root of the summed squares, so the energy grows with both loudness and window length.
    laccu = Math.sqrt(laccu);
    raccu = Math.sqrt(raccu);
    
    // The left average weighs each new value 1/30 and the right 1/15, so the right side reacts
    // faster.
    laverager = (laverager*29+laccu)/30;
    raverager = (raverager*14+raccu)/15;
    
    laverager = test(laccu, laverager,1,2,labs,0,(byte)1);
    raverager = test(raccu, raverager,2,1,rabs,864,(byte)-1);
  }
  
  /**
   * When accu exceeds averager by more than thres, spawns a Bubble and returns accu-thres as the
   * new average; otherwise returns averager unchanged. With averager 6, thres 1 and accu 9, the
   * bubble size is 3*mult and the new average 8. The bubble's x moves from xbase in xdir by the
   * excess times mult times 16, and its y falls as abs grows, clamped to 0..486.
   */
  private double test(double accu,double averager,double thres,double mult,double abs,int xbase,byte xdir)
  {
    if(accu > averager+thres)
    {
      // bb grows as averager drops below 10 and gg as it rises above 10, each capped at 0.5,
      // shifting the color toward blue or toward green.
      float bb = (float)Calc.limit((10-averager)/20,0d,0.5d),gg = (float)Calc.limit((averager-10)/20,0d,0.5d);
      ColorF c = new ColorF(0.25f,0.125f + gg + bb/2,0.125f + bb + gg/2,1);
      double x = xbase + xdir * (accu - averager - thres) * mult * 16;
      new Bubble(
        new V2D(x,Calc.limit(386.1f+27f-abs*2f,0d,486.0)),
        c,
        (accu-averager)*mult,
        Math.min(.5,(accu-averager)*mult/32) 
      );
      return accu-thres;
    }
    return averager;
  }
  
  /**
   * Caches the raw sample bytes and frame rate; the asserts hold the 16-bit stereo layout that
   * stepBackground's 4-byte stride reads.
   */
  @Override protected void start2(TetrisScreen g)
  {
    adata = musicClip.getData();
    assert(musicClip.getBitsPerSample() == 16);
    assert(musicClip.getChannels() == 2);
    freq = musicClip.getFrameRate();
  }

  @Override
  public void renderBackground(TetrisGame g)
  {
    BogusCore.egl.enableTexture2D(g.fbo.getRenderTexture(),g.fbo.getTextureWidth(),g.fbo.getTextureHeight());
    BogusCore.egl.textureMatrix().push();
    BogusCore.egl.setColor(1,1,1,0.1f);
    // Scales texture coordinates so only the g.width by g.height part of the larger framebuffer
    // texture is sampled.
    BogusCore.egl.textureMatrix().scalef((float)g.width/(float)g.fbo.getTextureWidth(),(float)g.height/(float)g.fbo.getTextureHeight(),1);
    int rw = 729;
    // A 729-wide quad centred in 864, spanning x 67 to 796.
    BogusCore.egl.nwSquare.render(new V2D((864-rw)/2,0),rw,486.0,1);
    BogusCore.egl.textureMatrix().pop();
    BogusCore.egl.disableTexture();
    
    // Extra brightness of 0.25 that fades out by a countup of 7.5; a countup of 3 gives 0.15.
    float i = Math.max(0,.25f - g.getCountup()/30f);
    
    // MULTIPLY darkens the scene by the gradient: the edges follow the averages over 10, and the
    // centre is near white.
    BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
    @SuppressWarnings("deprecation") ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
    im.glBegin(false,GL3.GL_TRIANGLE_STRIP,2,false,3,0);
    {
      float l = (float)(laverager / 10);
      im.glColor3f(0.125f+i+l,0.125f+i+l,0.125f+i+l);
      im.glVertex2f(0,0);
      im.glVertex2f(0,486f);
      
      // The centre's blue channel rises with getDropF, by 0.5 when getLastDestroyed is positive
      // and by 0.05 otherwise.
      im.glColor3f(0.95f,.95f,0.5f + (g.getLastDestroyed() > 0 ? 0.5f : 0.05f) * g.getDropF());
      im.glVertex2f(432f,0);
      im.glVertex2f(432f,486f);
      
      float r = (float)(raverager / 10);
      im.glColor3f(0.125f+i+r,0.125f+i+r,0.125f+i+r);
      im.glVertex2f(864f,0);
      im.glVertex2f(864f,486f);
    }
    im.glEnd();
    BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
  }
  
  @Override protected void destroy2()
  {
    // Drops the sample buffer so it can be collected.
    adata = null;
  }
}
