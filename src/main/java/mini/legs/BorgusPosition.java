/*
 * Editor marker that stores a Borgus pose as four foot coordinates. By default the feet sit 24
 * units left and right of the placed position and 24 units below it. Borgus and Checkpoint read
 * this pose through getFeetPositions.
 */
package mini.legs;

import fenlanix.deprecated.Entity;

import owg.util.data.Pair;
import owg.util.data.property.Property;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.V2D;

public class BorgusPosition extends Entity {
    private final Property<Double> leftX;
    private final Property<Double> leftY;
    private final Property<Double> rightX;
    private final Property<Double> rightY;

    @Input
    public final SingleLink<BorgusPosition, PositionHolder> owner = new SingleLink<>(this, PositionHolder.class, LinkConstraints.noOwnerReferences);

    public BorgusPosition(V2D position) {
        super(position);
        leftX = new Property<>((v, f, t) -> t, x - 24);
        leftY = new Property<>((v, f, t) -> t, y + 24);
        rightX = new Property<>((v, f, t) -> t, x + 24);
        rightY = new Property<>((v, f, t) -> t, y + 24);
    }

    @Override
    public void step() { }

    @Override
    public void setLocation(double newX, double newY, boolean tentative) {
        // Moving the marker shifts all four foot coordinates by the same delta, so the pose keeps
        // its shape.
        double addX = newX - x, addY = newY - y;
        x = newX;
        y = newY;
        rightX.set(rightX.get() + addX);
        rightY.set(rightY.get() + addY);
        leftX.set(leftX.get() + addX);
        leftY.set(leftY.get() + addY);
    }

    public Pair<V2D, V2D> getFeetPositions() {
        return new Pair<>(new V2D(leftX.get(), leftY.get()), new V2D(rightX.get(), rightY.get()));
    }

    @Override
    public void render() {
        // While editing, the marker's own x and y are reset to the body position derived from the
        // feet, so the body ghost follows the stored feet. The left foot ghost is mirrored.
        if (Legs.me.editor.isEditingEnabled()) {
            V2D point = Borgus.getBodyPositionFromFeet(getFeetPositions());
            x = point.x();
            y = point.y();

            Legs.me.GHOST_BODY.render(0, x, y, 1, 1, 0, Legs.GHOST);
            Legs.me.GHOST_FOOT.render(0, rightX.get(), rightY.get(), 1, 1, 0, Legs.GHOST);
            Legs.me.GHOST_FOOT.render(0, leftX.get(), leftY.get(), -1, 1, 0, Legs.GHOST);
        }
    }
}
