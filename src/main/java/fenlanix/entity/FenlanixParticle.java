/*
 * Particle whose progress lives in its interpolated state, so FieldCopierFloat blends progress
 * between renders.
 */
package fenlanix.entity;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.VXF;

public abstract class FenlanixParticle<T extends VXF> extends FenlanixEntityPosF<T, FenlanixParticle.State<T>> implements Ephemeral {
    public float deltaProgress; 
    
    public static class State<T extends VXF> extends EntityStatePosF<T> {
        public float progress;

        public State(T pos) {
            super(pos);
        }        
    }

    public FenlanixParticle(InstanceList list, int depth, T pos, float deltaProgress) {
        super(list, depth, new State<>(pos));
        this.deltaProgress = deltaProgress;
    }

    @Override
    public void step() {
        // Example: with deltaProgress 0.25 the particle is destroyed on its fourth step; a zero or
        // negative rate never reaches 1 here.
        if((state.progress += deltaProgress) >= 1f) destroy();
    }
}
