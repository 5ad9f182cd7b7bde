/*
 * A clickable dish of hummus. Each click plays an eating sound, adds wiggle and counts a bite, and
 * later bites raise the player's gassy value. Rendering always draws material 1 while writing 1
 * into the stencil buffer. On nonzero passes it also stamps the stencil model and draws the hummus
 * surface, material 0, only where the stencil is 1. That surface is lowered and narrowed by the
 * bite count.
 */
package mini.gallery;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;

import fenlanix.deprecated.Sound;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.V3F;
import owg.util.opengl.ObjModel;

public class Hummus extends InteractiveEntity implements Disposable {

  final ObjModel model;
  final ObjModel stencil;

  float eat = 0;

  public Hummus(InstanceList list, V3F pos, ObjModel model, ObjModel stencil) {
    super(list, pos);
    this.model = model;
    this.stencil = stencil;
  }

  @Override
  public void mouseOver() {

  }

  @Override
  public void mouseLeave() {

  }

  @Override
  public void mouseClicked() {
    Sound.playPitched("eat");
    wiggle += 1f;
    nutrition();

  }

  protected void nutrition() {
    // Post-increment compares the old count, so the gassy adjustment starts on the fifth click (4
    // > 3) and repeats on every click after.
    if(eat++ > 3f)
      Gallery.instance(Gallery.class).player.gassy.adjust(1);
  }

  @Override
  public String description() {
    return "Eat Hummus";
  }

  @Override
  public void landedOn(Cylinder cylinder) {

  }

  @Override
  public float radius() {
    return 2;
  }

  @Override
  public void step() {

  }

  @Override
  public void render() {
    BogusCore.egl.modelviewMatrix().push();
    BogusCore.egl.modelviewMatrix().translatef(pos.x(), pos.y(), pos.z());

    final float w = lerpWiggle();
    final float xz = 1 + sinWiggle(w, 0.025f);
    BogusCore.egl.modelviewMatrix().scalef(xz, 1 + cosWiggle(w, 0.025f), xz);

    // All attribute state is saved here and restored by popAttribs, so the stencil, depth and
    // color-mask changes below stay local.
    BogusCore.egl.pushAttribs(-1L);
    BogusCore.egl.setStencilMask(255);
    BogusCore.egl.clearStencil(0);
    BogusCore.egl.setStencilTestEnabled(true);
    // Every fragment of material 1 that passes the depth test writes reference 1 into the stencil
    // buffer.
    BogusCore.egl.setStencilFunc(GL.GL_ALWAYS, 1, 0xFF);
    BogusCore.egl.setStencilOp(GL.GL_KEEP, GL.GL_KEEP, GL.GL_REPLACE);

    model.renderMaterial(1);

    byte p = Gallery.instance(Gallery.class).pass;
    // Pass 0 draws only material 1.
    if(p != 0) {
      BogusCore.egl.setDepthTestEnabled(false);
      // With color writes and depth test off, the stencil model still writes 1 wherever it covers,
      // without changing color or depending on depth.
      BogusCore.egl.setColorMask(false, false, false, false);
      stencil.render();
      BogusCore.egl.setDepthTestEnabled(true);
      BogusCore.egl.setColorMask(true, true, true, true);

      BogusCore.egl.setDepthTestEnabled(true);
      // From here the stencil is only tested, never changed, so the surface appears only where a 1
      // was written above.
      BogusCore.egl.setStencilFunc(GL.GL_EQUAL, 1, 0xFF);
      BogusCore.egl.setStencilOp(GL.GL_KEEP, GL.GL_KEEP, GL.GL_KEEP);

      // Each bite moves the surface 0.0125 along -z and shrinks x and y by 0.005. After 20 bites
      // it is 0.25 lower and scaled to 0.9.
      BogusCore.egl.modelviewMatrix().translatef(0, 0, eat * -0.0125f);
      float s = 1 - eat * 0.005f;
      BogusCore.egl.modelviewMatrix().scalef(s, s, 1);

      model.renderMaterial(0);
    }

    BogusCore.egl.popAttribs();
    BogusCore.egl.modelviewMatrix().pop();
  }

  @Override
  public void dispose(boolean isGLThread) {

  }

}
