/*
 * Entity at depth 100000 with no step logic, whose rendering calls Reanimate.me.back().
 */
package mini.reanimate;

import fenlanix.deprecated.Entity;

public class Background extends Entity {

    public Background(){
        super(0,0);
        setDepth(100000);
    }

    @Override
    public void step(){
    }

    @Override
    public void render(){
        Reanimate.me.back();
    }
}
