/*
 * One-level snapshot of the global store and graveyard. Push takes Kryo copies of both, and pop
 * writes them back. Depth is only ever 0 or 1, and the assertions check this only when assertions
 * are enabled.
 */
package mini.track.dev;

import owg.util.data.KryoInstance;

import world.graveyard.Graveyard;

public class GlobalStoreStack
{
    private int currentDepth;

    private Object globalStore;
    private Graveyard graveyard;

    public void push()
    {
        assert currentDepth == 0;

        globalStore = GlobalStoreAccess.getGlobalStore();
        graveyard = (Graveyard) KryoInstance.kryo(null).copy(Graveyard.graveyard);

        currentDepth++;

    }

    public void pop()
    {
        // A pop without a matching push would restore null fields.
        assert currentDepth == 1;

        GlobalStoreAccess.setGlobalStore(globalStore);
        Graveyard.graveyard = graveyard;

        currentDepth--;
    }

    public boolean isEmpty() {
        if (currentDepth == 0)
            return true;
        else
            return false;
    }
}
