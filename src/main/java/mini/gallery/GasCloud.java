/*
 * A particle that draws the gas-cloud texture with additive blending while spinning that texture
 * around its center as life changes. Each step it drifts upward by 0.05 and eases its scale toward
 * a sine pulse around the starting scale.
 */
package mini.gallery;

import bogus.core.BogusCore;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.TextureLib;

public class GasCloud extends Particle {

  final float scaleMax;

  public GasCloud(InstanceList list, V3F pos, byte life, float scale) {
    super(list, Gallery.instance(Gallery.class).camera, TextureLib.tex("gas cloud"), pos, life);
    this.scale = scale;
    scaleMax = scale;
  }

  @Override
  public void render() {
    BogusCore.egl.setBlendMode(BlendMode.ADD);

    // Translating to the texture center, rotating, then translating back spins around (0.5, 0.5)
    // instead of the corner; push and pop keep the change local to this draw.
    BogusCore.egl.textureMatrix().push();
    BogusCore.egl.textureMatrix().translatef(0.5f, 0.5f, 0f);
    BogusCore.egl.textureMatrix().rotatef((life() / 10f), 0f, 0f, 1f);
    BogusCore.egl.textureMatrix().translatef(-0.5f, -0.5f, 0f);

    super.render();
    BogusCore.egl.textureMatrix().pop();

    BogusCore.egl.setBlendMode(BlendMode.NORMAL);
  }

  @Override
  public void stepImpl() {
    // The target is a ±0.2 sine pulse around scaleMax, or zero while life() is below 5.
    // Calc.approachDiv with divisor 4 moves scale toward it.
    scale = Calc.approachDiv(scale, life() < 5 ? 0f: (Calc.fastSin(life() * 0.25f) * 0.2f + scaleMax), 4f);
    pos.add(0f, 0f, 0.05f);
  }

}
