/*
 * Base class for short-lived sprites that always face the camera. step counts life down and
 * destroys the particle when it runs out. Otherwise it saves pos and scale as the previous values
 * before calling the subclass's stepImpl. render interpolates between the previous and current
 * values and builds a billboard matrix that turns the unit square toward the camera.
 */
package mini.gallery;

import bogus.core.BogusCore;

import fenlanix.util.FenlanixCamera3D;

import mini.sleuth.game.entities.CellEntity;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3F;
import owg.util.opengl.Tex;

public abstract class Particle extends EntityBase {
  private final Tex tex;
  private final FenlanixCamera3D camera;
  protected final V3F pos;
  private final V3F prevPos;
  private byte life;
  
  protected byte life() {
    return life;
  }
  
  public Particle(InstanceList list, FenlanixCamera3D camera, Tex tex, V3F pos, byte life) {
    super(list);
    this.camera = camera;
    this.tex = tex;
    this.pos = pos;
    this.prevPos = pos.clone();
    assert life > 0;
    this.life = life;
  }
  
  protected byte subimage = 0;
  protected float scale = 1;
  private float prevScale = scale;
  
  @Override
  public final void beginStep() { }
  
  @Override
  public final void step() {
    // Post-decrement means stepImpl runs exactly life times. For example, life 3 runs on three
    // steps, and the fourth step sees 0 and destroys the particle.
    if(life-- <= 0) {
      destroy();
      return;
    }
    // The values are saved before stepImpl changes them, so render can interpolate from the last
    // state.
    prevPos.set(pos);
    prevScale = scale;
    stepImpl();
  }
  
  public abstract void stepImpl();
  
  /**
   * One scratch matrix shared by all particles and fully refilled on every render call.
   */
  private static final float[] WM = new float[16];
  
  @Override
  public void render() {
    BogusCore.egl.modelviewMatrix().push();
    
    final V3F pos = CellEntity.lerp(prevPos, this.pos, BogusCore.getInterp());
    final float scale = CellEntity.lerp(prevScale, this.scale, BogusCore.getInterp());
    
    // f points from the camera to the particle, s is a horizontal perpendicular to it, and u = s ×
    // f completes the basis. All three are then scaled by the interpolated scale.
    final V3F f = pos.clone().sub(camera.getAppliedPos().asV3F()).normalize();
    final V3F s = new V3F(-f.y(), +f.x(), 0).normalize();
    final V3F u = s.createCross(f);
    
    f.multiply(scale);
    s.multiply(scale);
    u.multiply(scale);
    
    WM[0] = s.x();
    WM[1] = s.y();
    WM[2] = s.z();
    WM[3] = 0;
    WM[4] = u.x();
    WM[5] = u.y();
    WM[6] = u.z();
    WM[7] = 0;
    WM[8] = f.x();
    WM[9] = f.y();
    WM[10] = f.z();
    WM[11] = 0;
    WM[12] = pos.x();
    WM[13] = pos.y();
    WM[14] = pos.z();
    WM[15] = 1;
    // The basis is written row by row with the translation in the last row, then transposed before
    // it is multiplied onto the modelview.
    MatrixStack.transpose4x4f(WM);
    
    BogusCore.egl.modelviewMatrix().mult(WM);
    
    // Masking reads the byte as unsigned, so subimage covers 0 to 255.
    BogusCore.egl.enableTexture2D(tex, subimage & 0xff);
    BogusCore.egl.unitSquare.render();
    
    BogusCore.egl.modelviewMatrix().pop();
  }
  
  @Override
  public final void endStep() { }
}
