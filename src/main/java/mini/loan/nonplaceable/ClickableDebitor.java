/*
 * A clickable view of a Debitor that drops in from above and grows to its target scale. Every
 * constructor leads to the first one. The others build the mask from a Placeholder, copying its
 * depth and angle, or from a position and scale through Placeholder.getMask. Each step eases the
 * shown scale toward the target and adds gravity to the fall until the offset reaches zero.
 * Drawing moves, scales and rotates the matrix, then hands off to Debitor.render. The renderRel
 * hook runs after the scale and rotation are undone.
 */
package mini.loan.nonplaceable;

import bogus.core.BogusCore;

import java.awt.geom.Rectangle2D;

import mini.loan.Debitor;
import mini.loan.entity.Placeholder;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public class ClickableDebitor extends ClickableEntity implements Ephemeral {

  // MEMBER VARIABLES
  // -------------------------------------------------------------
  protected final Debitor debitor;
  private final float scale;
  private float angle = 0;

  /**
   * atScale starts at 0 so the debitor grows in. If Calc.random returns values in [0, 1), the
   * debitor starts 50 to 120 pixels above its place with a downward speed of 7 to 11.
   */
  private float atScale = 0, yOffset = -50 - Calc.random() * 70, vsp = 7 + Calc.random() * 4;

  // -------------------------------------------------------------

  // CONSTRUCTORS
  // ------------------------------------------------------------------
  public ClickableDebitor(final V2D pos, final Rectangle2D.Double mask, final boolean followCamera, final Debitor debitor) {
    super(pos, mask, followCamera, null);
    this.debitor = debitor;
    // 44 is the unscaled placeholder mask width
    scale = (float) mask.width / 44;
  }

  public ClickableDebitor(final Placeholder placeholder, final boolean followCamera, final Debitor debitor) {
    // The position is cloned so this entity doesn't share the placeholder's V2D.
    this(placeholder.pos.clone(), placeholder.getMask(), followCamera, debitor);
    this.setDepth(placeholder.getDepth());
    angle = placeholder.angle;
  }

  public ClickableDebitor(final V2D pos, final float scale, final boolean followCamera, final Debitor debitor) {
    this(pos, Placeholder.getMask(pos.x(), pos.y(), scale), followCamera, debitor);
  }

  // ------------------------------------------------------------------

  // STEP METHODS
  // ---------------------------------------------------------------

  @Override
  public void stepImpl() {
    // Each step moves atScale a share of the way toward scale, through Calc.approachDiv with a
    // divisor of 4.
    atScale = Calc.approachDiv(atScale, scale, 4);
    if (yOffset < 0) {
      vsp += 1.4f;
      // Starting at -100 with vsp 7, the first step makes vsp 8.4 and yOffset -91.6. The min
      // clamps the offset at 0 so it can't overshoot, and once it is 0 the fall stops.
      yOffset = Math.min(0, yOffset + vsp);
    }
  }

  @Override
  public final void clicked() {
    // The method is final so subclasses respond only through clickedImpl.
    clickedImpl();
  }

  public void clickedImpl() {

  }

  // ---------------------------------------------------------------

  // DISPLAY METHODS
  // ------------------------------------------------------------------

  protected void render(final Moused mouse, final boolean ugly, final boolean item) {
    final MatrixStack mv = BogusCore.egl.modelviewMatrix();
    mv.push();
    {
      // The ordinal lifts the debitor by 1 pixel when moused and 2 when pressed, on top of the
      // falling offset.
      mv.translated(pos.x(), pos.y() - mouse.ordinal() + yOffset, 0);
      mv.push();
      {
        mv.scalef(atScale, atScale, 1);
        mv.rotatef(-angle, 0, 0, 1);
        // The last argument is true whenever the mouse is over the entity, whether or not it is
        // pressed.
        debitor.render(mv, ugly, item, mouse != Moused.NEUTRAL);
      }
      mv.pop();
      // This runs after the inner pop, so anything drawn relative to the entity is not scaled or
      // rotated.
      renderRel(mouse);
    }
    mv.pop();
  }

  public void renderRel(final Moused mouse) {
  }

  @Override
  public void backImpl(final Moused mouse) {
    // The back pass draws with ugly set to true, and the main pass with it false.
    render(mouse, true, true);
  }

  @Override
  public void renderImpl(final Moused mouse) {
    render(mouse, false, true);
  }

  // ------------------------------------------------------------------

  // STATE METHODS
  // ----------------------------------------------------------------

  @Override
  public boolean isClickable() {
    return true;
  }

  // ----------------------------------------------------------------

  // INTERACTION METHODS
  // --------------------------------------------------------------------
  @Override
  public void moused() {

  }

  // --------------------------------------------------------------------

  // FACILITY METHODS
  // -----------------------------------------------------------------

  @Override
  public String getTooltip() {
    return null;
  }

  // -----------------------------------------------------------------

}
