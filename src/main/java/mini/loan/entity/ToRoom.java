/*
 * A clickable room link. When clicked, it plays a sound and tells the editor to load a level file
 * built from the level name, with the hours passed added to the name when levelHasHour is set. Its
 * sprite is scaled to fit a 96-pixel square. While the mouse is over it, an arrow and a text label
 * are drawn under it. The active property decides if it can be clicked. When it can't and editing
 * is off, the sprite is not drawn and linked decals are moved off screen through getOffsetFor.
 */
package mini.loan.entity;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.geom.Rectangle2D;

import mini.loan.LoanGame;
import mini.loan.nonplaceable.ClickableEntity;
import mini.pacman.Decal;

import owg.util.data.property.Property;
import owg.util.editor2d.entity.SP;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

import world.Global;

public class ToRoom extends ClickableEntity implements AbstractDecalOffset {

  // MEMBER VARIABLES
  // -------------------------------------------------
  @Output
  private final LinkSet<AbstractDecalOffset, Decal> decals = AbstractDecalOffset.getLinkSet(this);

  // -------------------------------------------------
  private final Sprite sprite;
  private final float scale;
  private final Property<String> level = new Property<String>("tit");
  private final Property<String> text = new Property<String>("where");
  private final Property<Boolean> arrowRight = new Property<Boolean>(true);
  private final Property<Boolean> levelHasHour = new Property<Boolean>(false);
  /**
   * Its isActive() result is what isClickable returns.
   */
  private final Property<Active> active = new Property<Active>(Active.ALWAYS);

  private static final float SIZE = 96, SCALE = 2.25f;

  // CONSTRUCTORS
  // -------------------------------------------------------------------
  public ToRoom(final V2D pos, @SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)") @SP.FileList(folder = "sprites", fileTypes = SP.FileList.FileTypes.FILES, stringProcessor = TextureLib.TexNameStringProcessor.class)
      final String texture) {
    // The hit box is a 96 by 96 square centred on pos. It follows the camera and has no dialog
    // layer.
    super(pos, new Rectangle2D.Double(pos.x() - SIZE / 2, pos.y() - SIZE / 2, SIZE, SIZE), true, null);
    setDepth(-224);
    sprite = new Sprite(texture);
    // The larger texture side is fitted to SIZE. A 192 by 128 texture gives 96 / 192 = 0.5.
    scale = SIZE / Math.max(sprite.texture.width, sprite.texture.height);

  }

  // -------------------------------------------------------------------

  // DISPLAY METHODS
  // -------------------------------------------------------------------
  @Override
  public boolean isClickable() {
    return active.get().isActive();
  }

  private boolean isDisplayable() {
    // In editing mode it is always shown, even when inactive, so it can still be placed and
    // selected.
    if (!LoanGame.instance(LoanGame.class).editor.isEditingEnabled() && !isClickable()) return false;
    return true;
  }

  // -------------------------------------------------------------------
  @Override
  public void moused() {

  }

  @Override
  public void clicked() {
    Sound.playPitched("room");
    final LoanGame game = LoanGame.instance(LoanGame.class);
    // With level "tit", levelHasHour set and hoursPassed 3, this loads "levels/tit3.dat". Without
    // the flag it loads "levels/tit.dat".
    game.editor.gotoMap(Global.contentRelative("levels/" + level.get() + (levelHasHour.get() ? game.hoursPassed : "") + ".dat"));

  }

  @Override
  public void renderImpl(final Moused mouse) {
    if (isDisplayable()) {
      // The ordinal raises the sprite: 0 pixels when neutral, 1 when moused and 2 when pressed.
      sprite.render(0, pos.x(), pos.y() - mouse.ordinal(), scale, scale, 0);

      // The arrow and label are drawn only while moused or pressed.
      if (mouse.ordinal() > 0) {
        final MatrixStack mv = BogusCore.egl.modelviewMatrix();
        mv.push();
        {
          // The arrow and the text share one origin, 32 pixels below pos. The push and pop keep
          // this translation away from later drawing.
          mv.translated(pos.x(), pos.y() + 32, 0);
          LoanGame game = LoanGame.instance(LoanGame.class);
          // A negative x scale mirrors the arrow when arrowRight is false. The x size is 2.25 *
          // 0.875 = 1.96875 either way.
          game.arrow.render(0, 0, 0, arrowRight.get() ? SCALE * 0.875f : -SCALE * 0.875f, SCALE, 0);
          game.font.render(BogusCore.egl, text.get(), 0, 0, Compass.CENTER);
        }
        mv.pop();
      }
    }
  }

  @Override
  public String getTooltip() {
    return null;
  }

  // -------------------------------------------------------------------

  @Override
  public V2D getOffsetFor(final Decal decal) {
    // Hidden entities push their decals 1600 pixels up, out of view.
    return isDisplayable() ? V2D.ZERO : OFFSCREEN;
  }

  private static final V2D OFFSCREEN = new V2D(0, -1600);

}
