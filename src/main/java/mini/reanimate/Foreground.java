/*
 * An entity at depth -100000 that does nothing on step and forwards rendering to
 * Reanimate.me.front().
 */
package mini.reanimate;

import fenlanix.deprecated.Entity;

public class Foreground extends Entity {

    public Foreground()
    {
        super (0, 0);
        setDepth (-100000);
    }

    @Override
    public void step()
    {
    }

    @Override
    public void render()
    {
        Reanimate.me.front();
    }
}
