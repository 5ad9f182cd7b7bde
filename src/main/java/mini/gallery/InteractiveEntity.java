/*
 * Base for gallery objects the player can interact with. Creation adds the object to the gallery's
 * shadow list and claims a selection ID. destroy releases both, runs the parent destroy, then
 * calls destroy2 for subclass cleanup. A wiggle value decays toward zero each step, and the
 * previous value is kept so render can interpolate it into sine and cosine scaling. normals draws
 * the object with its selection ID and a channel mask chosen from isSurface and isMouseable.
 */
package mini.gallery;

import bogus.core.BogusCore;

import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3F;

public abstract class InteractiveEntity extends EntityBase implements Interactable, Shadowed {

  public final V3F pos;
  private final short selectionID;

  public InteractiveEntity(InstanceList list, V3F pos) {
    super(list);
    Gallery g = Gallery.instance(Gallery.class);
    g.shadowed.add(this);
    this.selectionID = g.claimSelectionID(this);
    this.pos = pos;
  }

  protected float wiggle = 0;
  protected float prevWiggle = wiggle;

  @Override
  public final void beginStep() {
    prevWiggle = wiggle;
    // The old value is saved first for interpolation, then wiggle eases toward zero with divisor
    // 12.
    wiggle = Calc.approachDiv(wiggle, 0, 12);

    beginStep2();
  }
  
  protected final float lerpWiggle() {
    return CellEntity.lerp(prevWiggle, wiggle, BogusCore.getInterp());
  }
  
  protected final float sinWiggle(float lerpWiggle, float scale) {
    // One full sine cycle per unit of wiggle, scaled by wiggle itself, so the wobble fades as it
    // decays. For example, wiggle 0.25 and scale 0.025 give sin(π/2) × 0.25 × 0.025 ≈ 0.00625.
    return Calc.fastSin(lerpWiggle * 3.1415927f * 2) * lerpWiggle * scale;
  }
  
  protected final float cosWiggle(float lerpWiggle, float scale) {
    return Calc.fastCos(lerpWiggle * 3.1415927f * 2) * lerpWiggle * scale;
  }

  protected void beginStep2() {
  }

  @Override
  public void endStep() {

  }

  @Override
  public final void destroy() {
    Gallery g = Gallery.instance(Gallery.class);
    g.shadowed.remove(this);
    g.freeSelectionID(selectionID);
    super.destroy();
    destroy2();
  }

  protected void destroy2() {

  }

  public abstract void landedOn(Cylinder cylinder);

  public abstract float radius();

  public boolean isSolid() {
    return true;
  }

  public float ground() {
    return pos.z();
  }

  @Override
  public void shadow(MatrixStack mv) {
    mv.push();
    // The shadow is a unit square scaled by radius in x and y, drawn 0.05 above ground().
    mv.translatef(pos.x(), pos.y(), ground() + 0.05f);
    mv.scalef(radius(), radius(), 1);
    BogusCore.egl.unitSquare.render();
    mv.pop();
  }

  @Override
  public final void normals() {
    Gallery g = Gallery.instance(Gallery.class);
    // The short ID is sent as a float, which holds every short value exactly.
    g.triangleNormals.enableUniform1f("selectionIDasFloat", selectionID);
    // Surface plus mouseable writes normals and ID, surface alone writes normals, mouseable alone
    // writes ID, and neither writes nothing.
    g.triangleNormals.enableUniform4fv("multiplier", isSurface() ? (isMouseable() ? Gallery.CMASK_NORMALS_AND_ID : Gallery.CMASK_NORMALS) : (isMouseable() ? Gallery.CMASK_ID : Gallery.CMASK_NONE), 0);

    render();
  }

}
