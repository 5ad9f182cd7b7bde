/*
 * The state holds the float position vector, while speed lives on the entity and is not
 * interpolated. Each end step adds speed to the position before the inherited end-step work runs.
 */
package fenlanix.entity;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.VXF;

/**
 * Entity with a single-precision position and optional speed, rendered
 * interpolated between updates.
 * 
 */
public abstract class FenlanixEntityPosF <T extends VXF, U extends EntityStatePosF<T>> extends LerpedFenlanixEntity<U> {
    public T speed;

    public FenlanixEntityPosF(InstanceList list, int depth, U state) {
        super(list, depth, state);
    }
    
    public FenlanixEntityPosF(InstanceList list, U state) {
        super(list, 0, state);
    }
    
    public double getX() {
        return state.pos.x();
    }

    public double getY() {
        return state.pos.y();
    }

    /**
     * Coordinates are narrowed to float. Writing prev as well as state makes the next interpolated
     * render blend two equal positions rather than sliding from the old place. tentative is not
     * used.
     */
    public void setLocation(double x, double y, boolean tentative) {
        float[] p = state.pos.array();
        p[0] = (float) x;
        p[1] = (float) y;
        p = prev.pos.array();
        p[0] = (float) x;
        p[1] = (float) y;
    }

    // LIFECYCLE /////////////////////////////////////

    protected void applySpeed() {
        if (speed == null)
            return;
        // Adds speed component by component, so speed needs at least as many components as pos.
        for(int i = 0; i < state.pos.array().length; ++i) state.pos.array()[i] += speed.array()[i];
    }

    @Override
    public void endStep() {
        // Moving first means end-step listeners see the updated position.
        applySpeed();
        super.endStep();
    }
    
    public static abstract class FenlanixEntityVXF<T extends VXF> extends FenlanixEntityPosF<T, EntityStatePosF<T>> {
        public FenlanixEntityVXF(InstanceList list, T pos) {
            this(list, 0, pos);
        }
        
        public FenlanixEntityVXF(InstanceList list, int depth, T pos) {
            super(list, depth, new EntityStatePosF<>(pos));
        }
    }
}
