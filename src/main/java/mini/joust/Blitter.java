/*
 * Copies the off-screen framebuffer `joust.fbo` to the window as a letterboxed image that keeps
 * the play field's aspect ratio, drawing it through `joust.shader` on a unit square with identity
 * projection and modelview. The viewport and texture matrix are reset at the end so later drawing
 * starts from full-window state.
 */
package mini.joust;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Blitter extends OwgEntity2D
  {
  public final Joust joust = Joust.instance(Joust.class);

  public Blitter()
    {
    super(new V2D(), -101, 0);
    this.texture = TextureLib.tex("background");
    }

  @SuppressWarnings("synthetic-access")
  @Override
  public void render()
    {
    BogusCore.egl.disableFramebuffer();
    BogusCore.egl.setScissorEnabled(false);
    BogusCore.egl.clearColor(ColorF.BLACK);
    BogusCore.egl.setViewport(Calc.computeLetterbox(BogusCore.panel.getWidth(), BogusCore.panel.getHeight(),
        (double) joust.width() / joust.height()));

    BogusCore.egl.projectionMatrix().identity();
    BogusCore.egl.modelviewMatrix().identity();

    BogusCore.egl.textureMatrix().identity();
    // The framebuffer texture can be larger than the field, so texture coordinates are scaled to
    // the part that is used: a field 320 wide in a 512-wide texture spans 0 to 0.625.
    BogusCore.egl.textureMatrix().scalef((float) joust.width() / joust.fbo.getTextureWidth(),
        (float) joust.height() / joust.fbo.getTextureHeight(), 1.0f);
    BogusCore.egl.setColor(ColorF.WHITE);
    BogusCore.egl.enableTexture2D(joust.fbo.getRenderTexture(), joust.fbo.getTextureWidth(), joust.fbo.getTextureHeight());
    BogusCore.egl.useProgram(joust.shader);
    BogusCore.egl.unitSquare.render();
    BogusCore.egl.useDefaultProgram();

    BogusCore.egl.textureMatrix().identity();
    BogusCore.egl.setViewport(0, 0, BogusCore.panel.getWidth(), BogusCore.panel.getHeight());
    }
  };
