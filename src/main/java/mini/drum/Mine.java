/*
 * A falling danger that uses the mine model at 1.7 scale with a random z rotation. If the drummer
 * touches it, the drummer is healed, a bombing is counted and the mine is hidden. killEveryone
 * kills both characters and turns collision off, after which step() skips falling and plays an
 * explosion sequence every 14 steps.
 */
package mini.drum;

import fenlanix.deprecated.Sound;

import java.awt.geom.Rectangle2D;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;

public class Mine extends FallingDanger
{
  public Mine(V3D pos,int activeTimer)
  {
    super(Drum.me.mine,pos,activeTimer);
    setScale(new V3F(1.7F,1.7F,1.7F));
    setAngle(new V3F(0,0,(float)Calc.random(6.28)));
  }

  @Override
  protected void drummerCollideImpl()
  {
    Drum.me.drummer.heal();
    Drum.me.current.drummerBombed++;
    setVisible(false);
  }

  @Override
  protected void bogusCollideImpl()
  {

  }
  
  protected void killEveryone()
  {
    Drum.me.current.drummerBombed++;
    collideable = false;
    Drum.me.bogus.die();
    Drum.me.drummer.die();
    Sound.playPitched("explode",0.01);
    setVisible(false);
  }
  
  private int explode = 0;
  
  @Override
  public void step()
  {
    if(collideable)
      super.step();
    else
    {
      if(explode % 14 == 0)
      {
        double posX = Drum.me.camera.pos.x();
        // The camera moves outward: x 0 becomes 3, and other values move 3 further from zero and
        // are then multiplied by 1.2, so 3 becomes 7.2 and then 12.24.
        Drum.me.camera.pos.x(posX == 0? 3: (posX + Math.signum(posX)*3) * 1.2);
        Drum.me.camera.lookat.x(Drum.me.camera.pos.x());
        Sound.playPitched("small explode",0.05);
        // signum(explode)+1 gives one explosion on the first trigger, at the mine itself, and two
        // afterwards at ±explode/2, for example ±7 when explode is 14.
        for(int i=0;i<Math.signum(explode) + 1;i++)
        {
          int xx = -1 + i*2;
          new Explosion(new V3D(pos.x() + xx*(explode/2),0,pos.z()));
        }
      }
      explode++;
    }
  }

  @Override
  public Rectangle2D.Double getMask()
  {
    // A 4×4 square centred on the mine's x and y.
    return new Rectangle2D.Double(pos.x() - 2,pos.y() - 2,4,4);
  }
}
