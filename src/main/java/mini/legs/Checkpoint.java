/*
 * Editor-placed checkpoint with tag 3 and the checkpoint mask. Its output link points to a
 * BorgusPosition, which getRespawnPosition returns as the respawn pose. It is drawn only while
 * editing and is resizable through Scaleable2D.
 */
package mini.legs;

import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.V2D;

public class Checkpoint extends PositionHolder implements Scaleable2D {

    @Output
    public final SingleLink<Checkpoint, BorgusPosition> respawnPosition = new SingleLink<>(this, BorgusPosition.class, LinkConstraints.noOwnerReferences);

    public Checkpoint(V2D pos) {
        super(pos, 0);
        setTag(3);
        mask = Legs.me.CHECKMASK;
    }

    @Override
    public void step() { }

    public BorgusPosition getRespawnPosition() {
        // Resolves the link to the BorgusPosition that owns the linked input; the link must be
        // set.
        return (BorgusPosition) respawnPosition.get().getOwner();
    }

    @Override
    public void render() {
        // Not drawn during play.
        if (Legs.me.editor.isEditingEnabled()) {
            Legs.me.CHECKPOINT.render(0, x, y, xscale, yscale, 0, Legs.GHOST);
        }
    }

    @Override
    public void setScale(float newXScale, float newYScale, boolean tentative) {
        xscale = newXScale;
        yscale = newYScale;
    }

    @Override
    public float getXScale() {
        return xscale;
    }

    @Override
    public float getYScale() {
        return yscale;
    }
    
}
