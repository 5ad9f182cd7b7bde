/*
 * Keeps a third state, lerp, that starts as a KryoInstance copy of the initial state. Every render
 * refills it from prev, state and the interpolation factor, then passes it to renderLerped.
 */
package fenlanix.entity;

import bogus.core.BogusCore;

import owg.util.data.KryoInstance;
import owg.util.editor2d.InstanceList;

public abstract class LerpedFenlanixEntity <T extends EntityState> extends StateTrackingFenlanixEntity<T> {
    protected final T lerp;
    
    public LerpedFenlanixEntity(InstanceList list, int depth, T state) {
        super(list, depth, state);
        if(state == null) lerp = null; else lerp = KryoInstance.kryo(null).copy(state);
    }
    public LerpedFenlanixEntity(InstanceList list) {
        this(list, 0, null);
    }
    public LerpedFenlanixEntity(InstanceList list, T state) {
        this(list, 0, state);
    }
    public LerpedFenlanixEntity(InstanceList list, int depth) {
        this(list, depth, null);
    }
    
    @Override
    public void render() {
        // With no state, lerp is null and renderLerped receives null.
        if(lerp != null) lerp.lerpFrom(prev, state, getInterp());
        renderLerped(lerp);
    }
    
    public float getInterp() {
        return BogusCore.getInterp();
    }
    
    public abstract void renderLerped(T lerpedState);
}
