/*
 * Runs a holdable creature that, when thrown, flies to whatever it hit, steals from it, and hands
 * the prize to the Borgus before flying back to its nest. A throw fills a queue of steps. step
 * moves an off-grid flight point toward the current goal and runs the next queued step each time
 * that goal is reached, and most steps set a new goal. While the queue has work, the normal sprite
 * is hidden and render3 draws the flight instead. The last queued step docks it in its nest and
 * destroys it.
 */
package mini.sleuth.game.entities;

import audio.Audio;

import bogus.core.BogusCore;

import java.util.LinkedList;
import java.util.Queue;

import mini.sleuth.Sleuth;
import mini.sleuth.game.Interactive;
import mini.sleuth.game.Thievable;
import mini.sleuth.game.entities.placeable.Borgus;
import mini.sleuth.game.entities.placeable.Nest;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Birgus extends HoldableCellEntity {
    public Birgus(V2D pos, Nest home){
        // Not placed in the grid at creation, and never counted as grid-affecting.
        super(pos, false, false);
        this.home = home;
    }
    
    @Override
    public String name(){
        return "Birgus";
    }
    
    private final ColorF nametag = new ColorF("#8ACEB8");
    @Override
    public ColorF nametagColor(){
        return nametag;
    }
    
    @Override
    public void renderAsHoldable(MatrixStack mv){
        render2(mv);
    }
    
    @Override
    public void pickedUpEvent(){
        Audio.play("birgus pickup", null, 1, null, 1);
    }
    
    /**
     * Flight point, its previous value for interpolation, and the goal it chases. These are kept
     * apart from pos, which stays where the throw landed.
     */
    private V2D oblPos = new V2D();
    private V2D oblPosPrev = new V2D();
    private V2D oblGoal = new V2D();
    /**
     * Steps run in FIFO order, one for each goal reached.
     */
    private Queue<Runnable> obligations = new LinkedList<>();
    
    private HoldableCellEntity carrying;
    
    private final Nest home;
    
    @Override
    public void step(){
        if(!obligations.isEmpty()){
            // Depth is pinned to -5000 on every step of the flight, overriding the y-based depth.
            setDepth(-5000);
            
            oblPosPrev.set(oblPos);
            // Moves toward the goal with speed 9 inside the condition. After each step runs, the
            // loop moves again toward the new goal, so one tick can chain several steps whose
            // goals are already reached.
            while(!obligations.isEmpty() && oblPos.accelerateTowards(oblGoal, 9).equals(oblGoal))
                obligations.remove().run();
        }
    }
    
    @Override
    protected boolean affectsGrid2(){
        return false;
    }
    
    @Override
    public boolean acceptTarget(CellEntity ce){
        return ce instanceof Interactive;
    }
    
    private void obligate(Sleuth s){
        oblPosPrev.set(oblPos.set(pos));
        // This step is always queued last, so it runs after every steal and hand-over step. The
        // nest takes this Birgus back, and the Birgus is destroyed.
        obligations.add(() -> {
            home.birgus = this;
            Audio.play("birgus dock", null, 1, null, 1);
            destroy();
        });
    }
    
    public void clearObligations(){
        obligations.clear();
        // throwBeginEvent disables the Borgus, and the queued steps are what would re-enable it.
        // Dropping the queue therefore clears the disability here too.
        Sleuth.instance().getIndividual(Borgus.class).setDisability(null);
    }
    
    @Override
    protected void render2(MatrixStack mv){
        // Hidden while flying, because render3 draws the flight sprite instead.
        if(obligations.isEmpty())
            renderBirgus(mv, 1);
    }
    
    private void renderBirgus(MatrixStack mv, int subimage){
        renderTexture(mv, TextureLib.tex("birgus"), subimage);
    }
    
    @Override
    protected void render3(MatrixStack mv){
        if(!obligations.isEmpty()){
            mv.push();
            
            // render3 runs after the base render pops its translation, so the flight point is
            // applied as an absolute position.
            V2D interpos = lerp(oblPosPrev, oblPos, BogusCore.getInterp());
            mv.translated(interpos.x(), interpos.y(), 0);
            
            if(carrying != null){
                mv.push();
                // The stolen item hangs 24 pixels below the creature.
                mv.translatef(0, 24, 0);
                carrying.renderAsHoldable(mv);
                mv.pop();
            }
            
            // fourstage / 2 picks the flight frame, while the idle sprite always uses frame 1.
            renderBirgus(mv, Sleuth.instance().fourstage / 2);
            
            mv.pop();
        }
    }
    
    @Override
    public void throwBeginEvent(Borgus.CollisionState s){
        // Only a throw with a target disables the Borgus. The hand-over step or the no-steal paths
        // reset it.
        if(s.b != null) Sleuth.instance().getIndividual(Borgus.class).setDisability(() -> false);
    }
    
    @Override
    public int precedence(){
        return Integer.MAX_VALUE - 1;
    }

    @Override
    public Borgus.CollisionState throwCollisionEvent(Borgus.CollisionState s){
        Sleuth s2 = Sleuth.instance(Sleuth.class);
        // The flight starts from the entity's own pos, with no interpolation jump.
        oblPosPrev.set(oblPos.set(pos));
        
        Borgus b = s2.getIndividual(Borgus.class);
        // No target: play the no-steal sound, fly straight home, and re-enable the Borgus at once.
        if(s.b == null){
            Audio.play("birgus nosteal", null, 1, null, 1);
            
            oblGoal = home.pos;
            
            b.setDisability(null);
        }else{
            // The first leg hovers 24 pixels above the target.
            oblGoal = ((CellEntity)s.b).pos.clone().add(0, -24);
            
            if(s.b instanceof Thievable){
                Thievable p = (Thievable)s.b;
                obligations.add(() -> {
                    // The next leg goes 32 pixels above the Borgus, using its position at the
                    // moment this step runs.
                    oblGoal.set(b.pos.clone().add(0, -32));
                    // An empty Thievable that is itself holdable is taken whole and destroyed.
                    // Otherwise its contents are lifted out and it is left empty.
                    if(p.getContents() == null && p instanceof HoldableCellEntity){
                        Audio.play("birgus steal", null, 1, null, 1);
                        carrying = (HoldableCellEntity)s.b;
                        carrying.destroy();
                    }else{
                        Audio.play("birgus steal", null, 1, null, 1);
                        carrying = p.getContents();
                        p.setContents(null);
                    }
                });
            }else if(s.b instanceof HoldableCellEntity){
                obligations.add(() -> {
                    // s.b is read when this step runs, not when it was queued. If it is null by
                    // then, the hand-over step right behind it is removed and the flight heads
                    // home.
                    if((carrying = (HoldableCellEntity)s.b) != null){
                        carrying.destroy();
                        Audio.play("birgus steal", null, 1, null, 1);
                        oblGoal.set(b.pos.clone().add(0, -32));
                    }else{
                        b.setDisability(null);
                        Audio.play("birgus nosteal", null, 1, null, 1);
                        oblGoal.set(home.pos);
                        obligations.remove();
                    }
                });
            }
            
            // Hand the stolen entity over to the Borgus
            obligations.add(() -> {
                // When the target is neither Thievable nor holdable, no steal step is queued. This
                // step then runs on arrival above the target, with carrying null.
                b.setHolding(carrying);
                carrying = null;
                b.setDisability(null);
            });
            
            obligations.add(() -> {
                oblGoal.set(home.pos);
            });
        }

        obligate(s2);
        
        // If the Birgus is destroyed at this point, revive adds it back to the instance list,
        // where it stays until the docking step destroys it.
        if(isDestroyed()) revive();
        
        if(s.isSwat) s.a = null;
        return s;
    }

    @Override
    public Borgus.CollisionState presentedCollisionEvent(Borgus.CollisionState state){
        // With assertions on, any call here fails; otherwise the state passes through unchanged.
        assert false;
        return state;
    }
}
