/*
 * Base for holdable containers that take damage when presented to or thrown at something, and
 * break open once the subclass says so. Either collision hook first runs a subclass callback, then
 * die. The result of die goes into the collision state: the container itself while it survives, or
 * its released contents once broken. A survived hit also starts a short shake drawn by render2.
 */
package mini.sleuth.game.entities;

import mini.sleuth.game.Container;
import mini.sleuth.game.ExplicitlyInteractive;
import mini.sleuth.game.entities.placeable.Borgus;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public abstract class BreakableContainerEntity extends HoldableCellEntity implements Container, ExplicitlyInteractive{
    public BreakableContainerEntity(V2D pos){
        // Placed in the grid when created.
        super(pos, true, true);
    }
    
    private HoldableCellEntity contents;

    @Override
    public final int weight(){
        // Weight includes whatever is inside, recursively when the contents are containers too.
        if(contents != null)
            return baseWeight() + contents.weight();
        else
            return baseWeight();
    }
    
    protected abstract int baseWeight();

    @Override
    public final void setContents(HoldableCellEntity contents){
        this.contents = contents;
    }

    protected final HoldableCellEntity die(){
        if(shouldBreak()){
            brokenEvent();
            HoldableCellEntity held = contents;
            // Contents are cleared so a broken container cannot release them twice. The result is
            // null if the container was empty.
            contents = null;
            
            return held;
        }else{
            fx = 1;
            damagedEvent();
            
            return this;
        }
    }
    
    protected abstract boolean shouldBreak();
    
    protected abstract void brokenEvent();
    
    protected abstract void damagedEvent();
    
    @Override
    public final Borgus.CollisionState presentedCollisionEvent(Borgus.CollisionState state){
        presentedCollisionEvent2(state.a);
        
        state.b = die();
        return state;
    }
    
    protected abstract void presentedCollisionEvent2(HoldableCellEntity b);
    
    @Override
    public final Borgus.CollisionState throwCollisionEvent(Borgus.CollisionState state){
        thrownCollisionEvent2(state.b);
        
        state.a = die();
        return state;
    }
    
    protected abstract void thrownCollisionEvent2(CellEntity a);
    
    private float fx = 0;
    @Override
    protected final void render2(MatrixStack mv){
        // Jitter of up to four pixels times fx each frame, with fx easing back toward 0.
        mv.translated(Calc.rangedRandom(fx * 4), Calc.rangedRandom(fx * 4), 0);
        fx = Calc.approachDiv(fx, 0f, 8);
        
        renderAsHoldable(mv);
    }
}
