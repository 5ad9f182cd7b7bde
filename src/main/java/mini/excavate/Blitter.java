/*
 * Copies an offscreen framebuffer to the screen. It does nothing on step. Its render resets the
 * drawing state, sets a 16:9 letterboxed viewport, maps the framebuffer's pixel size onto it and
 * draws the texture as one flipped quad.
 */
package mini.excavate;

import bogus.core.BogusCore;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;

public class Blitter extends EntityBase {
  
  private final FramebufferObject fbo;
  private final int fboWidth, fboHeight;
  
  public Blitter(InstanceList list, FramebufferObject fbo, int fboWidth, int fboHeight) {
    super(list, -10000);
    this.fbo = fbo;
    this.fboWidth = fboWidth;
    this.fboHeight = fboHeight;
  }

  @Override
  public void beginStep() {}

  @Override
  public void step() {}
  
  @Override
  public void endStep() {}
  
  @Override
  public void render() {
    
    BogusCore.egl.popAttribs();
    
    BogusCore.egl.useDefaultProgram();
    
    BogusCore.egl.setScissorEnabled(false);
    BogusCore.egl.clearColor(ColorF.BLACK);
    
    BogusCore.egl.setDepthTestEnabled(false);
    BogusCore.egl.setCullFaceEnabled(false);
    
    BogusCore.egl
        .setViewport(
            Calc.computeLetterbox(BogusCore.panel.getWidth(), BogusCore.panel.getHeight(),
                16.0 / 9.0));
    
    BogusCore.egl.projectionMatrix().identity();
    // The top edge is 0 and the bottom is fboHeight, so y grows downward in framebuffer pixels.
    BogusCore.egl.projectionMatrix().ortho(0, fboWidth, fboHeight, 0, -1, 1);
    
    BogusCore.egl.modelviewMatrix().identity();
    
    BogusCore.egl.setColor(ColorF.WHITE);
    BogusCore.egl.enableTexture2D(fbo.getRenderTexture(), fbo.getTextureWidth(),
        fbo.getTextureHeight());
    
    // Draw the framebuffer texture flipped vertically
    BogusCore.egl.modelviewMatrix().push();
    // Moving to the bottom and scaling y by minus the height turns the unit square upside down.
    BogusCore.egl.modelviewMatrix().translatef(0, fboHeight, 0);
    BogusCore.egl.modelviewMatrix().scalef(fboWidth, -fboHeight, 1);
    BogusCore.egl.textureMatrix().identity();
    // The texture can be larger than the drawn area, so coordinates are scaled to the part in use;
    // 864 of 1024 texels gives 0.84375.
    BogusCore.egl.textureMatrix().scalef((float)fboWidth / fbo.getTextureWidth(),
        (float)fboHeight / fbo.getTextureHeight(), 1);
    BogusCore.egl.nwSquare.render();
    // Reset so that later textured draws are not scaled.
    BogusCore.egl.textureMatrix().identity();
    BogusCore.egl.modelviewMatrix().pop();
    
  }
  
}
