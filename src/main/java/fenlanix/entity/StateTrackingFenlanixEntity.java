/*
 * Entity that keeps a current state and a prev snapshot. prev starts as a Kryo copy of the initial
 * state, and beginStep copies state into it, so during the rest of a step prev holds the values
 * from before that step. Both fields are null when no state is given, and beginStep then does
 * nothing.
 */
package fenlanix.entity;

import owg.util.data.KryoInstance;
import owg.util.editor2d.InstanceList;

public abstract class StateTrackingFenlanixEntity<T extends EntityState> extends FenlanixEntity
{
    public final T state;
    public final transient T prev;

    public StateTrackingFenlanixEntity(InstanceList list, int depth, T state)
    {
        super(list, depth);
        this.state = state;

        if (state == null) prev = null;
        else prev = KryoInstance.kryo(null).copy(state);
    }

    public StateTrackingFenlanixEntity(InstanceList list)
    {
        this(list, 0, null);
    }

    public StateTrackingFenlanixEntity(InstanceList list, T state)
    {
        this(list, 0, state);
    }

    public StateTrackingFenlanixEntity(InstanceList list, int depth)
    {
        this(list, depth, null);
    }

    @Override
    public void beginStep()
    {
        if (state != null)
            state.copyTo(prev);
    }
}
