/*
 * The base for entities that react to the mouse. Each has a hit mask, a flag saying if it follows
 * the camera, and an optional dialog layer. The Mouse individual stores which entity is under the
 * mouse. isMouseable gives the test it can apply: the entity must be on the same dialog layer, be
 * clickable and contain the point. Each step destroys the entity once its dialog layer is
 * destroyed. Otherwise it runs the normal step and then stepImpl. render and back work out the
 * mouse state and call the subclass hooks. For camera-following entities they first move the
 * matrix by the camera position. getMask subtracts the camera position for the other entities, so
 * hit tests use coordinates relative to the camera in both cases.
 */
package mini.loan.nonplaceable;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import loc.Masked;

import mini.loan.LoanGame;
import mini.owg.MinEntity;

import owg.util.editor2d.Camera2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public abstract class ClickableEntity extends MinEntity implements Masked {

  // MEMBER VARIABLES
  // ------------------------------------------------------------------
  private final Rectangle2D.Double mask;
  private final boolean followCamera;
  protected final GameStopperDialog dialogLayer;

  /**
   * Subclasses use the declaration order as the ordinal for a pixel lift: NEUTRAL 0, MOUSED 1,
   * PRESSED 2. Reordering the constants would change that.
   */
  public static enum Moused {
    NEUTRAL(false, false),
    MOUSED(true, false),
    PRESSED(true, true);

    public boolean moused;
    public boolean pressed;

    private Moused(final boolean moused, final boolean pressed) {
      this.moused = moused;
      this.pressed = pressed;
    }
  }

  // ------------------------------------------------------------------

  // CONSTRUCTOR
  // ----------------------------------------------------------------------
  public ClickableEntity(final V2D pos, final Rectangle2D.Double mask, final boolean followCamera, final GameStopperDialog dialogLayer) {
    super(pos);
    this.mask = mask;
    this.followCamera = followCamera;
    this.dialogLayer = dialogLayer;
  }

  // ----------------------------------------------------------------------

  // FACILITY
  // ---------------------------------------------------------------------------------
  protected static boolean mousePressed() {
    // This is true while the left mouse button is held down.
    return Input.checkButton(MouseEvent.BUTTON1);
  }

  public abstract String getTooltip();

  public boolean isMoused() {
    // Compares by reference against the one entity the Mouse marks as under the pointer.
    if (LoanGame.instance().getIndividual(Mouse.class).moused == this) return true;
    return false;
  }

  // ---------------------------------------------------------------------------------

  // STATE METHODS
  // ------------------------------------------------------------------------------
  public abstract boolean isClickable();

  public final boolean isMouseable(final Point mouse, final GameStopperDialog mouseDialogLayer) {
    // The layers are compared by reference. An entity with no dialog layer matches only when the
    // mouse's layer is also null.
    if (dialogLayer != mouseDialogLayer) return false;
    if (isClickable() && getMask().contains(mouse)) return true;
    return false;
  }

  // ------------------------------------------------------------------------------

  // STEP METHODS
  // -----------------------------------------------------------------------------------
  @Override
  public final void step() {
    // Entities that belong to a dialog are removed with it and are not stepped again.
    if (dialogLayer != null && dialogLayer.isDestroyed()) this.destroy();
    else {
      super.step();
      stepImpl();
    }
  }

  public void stepImpl() {
  }

  // -----------------------------------------------------------------------------------

  // INTERACTION METHODS
  // -----------------------------------------------------------------------------
  public abstract void moused();

  public abstract void clicked();

  // -----------------------------------------------------------------------------

  // DISPLAY METHODS
  // ------------------------------------------------------------------------------
  @Override
  public Rectangle2D.Double getMask() {
    if (followCamera) return mask;
    else {
      final Camera2D camera = LoanGame.instance(LoanGame.class).camera;
      // For entities that don't follow the camera, the mask is shifted into camera-relative space.
      // A mask at x 100 with the camera at x 40 is tested at x 60.
      return new Rectangle2D.Double(mask.x - camera.pos.x(), mask.y - camera.pos.y(), mask.width, mask.height);
    }
  }

  protected final Moused deriveMousedState() {
    // A press counts only while the entity is under the mouse. Otherwise the state is NEUTRAL even
    // with the button down.
    if (!isMoused()) return Moused.NEUTRAL;
    if (mousePressed()) return Moused.PRESSED;
    return Moused.MOUSED;
  }

  public final void back() {
    if (followCamera) {
      final Camera2D camera = LoanGame.instance(LoanGame.class).camera;
      final MatrixStack mv = BogusCore.egl.modelviewMatrix();
      mv.push();
      {
        mv.translated(camera.pos.x(), camera.pos.y(), 0);
        backImpl(deriveMousedState());
      }
      mv.pop();
    }
    else {
      backImpl(deriveMousedState());
    }
  }

  @Override
  public final void render() {
    if (followCamera) {
      final Camera2D camera = LoanGame.instance(LoanGame.class).camera;
      final MatrixStack mv = BogusCore.egl.modelviewMatrix();
      mv.push();
      {
        mv.translated(camera.pos.x(), camera.pos.y(), 0);
        renderImpl(deriveMousedState());
      }
      mv.pop();
    }
    else {
      renderImpl(deriveMousedState());
    }
  }

  public void backImpl(final Moused mouse) {
    // By default the back pass draws the same as the main pass.
    renderImpl(mouse);
  }

  public abstract void renderImpl(Moused mouse);
  // ------------------------------------------------------------------------------

}
