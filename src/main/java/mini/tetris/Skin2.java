/*
 * A theme with a scrolling textured background and a 16-bar spectrum display, each bar topped by a
 * falling block. start2 builds the analyzer and a model of two quads per bar; stepBackground
 * updates bar tops and block positions once per step, keeping the previous tops. renderBackground
 * interpolates between those states, writes the y coordinates straight into the model's vertex
 * data and draws it with INVERT blending. The vertex order laid out in start2 and the offsets
 * walked in renderBackground must match.
 */
package mini.tetris;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;

import java.util.Arrays;

import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class Skin2 extends Skin
{
  // Fields
  SpectrumAnalyzer anal;
  float[] levels;
  float[] levelY;
  /**
   * Bar tops from the previous step, used for interpolation.
   */
  float[] levelYP;
  float[] blockY;
  /**
   * Per-step speed of each block; positive moves down.
   */
  float[] blockSp;
  
  HPRF model;

  // Constructor
  public Skin2(Tetris t)
  {
    super(t,"Hipster");
    clearColor = ColorF.LTGRAY;
  }

  // Skin 
  @Override
  public void stepBackground(TetrisGame g)
  {
    // Reads the analysis 1500 µs ahead of the music position.
    long time = (g.getTime() - start) * 1000000l / 30 + 1500l; // microseconds
    anal.analyze(time);
    for(int i = 0;i < levels.length;++i)
    {
      // Weights higher bands by ((i+1)/16)^0.667, so band 15 keeps full weight.
      float lev = (float)(levels[i] * Math.pow((double)(i+1) / (double)(levels.length), 0.667));

      // Bar top is 486 minus 800 per unit level, so level 0.1 puts it at 406; a smaller y is
      // higher.
      float y0 = 486f - 800f*lev;
      levelYP[i] = levelY[i];
      levelY[i] = y0;
      // A bar above its block pushes the block to the bar top, and the speed records the jump
      // damped by 4+|jump|/16; a 32-unit jump gives -32/6, about -5.3.
      if(y0 < blockY[i])
      {
        blockSp[i] = y0-blockY[i];
        blockSp[i] /= 4.f + Math.abs(blockSp[i]/16.f);
        blockY[i] = y0;
      }
      else
      {
        // Let the block fall back down
        blockSp[i] += 1;
        // Gravity adds 1 per step; clamping at 486 trims the speed to the distance moved, so a
        // resting block has speed 0.
        float ny = Math.min(486f,blockY[i]+blockSp[i]);
        blockSp[i] = ny - blockY[i];
        blockY[i] = ny;
      }
    }
  }

  @Override
  public void renderBackground(TetrisGame g)
  {
    Tex bg = TextureLib.tex("tealYellowV");
    BogusCore.egl.enableTexture2D(bg,0);
    // The tint fades from BOGUSBLUE to white as getNewCounter reaches 30.
    BogusCore.egl.setColor(ColorF.BOGUSBLUE.getMutableCopy().mix(ColorF.WHITE,Math.min(1,g.getNewCounter()/30.f)));
    BogusCore.egl.modelviewMatrix().push();
    BogusCore.egl.modelviewMatrix().scalef(864f,486f,1);
    BogusCore.egl.textureMatrix().push();
    BogusCore.egl.textureMatrix().scalef(864/bg.width,bg.yMult,1);
    // Scrolls the texture horizontally, one full cycle every 1200 clock units.
    BogusCore.egl.textureMatrix().translatef(((float)g.getClock()%1200f)/1200f,0,0);
    BogusCore.egl.nwSquare.render();
    BogusCore.egl.textureMatrix().pop();
    BogusCore.egl.modelviewMatrix().pop();

    // Move the bar tops and the blocks in the vertex data
    float[] v = model.getVData();
    int off = model.getVertexPointer();
    float ip = g.tetris.getInterp();
    // Each bar has 8 vertices: the two bar bottoms are skipped, the two bar tops get the
    // interpolated top, then the block's four get its y.
    for(int i = 0;i < levels.length;++i)
    {
      off += model.getVStride();
      off += model.getVStride();
      
      // Linear interpolation: ip 0 gives the last step's top and ip 1 the current one.
      float y0 = levelY[i] * ip + levelYP[i] * (1.f-ip);
      v[off+1] = y0;
      off += model.getVStride();
      v[off+1] = y0;
      off += model.getVStride();

      // Steps back along the speed, so ip 0 gives blockY-blockSp, the previous position; the block
      // is 16 units tall above by1.
      float by1 = blockY[i] + (-1f + ip) * blockSp[i];
      v[off+1] = by1;
      off += model.getVStride();
      v[off+1] = by1; 
      off+=model.getVStride();
      v[off+1] = by1 - 16;
      off+=model.getVStride();
      v[off+1] = by1 - 16;
      off+=model.getVStride();
    }
    // Flags the edited vertex data for upload before rendering.
    model.requestVUpdate();

    BogusCore.egl.disableTexture();
    BogusCore.egl.setColor(ColorF.WHITE);
    BogusCore.egl.setBlendMode(BlendMode.INVERT);
    model.render();
    BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
  }

  @Override public void start2(TetrisScreen g)
  {
    levels = new float[16];
    levelY = new float[16];
    Arrays.fill(levelY,486f);
    levelYP = levelY.clone();
    blockSp = new float[16];
    blockY = new float[16];
    Arrays.fill(blockY,486f);
    anal = new SpectrumAnalyzer(musicClip,3000,levels);
    
    model = BogusCore.egl.genModel("Skin2Model",true,false,GL.GL_TRIANGLES,2,false,4,0,0);
    
    // Bar i spans x from i*864/16 to (i+1)*864/16, so bar 1 covers 54 to 108.
    int x0 = 0,x1;
    for(int i = 0;i < levels.length;++i)
    {
      float[] lowColor = ColorF.WHITE.getFloat();
      float[] highColor = ColorF.BLACK.getFloat();
      float[] blockColor = ColorF.CYAN.getFloat();
      
      x1 = ((i+1) * 864/levels.length);
      // Bar quad, its top is moved per frame from levelY
      model.addVertex( new VertexF(new float[]{x0,486f},  null, lowColor, null,null) );
      model.addVertex( new VertexF(new float[]{x1,486f},  null, lowColor, null,null) );
      model.addVertex( new VertexF(new float[]{x0,486f}, null, highColor, null,null) );
      model.addVertex( new VertexF(new float[]{x1,486f}, null, highColor, null,null) );
      model.quad(false);
      
      // Block quad, moved per frame from blockY
      model.addVertex( new VertexF(new float[]{x0,486f},  null, blockColor, null,null) );
      model.addVertex( new VertexF(new float[]{x1,486f},  null, blockColor, null,null) );
      model.addVertex( new VertexF(new float[]{x0,486f},  null, blockColor, null,null) );
      model.addVertex( new VertexF(new float[]{x1,486f},  null, blockColor, null,null) );
      model.quad(false);
      
      x0 = x1;
    }
    
    model.end(BogusCore.egl);
  }
  
  @Override protected void destroy2()
  {
    levels = null;
    levelY = null;
    levelYP = null;
    blockY = null;
    blockSp = null;
    
    anal = null;
    
    // model is null if start2 never ran, so a skin that was only preloaded can still be destroyed.
    if(model != null)
      model.dispose(BogusCore.egl);
    model = null;
  }
}
