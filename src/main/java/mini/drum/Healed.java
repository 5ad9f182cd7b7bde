/*
 * A short-lived 3D particle that starts jittered around a given position. Each step it drifts
 * randomly in x and z, moves by yspd on y and spins, and it is destroyed once its life falls below
 * zero. It is drawn with Drum.me.heal using the default shader, then switches to Drum.me.light.
 */
package mini.drum;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;

public class Healed extends MinEntity
{
  private V3D p;
  /**
   * Lifetime in steps: at least 10, plus Calc.random(50).
   */
  private int life = 10 + (int)Calc.random(50);
  
  public Healed(V3D pos)
  {
    super(HMinigame.me.list,new V2D(0,0));
    p = new V3D(pos.x() + Calc.rangedRandom(1),pos.y() + Calc.random(4),pos.z() + Calc.rangedRandom(1));
  }

  @Override
  public void step()
  {
    p.add(Calc.rangedRandom(0.1),yspd,Calc.rangedRandom(0.1));
    life--;
    if(life < 0)
      destroy();
    angle += addAngle;
  }

  /**
   * Field initializers run before the constructor body, so the spin and drift values are set
   * before the first step.
   */
  private float angle = (float)Calc.random(6.28);
  private final float addAngle = (float)Calc.rangedRandom(0.3);
  private final float yspd = (float)Calc.random(-0.3);
  
  @Override
  public void render()
  {
    BogusCore.egl.useDefaultProgram();

      BogusCore.egl.setAlphaTestEnabled(true);
      // The alpha test discards texels with alpha below 0.025, so transparent edges write no
      // depth.
      BogusCore.egl.setAlphaTestThreshold(0.025F);

      BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.modelviewMatrix().translated(p.x(),p.y(),p.z());
        // Flipped about x, spun about y by the accumulated angle and shrunk to 0.05 scale.
        BogusCore.egl.modelviewMatrix().rotatef(-3.14F,1,0,0);
        BogusCore.egl.modelviewMatrix().rotatef(angle,0,1,0);
        BogusCore.egl.modelviewMatrix().scalef(0.05F,0.05F,0.05F);
        // Culling is off while the heal model draws so both faces show, then switched back on.
        BogusCore.egl.setCullFaceEnabled(false);
        Drum.me.heal.render(0,0,0);
        BogusCore.egl.setCullFaceEnabled(true);
      BogusCore.egl.modelviewMatrix().pop();

      BogusCore.egl.setAlphaTestEnabled(false);

    // Switches to Drum.me.light rather than restoring whatever program was active before.
    BogusCore.egl.useProgram(Drum.me.light);
  }
}
