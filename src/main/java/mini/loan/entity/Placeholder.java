/*
 * A marker entity that holds a position, a uniform scale, an angle and an editable depth, and
 * draws the game's placeholder sprite with them. Once started it sets itself invisible.
 * ClickableDebitor can be built from one, copying its position, mask, depth and angle. The static
 * getMask works out the hit box from any position and scale, so callers without an instance can
 * get the same box.
 */
package mini.loan.entity;

import fenlanix.tmgc.TamagotchiManager;

import java.awt.geom.Rectangle2D;

import mini.loan.LoanGame;
import mini.loan.nonplaceable.PlaceholderConsumerEntity;
import mini.owg.MinEntity;

import owg.util.data.property.Property;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.V2D;

public class Placeholder extends MinEntity implements Scaleable2D, Rotateable2D, Startable2D {

  public float scale = 1;
  public float angle = 0;

  public final Property<Integer> depthProperty;

  /**
   * Input link to at most one PlaceholderConsumerEntity; the constraint rejects links from this
   * entity to itself.
   */
  @SuppressWarnings("unchecked")
  @Input
  public final SingleLink<Placeholder, PlaceholderConsumerEntity> owner = new SingleLink<>(this, PlaceholderConsumerEntity.class,
      LinkConstraints.noSelfReferences);

  public Placeholder(final V2D pos, final int depth) {
    super(pos);

    // The callback passes the new value to setDepth and returns getDepth(), so the property keeps
    // whatever depth the entity actually ended up with.
    depthProperty = new Property<Integer>((prop, oldd, newd) -> {
      this.setDepth(newd);
      return this.getDepth();
    }, depth);
    
  }

  private static final float width = 44;
  private static final float height = 55;

  public static Rectangle2D.Double getMask(final double x, final double y, final float scale) {
    // The 44 by 55 box is scaled, then moved left and up by the origin fractions of its scaled
    // size. For example, with an origin of (0.5, 1) at scale 2, it would span x-44 to x+44 and
    // y-110 to y.
    return new Rectangle2D.Double(x - width * TamagotchiManager.TAMAGOTCHI_ORIGIN.x() * scale, y - height * TamagotchiManager.TAMAGOTCHI_ORIGIN.y() * scale, width * scale,
        height * scale);
  }

  public final Rectangle2D.Double getMask() {
    return getMask(pos.x(), pos.y(), scale);
  }

  @Override
  public void step() {

  }

  @Override
  public void render() {
    LoanGame.instance(LoanGame.class).placeholder.render(0, pos.x(), pos.y(), scale, scale, angle);
  }

  @Override
  public void setScale(final float newXScale, final float newYScale, final boolean tentative) {
    // The two scales are averaged, so a non-uniform request becomes uniform. A request of 1 and 3
    // gives 2.
    scale = (newXScale + newYScale) / 2;
  }

  @Override
  public float getXScale() {
    return scale;
  }

  @Override
  public float getYScale() {
    return scale;
  }

  @Override
  public void start() {
    this.setVisible(false);
  }

  @Override
  public float getAngle() {
    return angle;
  }

  @Override
  public void setAngle(final float newAngle, final boolean tentative) {
    angle = newAngle;
  }

}
