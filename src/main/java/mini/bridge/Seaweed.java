/*
 * Draws one seaweed sprite through the Bridge's wobble shader program and lets an editor place,
 * scale, rotate and name it. Its shader inputs come from its position: the constructor and
 * setLocation both call setWobbleCrap, so the time rate, vertical stretch and sine amount always
 * match where it stands. render reads a per-class counter from the Bridge to drive the sway. The
 * step hooks do nothing, so all motion happens in the shader.
 */
package mini.bridge;

import bogus.core.BogusCore;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.TextureLib;

public class Seaweed extends EntityBase implements Placeable2D, Scaleable2D, Rotateable2D {
  /**
   * Rotation in the units passed to rotatef; render negates it, so the sprite turns the opposite
   * way around z.
   */
  private float angle;
  private float timeMult;
  private float yScaleAdd;
  private float sinScaleAdd;
  private float x, y;
  public Seaweed(InstanceList list, V2D pos) {
    super(list, 11);
    V2F pf = pos.asV2F();
    x = pf.x();
    y = pf.y();
    setWobbleCrap();
  }
  @Override
  public void render() {
    Bridge b = Bridge.instance(Bridge.class);
    BogusCore.egl.useProgram(b.wobble);
    int i = b.getCounterValue(Seaweed.class);
    // The phase is counter × timeMult plus x + y, so each position starts at a different point in
    // the cycle. For example, with counter 100 at (64, 32), timeMult is 0.006125 + 96/2048 =
    // 0.053, giving a time of 5.3 + 96 = 101.3.
    b.wobble.enableUniform1f("time", i * timeMult + x + y);
    b.wobble.enableUniform1f("yScale", 3f + yScaleAdd);
    b.wobble.enableUniform1f("sinScale", 0.1f + sinScaleAdd);
    // The matrix is pushed here and popped at the end, so the transforms below do not leak into
    // later drawing.
    BogusCore.egl.modelviewMatrix().push();
    BogusCore.egl.modelviewMatrix().translatef(x, y, 0f);
    BogusCore.egl.modelviewMatrix().rotatef(-angle, 0f, 0f, 1f);
    BogusCore.egl.modelviewMatrix().scalef(32f * xscale, 32f * yscale, 1f);
    // This translate is the last one composed, so it acts on the quad first: it shifts the quad by
    // (-0.5, -1) before scaling and rotating. That makes the point at half width and full height
    // the pivot placed at (x, y).
    BogusCore.egl.modelviewMatrix().translatef(-0.5f, -1f, 0f);
    BogusCore.egl.enableTexture2D(TextureLib.tex("seaweed"), 0);
    BogusCore.egl.nwSquare.render();
    BogusCore.egl.disableTexture();
    BogusCore.egl.modelviewMatrix().pop();
    BogusCore.egl.useDefaultProgram();
  }

  @Override
  public float getAngle() {
    return angle;
  }
  @Override
  public void setAngle(float newAngle, boolean tentative) {
    angle = newAngle;
  }
  // Derives per-instance wobble parameters from the position so neighbours don't sway in sync
  private void setWobbleCrap() {
    // Java's % keeps the sign of the dividend, so negative coordinates give negative additions.
    // For example, x = 200 makes yScaleAdd 72/64 = 1.125, and y < x makes sinScaleAdd negative.
    timeMult = 0.006125f + ((x + y) % 128f / 2048f);
    yScaleAdd = (x % 128f / 64f);
    sinScaleAdd = ((y - x) % 256f / 4096f);
  }

  @Override
  public void beginStep() {
  }

  @Override
  public void step() {
  }

  @Override
  public void endStep() {
  }
  /**
   * These multiply the 32-unit base size in render; 1 keeps the sprite at 32 by 32.
   */
  private float xscale = 1f;
  private float yscale = 1f;
  @Override
  public void setScale(float newXScale, float newYScale, boolean tentative) {
    xscale = newXScale;
    yscale = newYScale;
  }
  @Override
  public float getXScale() {
    return xscale;
  }
  @Override
  public float getYScale() {
    return yscale;
  }
  @Override
  public void setLocation(double x, double y, boolean tentative) {
    this.x = (float) x;
    this.y = (float) y;
    // The wobble parameters are recomputed because they depend on x and y.
    setWobbleCrap();
  }
  @Override
  public double getX() {
    return x;
  }
  @Override
  public double getY() {
    return y;
  }
  /**
   * Stays null until setName is called; getDefaultName always returns a constant instead.
   */
  private String name;
  @Override
  public String getDefaultName() {
    return "Seaweed";
  }
  @Override
  public String getName() {
    return name;
  }
  @Override
  public void setName(String newName) {
    this.name = newName;
  }

}
