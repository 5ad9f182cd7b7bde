/*
 * Editor-placed offset source for linked decals. Each step feeds the previous value of each axis
 * through that axis's chosen OffsetType, then scales the result by the multiplier. The same offset
 * goes to every decal that asks for one.
 */
package mini.loan.entity;

import mini.owg.MinEntity;
import mini.pacman.Decal;

import owg.util.data.property.Property;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.V2D;

public class DecalOffset extends MinEntity implements AbstractDecalOffset {

    @Output
    private final LinkSet<AbstractDecalOffset, Decal> decals = AbstractDecalOffset.getLinkSet(this);

    public final Property<OffsetType> xOffsetProperty;
    public final Property<OffsetType> yOffsetProperty;

    public V2D multiplier = new V2D();

    /**
     * The change handler writes the new value straight into multiplier, so the next step uses the
     * new scale without extra syncing.
     */
    public final Property<Double> xMultProperty = new Property<>((p, o, n) -> {
        multiplier.x(n);
        return n;
    }, 0.0);

    public final Property<Double> yMultProperty = new Property<>((p, o, n) -> {
        multiplier.y(n);
        return n;
    }, 0.0);

    public DecalOffset(final V2D pos, final OffsetType xOffset, final OffsetType yOffset) {
        super(pos);
        xOffsetProperty = new Property<>((p, o, n) -> n, OffsetType.class, xOffset);
        yOffsetProperty = new Property<>((p, o, n) -> n, OffsetType.class, yOffset);
    }


    private V2D offset = new V2D();
    private V2D current = new V2D();
    @Override
    public void step() {
        // Each axis's new value comes from its own value on the previous step, so the OffsetType
        // acts as an update rule rather than a fixed value.
        current = new V2D(xOffsetProperty.get().val(current.x()), yOffsetProperty.get().val(current.y()));
        offset = new V2D(current.x() * multiplier.x(), current.y() * multiplier.y());
    }

    @Override
    public void render() {
    }

    @Override
    public V2D getOffsetFor(final Decal decal) {
        // The decal argument is ignored. Each step replaces the returned object rather than
        // changing it, so a caller holding an older offset does not see later steps.
        return offset;
    }

}
