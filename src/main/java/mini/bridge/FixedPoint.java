/*
 * Abstract base for fixed points that chain into terrain segments: each gives its next point, a
 * direction and a length, and keeps itself in the minigame's FixedPoint registry across destroy
 * and revive.
 */
package mini.bridge;

import mini.owg.OwgEntity2D;
import mini.owg.OwgMinigame;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;

public abstract class FixedPoint extends OwgEntity2D {
   public FixedPoint(InstanceList list, V2D pos) {
      super(list, pos, 11, 0);

      OwgMinigame.instance().registerIndividual(FixedPoint.class,this);
   }

   @Override
   public void destroy() {
      super.destroy();

      OwgMinigame.instance().unregisterIndividual(FixedPoint.class,this);
   }

    @Override
    public void revive() {
        OwgMinigame.instance().registerIndividual(FixedPoint.class,this);

        super.revive();
    }

    public abstract FixedPoint getNext();
    public abstract V2D getDir();
    public abstract double getLength();
}
