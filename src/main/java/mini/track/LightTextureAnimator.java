/*
 * Animates a light pattern by redrawing the texture TextureLib names "lights bright" in place,
 * through an offscreen framebuffer that renders into it. On every fifth sixtystage value,
 * beginStep advances a counter, computeLights maps it to an eight-bit pattern, and
 * updateLightsTexture paints the dimmed image, draws the lit cells into the stencil, then copies
 * bright pixels through those marks. A clone keeps the unaltered bright image as the copy source,
 * since the original is overwritten.
 */
package mini.track;

import static bogus.core.BogusCore.egl;

import fenlanix.util.opengl.FramebufferObjectBuilder;
import fenlanix.util.opengl.FramebufferObjectContextSwitcher;
import fenlanix.util.opengl.GlBaseInternalFormat;
import fenlanix.util.opengl.GlFormat;
import fenlanix.util.opengl.GlTextureMagFilter;
import fenlanix.util.opengl.GlTextureMinFilter;
import fenlanix.util.opengl.GlType;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class LightTextureAnimator extends EntityBase implements Disposable
{

  private final FramebufferObject framebufferObject;
  private final Tex lightsBrightTex;

  public LightTextureAnimator(InstanceList list)
  {
    super(list);
    setVisible(false);

    // Cloned before the framebuffer is built, because the source becomes its render target and is
    // overwritten on each update.
    final Tex sourceLightsBrightTex = TextureLib.tex("lights bright");
    lightsBrightTex = cloneTex(sourceLightsBrightTex, "lights bright (cloned)");

    // The combined depth-stencil attachment supplies the stencil buffer that updateLightsTexture
    // relies on.
    framebufferObject =
      new FramebufferObjectBuilder(sourceLightsBrightTex.width, sourceLightsBrightTex.height).addRenderTexture(sourceLightsBrightTex, 0)
                                                                                             .setDepthTexture(t -> t.setType(GlType.UNSIGNED_INT_24_8)
                                                                                                                    .setInternalFormat(GlBaseInternalFormat.DEPTH_STENCIL)
                                                                                                                    .setFormat(GlFormat.DEPTH_STENCIL)
                                                                                                                    .setMagFilter(GlTextureMagFilter.NEAREST)
                                                                                                                    .setMinFilter(GlTextureMinFilter.NEAREST))
                                                                                             .build(egl);
  }

  public void dispose(boolean isGLThread)
  {
    // GL resources are released only on the GL thread; the shared source texture is left alone,
    // and only the clone is destroyed.
    if (!isGLThread)
      return;

    framebufferObject.disposeFBO(egl);
    framebufferObject.disposeDepthTexture(egl);
    lightsBrightTex.destroy(egl);
  }

  @Override
  public void beginStep()
  {
    if (Track.track().sixtystage % 5 == 0)
    {
      lights = computeLights(time++);
      updateLightsTexture();
    }
  }

  private int time;

  private static final float LIGHT_XSCALE = 0.25f, LIGHT_YSCALE = 0.5f;

  private V2F lightPosition(float x, float y)
  {
    return new V2F(LIGHT_XSCALE * x, LIGHT_YSCALE * y);
  }

  /**
   * A 4 by 2 grid stepping 0.25 across and 0.5 down tiles the unit square of the orthographic
   * projection, e.g. entry 7 is (0.75, 0.5).
   */
  private final V2F[] lightPositions = {
    lightPosition(0, 0), lightPosition(1, 0), lightPosition(2, 0), lightPosition(3, 0),
    lightPosition(0, 1), lightPosition(1, 1), lightPosition(2, 1), lightPosition(3, 1),
  };

  private void drawLight(V2F lightPosition)
  {
    egl.nwSquare.render(lightPosition, LIGHT_XSCALE, LIGHT_YSCALE, 1f);
  }

  private void updateLightsTexture()
  {
    FramebufferObjectContextSwitcher.begin(egl, framebufferObject);
    egl.projectionMatrix().ortho(0f, 1, 0, 1, -1, 1);
    egl.setBlendMode(BlendMode.REPLACE);
    egl.enableTexture2D(TextureLib.tex("lights dimmed"), 0);
    // REPLACE blending lets the dimmed image overwrite the whole target, so unlit cells end up
    // dim.
    egl.nwSquare.render();

    egl.clearStencil(0);
    egl.setStencilTestEnabled(true);
    egl.setStencilFunc(519, 1, 255);
    egl.setStencilOp(7680, 7680, 7681);
    egl.disableTexture();

    // Bit i of lights selects lightPositions[i]: mask 1 is cell 0 and mask 128 is cell 7.
    if (isLit(1))
      drawLight(lightPositions[0]);

    if (isLit(2))
      drawLight(lightPositions[1]);

    if (isLit(4))
      drawLight(lightPositions[2]);

    if (isLit(8))
      drawLight(lightPositions[3]);

    if (isLit(16))
      drawLight(lightPositions[4]);

    if (isLit(32))
      drawLight(lightPositions[5]);

    if (isLit(64))
      drawLight(lightPositions[6]);

    if (isLit(128))
      drawLight(lightPositions[7]);

    // Second pass: the bright clone covers the whole square, and the stencil marks left by the
    // light pass decide where it lands.
    egl.setStencilFunc(514, 1, 255);
    egl.setStencilOp(7680, 7680, 7680);
    egl.enableTexture2D(lightsBrightTex, 0);
    egl.nwSquare.render();
    FramebufferObjectContextSwitcher.end(egl);
  }

  private boolean isLit(int mask)
  {
    if ((lights & mask) == mask)
      return true;

    return false;
  }

  @Override
  public void step()
  {
  }

  @Override
  public void endStep()
  {
  }

  @Override
  public void render()
  {
  }

  private static Tex cloneTex(Tex tex, String newName)
  {
    return new Tex(newName, tex.data, tex.origin, tex.width, tex.height, tex.xMult, tex.yMult,
      tex.internalFormat, tex.format, tex.dataType, tex.mipmap, tex.getBilinearMin(), tex.getBilinearMag(), tex.anisotropy);
  }

  /**
   * Values from computeLights stay within 0 to 255, so eight bits cover every cell.
   */
  private short lights = 0;

  /**
   * Math.abs keeps the index within 0 to 15 after time++ overflows to negatives, e.g. -3 % 16 = -3
   * gives 3; index 15 has no case and returns 0, lighting no cell.
   */
  private static short computeLights(int time)
  {

    switch (Math.abs(time % 16)) {
      case 0:
        return 136;
      case 1:
        return 204;
      case 2:
        return 238;
      case 3:
        return 255;
      case 4:
        return 254;
      case 5:
        return 252;
      case 6:
        return 248;
      case 7:
        return 240;
      case 8:
        return 225;
      case 9:
        return 195;
      case 10:
        return 135;
      case 11:
        return 15;
      case 12:
        return 165;
      case 13:
        return 90;
      case 14:
        return 24;
    }

    return 0;

  }

}
