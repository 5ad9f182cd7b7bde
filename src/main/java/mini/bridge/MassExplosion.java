/*
 * Invisible entity that spawns an Explosion at a random point within dim of its position every 8
 * steps, and destroys itself after 60 to 119 steps; it is registered with the Bridge instance for
 * its lifetime.
 */
package mini.bridge;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;

public class MassExplosion extends OwgEntity2D implements Ephemeral {
   private double dim;
   public MassExplosion(InstanceList list, V2D pos, double dim) {
      super(list, pos, 0, 2);
      Bridge.instance().registerIndividual(this);
      setVisible(false);
      this.dim = dim;
      alarm[0] = 8;
      alarm[1] = (short) (60+Math.random()*60);
   }

   @Override
   protected void alarmTriggered(int id) {
      if (id==0) {
         // The offset has length random times dim, so it lies in [0, dim).
         new Explosion(list, pos.clone()
               .add(V2D.unitRandom(), Math.random()*dim));
         alarm[0] = 8;
      } else if (id==1) {
         destroy();
      }
   }

   @Override
   public void destroy() {
      Bridge.instance().unregisterIndividual(this);
      super.destroy();
   }
}
