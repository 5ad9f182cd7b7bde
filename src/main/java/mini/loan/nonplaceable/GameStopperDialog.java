/*
 * The base for dialog layers. Each one adds itself to the Mouse's game stoppers when created and
 * removes itself when destroyed. ClickableEntities that name a dialog as their layer can be moused
 * only while the Mouse checks that layer, and they destroy themselves once the dialog is gone.
 * Drawing is moved by the camera position, so renderImpl works in coordinates relative to the
 * camera. The static helpers draw headers and scaled fields with default colours. The Field inner
 * class lays out a header above a value and can add a tooltip area that draws the field.
 */
package mini.loan.nonplaceable;

import bogus.core.BogusCore;

import fenlanix.tmgc.Tamagotchi;

import java.awt.geom.Rectangle2D;

import mini.loan.LoanGame;
import mini.loan.nonplaceable.dialog.TooltipSpot;
import mini.owg.MinEntity;

import owg.util.editor2d.Camera2D;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public abstract class GameStopperDialog extends MinEntity implements Ephemeral {

  // CONSTANTS
  // ------------------------------------------------------------------------
  public static final int DEPTH = -240;

  // ------------------------------------------------------------------------

  // CONSTRUCTOR
  // ---------------------------------------------------------------------------------------------
  public GameStopperDialog(final V2D pos) {
    super(pos);
    this.setDepth(DEPTH);
    // The dialog registers itself here, during construction, before any subclass constructor body
    // runs.
    LoanGame.instance(LoanGame.class).getIndividual(Mouse.class).addGameStopper(this);
  }

  // ---------------------------------------------------------------------------------------------

  // STEP/INTERACTION METHODS
  // ----------------------------------------------------------------
  @Override
  public final void destroy() {
    // The steps run in this order: leave the Mouse's list, do the base destroy, then run the
    // subclass's destroyImpl.
    LoanGame.instance(LoanGame.class).getIndividual(Mouse.class).removeGameStopper(this);
    super.destroy();
    destroyImpl();
  }

  public abstract void destroyImpl();

  // ----------------------------------------------------------------

  // DISPLAY METHODS
  // -------------------------------------------------------------------
  protected static void header(final TTFFontRenderer font, final V2D pos, final String message, final Compass c) {
    // Headers default to BOGUSBLUE and are drawn unscaled at pos. The font keeps that colour
    // afterwards.
    header(font, ColorF.BOGUSBLUE, pos, message, c);
  }

  protected static void header(final TTFFontRenderer font, final ColorF color, final V2D pos, final String message, final Compass c) {
    font.setColor(color);
    font.render(BogusCore.egl, message, (float) pos.x(), (float) pos.y(), c);
  }

  protected static void field(final TTFFontRenderer font, final MatrixStack mv, final V2D pos, final String message, final Compass c) {
    // Fields default to the OUTLINE colour at a scale of 1.5.
    field(font, Tamagotchi.OUTLINE, mv, pos, 1.5f, message, c);
  }

  protected static void field(final TTFFontRenderer font, final MatrixStack mv, final V2D pos, final float scale, final String message, final Compass c) {
    field(font, Tamagotchi.OUTLINE, mv, pos, scale, message, c);
  }

  protected static void field(final TTFFontRenderer font, final ColorF color, final MatrixStack mv, final V2D pos, final String message, final Compass c) {
    field(font, color, mv, pos, 1.5f, message, c);
  }

  protected static void field(final TTFFontRenderer font, final ColorF color, final MatrixStack mv, final V2D pos, final float scale, final String message,
      final Compass c) {
    mv.push();
    {
      mv.translated(pos.x(), pos.y(), 0);
      // The scale comes after the move, so the text grows around pos and not around the origin.
      mv.scalef(scale, scale, 1f);
      font.setColor(color);
      font.render(BogusCore.egl, message, 0, 0, c);
    }
    mv.pop();
  }

  protected static void resetFontColor(final TTFFontRenderer font) {
    // OUTLINE is the colour the helpers and Field.render treat as the font's resting colour.
    font.setColor(Tamagotchi.OUTLINE);
  }

  @Override
  public final void render() {
    final Camera2D camera = LoanGame.instance(LoanGame.class).camera;
    final MatrixStack mv = BogusCore.egl.modelviewMatrix();
    mv.push();
    {
      // Dialogs are drawn relative to the camera, matching the camera-following ClickableEntities
      // on their layer.
      mv.translated(camera.pos.x(), camera.pos.y(), 0);
      renderImpl();
    }
    mv.pop();
  }

  public abstract void renderImpl();

  // -------------------------------------------------------------------

  // CLASSES
  // ----------------------------------------------------------------------------
  public class Field {

    private final String header, field;
    private final V2D pos;
    /**
     * This is the unscaled vertical distance from the header origin to the field origin, worked
     * out once in the constructor.
     */
    private final double fieldOffset;
    private final Compass origin;
    private final float fieldScale;
    /**
     * When null, the field is drawn in OUTLINE.
     */
    private final ColorF fieldColor;

    public Field(final V2D pos, final Compass origin, final String header, final String field, final float fieldScale, final TTFFontRenderer font,
        final ColorF fieldColor, final GameStopperDialog dialogLayer, final String tooltip) {
      this.header = header;
      this.field = field;
      this.pos = pos;

      final float hHeader = header == null ? 0 : font.getStringHeight(header);
      final float hField = field == null ? 0 : font.getStringHeight(field);

      this.fieldColor = fieldColor;

      // With an origin of dy 0 and a header 20 high, the field sits 20 below the header. With dy
      // 1, a field 20 high and scale 1.5, the shift is 30. In-between dy values blend the two.
      fieldOffset = (1 - origin.dy) * hHeader + origin.dy * hField * fieldScale;

      this.origin = origin;
      this.fieldScale = fieldScale;

      if (tooltip != null) {
        final Field outer = this;
        final float wHeader = header == null ? 0 : font.getStringWidth(header);
        final float wField = field == null ? 0 : font.getStringWidth(field);
        final float wMax = Math.max(wHeader, wField);

        // The area is as wide as the wider string and as tall as both unscaled heights added
        // together. It is moved left by width * dx and up by the header height, or the field
        // height when there is no header, times dy. It follows the camera and belongs to the given
        // dialog layer.
        new TooltipSpot(null, new Rectangle2D.Double(pos.x() - wMax * origin.dx, pos.y() - (header == null ? hField : hHeader) * origin.dy, wMax, hHeader + hField),
            true, dialogLayer, tooltip) {

          @Override
          public void renderImpl(final Moused mouse) {
            // The tooltip spot draws this Field with the current modelview matrix, so the field is
            // drawn by the spot.
            outer.render(BogusCore.egl.modelviewMatrix(), font);

          }
        };
      }
    }

    protected V2D getOffset() {
      // A hook for subclasses. The offset is added to pos each time the field is drawn.
      return V2D.ZERO;
    }

    public void render(final MatrixStack mv, final TTFFontRenderer font) {
      mv.push();
      {
        final V2D offset = getOffset();
        mv.translated(pos.x() + offset.x(), pos.y() + offset.y(), 0);
        if (header != null) {
          font.setColor(ColorF.BOGUSBLUE);
          font.render(BogusCore.egl, header, 0, 0, origin);
        }

        if (field != null) {
          // The offset is applied before the scale, so it is in unscaled units while the field
          // text is scaled.
          mv.translated(0, fieldOffset, 0);
          mv.scalef(fieldScale, fieldScale, 1f);
          if (fieldColor == null) {
            font.setColor(Tamagotchi.OUTLINE);
            font.render(BogusCore.egl, field, 0, 0, origin);
          }
          else {
            font.setColor(fieldColor);
            font.render(BogusCore.egl, field, 0, 0, origin);
            // Every path ends with the font set to OUTLINE, so a custom field colour does not
            // carry over to later text.
            font.setColor(Tamagotchi.OUTLINE);
          }
        }
        else {
          font.setColor(Tamagotchi.OUTLINE);
        }
      }
      mv.pop();
    }
  }
  // ----------------------------------------------------------------------------

}
