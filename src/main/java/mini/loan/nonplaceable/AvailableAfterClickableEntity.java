/*
 * A clickable that can be used only once, and only from a set hour. It can be clicked once the
 * game's hoursPassed reaches availableAfter and the game holds no key under this entity's name.
 * Clicking stores that key and then runs the subclass's clickedImpl. After one click, hasKey is
 * true and it stops being clickable. Entities with the same name share one key.
 */
package mini.loan.nonplaceable;

import java.awt.geom.Rectangle2D;

import mini.loan.LoanGame;

import owg.util.data.property.Property;
import owg.util.euclidian.V2D;

public abstract class AvailableAfterClickableEntity extends ClickableEntity {

  // MEMBER VARIABLES
  // -------------------------------------------
  private final Property<Integer> availableAfter = new Property<Integer>(0);

  /**
   * The setter passes the value to setDepth and stores the depth the entity actually has.
   */
  private final Property<Integer> depthProperty = new Property<Integer>((prop, oldd, newd) -> {
    setDepth(newd);
    return getDepth();
  }, 0);

  // CONSTRUCTORS
  // --------------------------------------------------------------------------------
  public AvailableAfterClickableEntity(final V2D pos, final Rectangle2D.Double mask, final boolean followCamera, final GameStopperDialog dialogLayer) {
    super(pos, mask, followCamera, dialogLayer);
  }

  // --------------------------------------------------------------------------------

  // STATE METHODS
  // ---------------------------------------------------------------------------------
  @Override
  public boolean isClickable() {
    final LoanGame game = LoanGame.instance(LoanGame.class);
    if (timePassed() && !game.hasKey(getName())) return true;
    return false;
  }

  protected final boolean timePassed() {
    // With the default of 0, the entity is available as soon as hoursPassed is at least 0.
    if (LoanGame.instance(LoanGame.class).hoursPassed >= availableAfter.get()) return true;
    return false;
  }

  // ---------------------------------------------------------------------------------

  // INTERACTION METHODS
  // ---------------------------------------------------------------------------------

  @Override
  public void moused() {
  }

  @Override
  public void clicked() {
    // The key is stored before clickedImpl runs, so clickedImpl already sees this entity as used.
    LoanGame.instance().addKey(getName());
    clickedImpl();
  }

  // ---------------------------------------------------------------------------------

  // IMPLEMENTATION METHODS
  // ------------------------------------------------------------------------------
  public abstract void clickedImpl();

  // ------------------------------------------------------------------------------

}
