/*
 * A solid, resizable block for the 2D level editor: its sprite is anchored at the northwest
 * corner, the mask follows the sprite, and the SOLID tag makes it ground and wall for the player's
 * collision checks.
 */
package mini.dummy;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sprite;

import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Touchable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;

public class Bocks extends Entity implements Scaleable2D, Touchable2D {
  
  public Bocks(V2D p, float xscale, float yscale) {
    super(p.x(), p.y());
    setScale(xscale, yscale, false);
    
    sprite = new Sprite("bocks", Compass.NORTHWEST);
    mask = new Mask(sprite);
    
    setTag(Dummy.SOLID);
  }
  
  @Override
  public void setScale(float newXScale, float newYScale, boolean tentative) {
    xscale = newXScale;
    yscale = newYScale;
  }
  
  @Override
  public float getXScale() { return xscale; }
  
  @Override
  public float getYScale() { return yscale; }
  
  @Override
  public boolean touches(double x, double y) { return mask.contains(this, x, y); }
  
}
