/*
 * A clickable whose click does nothing, because subclasses react through dragBegin and dragFinish.
 * It leaves moused, isClickable, renderImpl and getTooltip to subclasses, which are still
 * abstract.
 */
package mini.loan.nonplaceable;

import java.awt.geom.Rectangle2D;

import owg.util.euclidian.V2D;

public abstract class DraggableEntity extends ClickableEntity {

  // CONSTRUCTOR
  // --------------------------------------------------------------------------------------
  public DraggableEntity(final V2D pos, final Rectangle2D.Double mask, final boolean followCamera, final GameStopperDialog dialogLayer) {
    super(pos, mask, followCamera, dialogLayer);
  }

  // --------------------------------------------------------------------------------------

  // INTERACTION METHODS
  // -------------------------------------------------------------------------------------
  @Override
  public void clicked() {

  }

  public abstract void dragBegin();

  public abstract void dragFinish();

}
