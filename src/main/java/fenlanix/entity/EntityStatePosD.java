/*
 * Adds a double-precision position that bypasses the reflective copiers; after the inherited
 * fields, it is copied and blended component by component.
 */
package fenlanix.entity;

import mini.sleuth.game.entities.CellEntity;

import owg.util.euclidian.VXD;

public class EntityStatePosD <T extends VXD> extends EntityState {
    @EntityState.Handled
    public final T pos;
    
    public EntityStatePosD(T pos) {
        this.pos = pos;
    }

    @Override
    public void copyTo(EntityState e) {
        super.copyTo(e);
        pos.toDouble((((EntityStatePosD<?>) e).pos.array()), 0);
    }

    @Override
    public void lerpFrom(EntityState prev, EntityState now, float weight) {
        super.lerpFrom(prev, now, weight);
        double[] p = pos.array();
        double[] pprev = ((EntityStatePosD<?>) prev).pos.array();
        double[] pnow = ((EntityStatePosD<?>) now).pos.array();
        // Blends each component with CellEntity.lerp; prev's and now's arrays must be at least as
        // long as this one.
        for(int i = 0; i < p.length; ++i) p[i] = CellEntity.lerp(pprev[i], pnow[i], weight);
    }
}
