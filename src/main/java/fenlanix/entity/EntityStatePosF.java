/*
 * Adds a single-precision position that bypasses the reflective copiers; after the inherited
 * fields, it is copied and blended component by component.
 */
package fenlanix.entity;

import mini.sleuth.game.entities.CellEntity;

import owg.util.euclidian.VXF;

public class EntityStatePosF <T extends VXF> extends EntityState {
    @EntityState.Handled
    public final T pos;
    
    public EntityStatePosF(T pos) {
        this.pos = pos;
    }

    @Override
    public void copyTo(EntityState e) {
        super.copyTo(e);
        pos.toFloat((((EntityStatePosF<?>) e).pos.array()), 0);
    }

    @Override
    public void lerpFrom(EntityState prev, EntityState now, float weight) {
        super.lerpFrom(prev, now, weight);
        float[] p = pos.array();
        float[] pprev = ((EntityStatePosF<?>) prev).pos.array();
        float[] pnow = ((EntityStatePosF<?>) now).pos.array();
        // Blends each component with CellEntity.lerp; prev's and now's arrays must be at least as
        // long as this one.
        for(int i = 0; i < p.length; ++i) p[i] = CellEntity.lerp(pprev[i], pnow[i], weight);
    }
}
