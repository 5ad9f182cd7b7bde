/*
 * Moves one of two vehicle models along y by one unit each step, sinking level-0 vehicles and
 * shrinking every vehicle once past y = -10. step returns true once y passes 120.
 */
package mini.ads;

import owg.util.Calc;

public class Vehicle {
   private double x, y, z;

   private float scale = 1;

   private final ModelRender model;
   private final int level;

   public Vehicle( final double x, final double y, final double z, final int level ) {
      this.x = x;
      this.y = y;
      this.z = z;
      this.level = level;
      model = Calc.choose( new ModelRender[ ] { Ads.me.TRUCK, Ads.me.COOPER } );
   }

   public boolean step( ) {
      ++y;
      // Only level 0 drops in z.
      if ( level == 0 ) z -= .1;
      if ( y > -10 ) scale -= .01;
      if ( y > 120 ) return true;
      return false;
   }

   public void render( ) {
      // The truck's base size is 32 and the other model's is 25, each multiplied by the current
      // scale.
      model.render( x, y, z, ( model == Ads.me.TRUCK ? 32 : 25 ) * scale, 0, 0, 1.5f );
   }
}
