/*
 * Base for entities on a 32-pixel grid: positions snap to cell corners, grid-affecting entities
 * are registered under their cell in the shared grid, and the drawn position glides toward the
 * real one. endStep runs after movement. It re-registers the cell and depth when pos changed, and
 * eases visibleAt toward pos, firing the one-shot onReached on arrival. render draws the
 * subclass's render2 at the interpolated visible position, then render3 without that translation.
 * Construction, setLocation, destroy, revive and endStep each check affectsGrid before touching
 * the grid.
 */
package mini.sleuth.game.entities;

import bogus.core.BogusCore;

import java.awt.Point;

import mini.owg.MinEntity;
import mini.sleuth.Sleuth;
import mini.sleuth.game.entities.placeable.LookatEvent;
import mini.sleuth.game.entities.placeable.Worm;

import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.Tex;

public abstract class CellEntity extends MinEntity implements Startable2D {
    /**
     * Draws the bound texture frame as a GRID_SIZE square. The caller's matrix must already be
     * translated to where it goes.
     */
    public static void renderTexture(MatrixStack mv, Tex tex, int subimage){
        BogusCore.egl.enableTexture2D(tex, subimage);
        mv.scalef(CellEntity.GRID_SIZE, CellEntity.GRID_SIZE, 1);
        Sleuth.getNWSquare().render();
    }
    
    public int precedence(){
        return 0;
    }
    
    /**
     * Editor link slots; LinkConstraints.noSelfReferences keeps each one from pointing at this
     * entity.
     */
    @Input
    public final SingleLink<CellEntity, HoldableCellEntity> container = new SingleLink<>(this, HoldableCellEntity.class, LinkConstraints.noSelfReferences);
    
    @Input
    public final SingleLink<CellEntity, Worm> ownedBy = new SingleLink<>(this, Worm.class, LinkConstraints.noSelfReferences);
    
    @Input
    public final SingleLink<CellEntity, Spawner> spawner = new SingleLink<>(this, Spawner.class, LinkConstraints.noSelfReferences);
    
    @Output
    public final SingleLink<CellEntity, LookatEvent> lookat = new SingleLink<>(this, LookatEvent.class, LinkConstraints.noSelfReferences);
    
    public static final int GRID_SIZE = 32;
    
    /**
     * When this is false, affectsGrid always returns false.
     */
    public final boolean everAffectsGrid;
    
    /**
     * The pos that endStep last saw, used to detect movement.
     */
    private V2D posPrev;
    
    /**
     * Drawn position, eased toward pos; prevVisibleAt holds its value one step earlier for
     * interpolation.
     */
    private final V2F visibleAt;
    private final V2F prevVisibleAt;
    
    private int depthPrev;
    
    public Point cell;
    
    public CellEntity(V2D pos, boolean affectsGrid, boolean everAffectsGrid){
        // Snaps to the containing cell's corner by truncation, so (70, 40) becomes (64, 32).
        // Negative coordinates truncate toward zero, so -10 becomes 0.
        super(new V2D((int)(pos.x() / CellEntity.GRID_SIZE) * CellEntity.GRID_SIZE,
                      (int)(pos.y() / CellEntity.GRID_SIZE) * CellEntity.GRID_SIZE));
        
        visibleAt = this.pos.asV2F();
        prevVisibleAt = this.pos.asV2F();
        posPrev = this.pos.clone();
        // The stopped field starts true, so a new entity gets the y-based depth, for example -64
        // at y 64 with no offset.
        setDepth(depthPrev = getDepthFor());
        
        if(affectsGrid)
            Sleuth.instance(Sleuth.class).grid.put(cell = getCellFor(this.pos), this);
        
        // Being in the grid at construction implies everAffectsGrid.
        this.everAffectsGrid = everAffectsGrid | affectsGrid;
    }
    
    public void applyPositionTo(CellEntity ce){
        // Copies every position field so the target draws and interpolates exactly like this
        // entity. The cell Point is copied, not shared, and the target's grid entry is left
        // untouched.
        ce.pos.set(pos);
        ce.posPrev.set(posPrev);
        
        ce.visibleAt.set(visibleAt);
        ce.prevVisibleAt.set(prevVisibleAt);
        
        ce.cell = new Point(cell);
    }
    
    public final boolean affectsGrid(){
        if(everAffectsGrid)
            return affectsGrid2();
        else
            return false;
    }
    
    /**
     * Subclass switch, consulted only when everAffectsGrid is true.
     */
    protected boolean affectsGrid2(){
        return true;
    }
    
    protected int getDepthOffset(){
        return 0;
    }
    
    protected boolean minimumDepthWhileMoving(){
        return true;
    }
    
    protected int getDepthFor(){
        // A moving entity with minimumDepthWhileMoving gets the fixed depth -500. A resting one
        // gets -y plus the offset, so y 96 with offset 0 gives -96.
        if(minimumDepthWhileMoving() && !stopped)
            return -500;
        else
            return -(int)pos.y() + getDepthOffset();
    }
    
    protected static Point getCellFor(V2D pos){
        // Truncating division, so pixel (95, 31) lies in cell (2, 0).
        return new Point((int)(pos.x() / GRID_SIZE), (int)(pos.y() / GRID_SIZE));
    }
    
    @Override
    public void revive(){
        super.revive();
        // Re-registers under the cell recomputed from pos, which may differ from the cell held
        // before destroy.
        if(affectsGrid())
            Sleuth.instance(Sleuth.class).grid.put(cell = getCellFor(pos), this);
    }
    
    @Override
    public void destroy(){
        super.destroy();
        // Removes by entity rather than by cell, so the entry goes even if cell is stale.
        if(affectsGrid())
            Sleuth.instance(Sleuth.class).grid.removeInverse(this);
    }
    
    public HoldableCellEntity removeHoldable(){
        // Detaches nothing by default; it just returns peekHoldable, which is null here.
        return peekHoldable();
    }
    
    public HoldableCellEntity peekHoldable(){
        return null;
    }
    
    /**
     * Removes this CellEntity from the instance list.
     */
    public void removeFromInstanceList(){
        // Unlike destroy, this skips the grid removal, so the grid entry stays.
        super.destroy();
    }
    
    /**
     * Adds this CellEntity to the instance list because it was removed before.
     */
    public void addToInstanceList(){
        // Unlike revive, this skips grid re-registration.
        super.revive();
    }
    
    /**
     * Run by endStep when visibleAt arrives at pos.
     */
    public Runnable onReached = null;
    
    public boolean isAvailable(){
        return true;
    }
    
    @Override
    public final void endStep(){
        // Only moveable entities track movement here; the others keep the grid entry and visible
        // position set at construction or by setLocation.
        if(isMoveable()){
            if(!posPrev.equals(pos)){
                Sleuth s = Sleuth.instance(Sleuth.class);
                // The grid entry is pulled under the old cell before cell is recomputed, then
                // re-added under the new one.
                if(affectsGrid())
                    s.grid.removeInverse(this);
                    
                int i = getDepthFor();
                // setDepth is only called when the depth actually changes.
                if(depthPrev != i) setDepth(i);
                depthPrev = i;
                    
                posPrev = pos.clone();
                cell = getCellFor(pos);
                
                if(affectsGrid())
                    s.grid.put(cell, this);
            }
            
            // Saved before the glide so render can interpolate across this step.
            prevVisibleAt.set(visibleAt);
            V2F posAsV2F = pos.asV2F();
            if(!visibleAt.equals(posAsV2F)){
                stopped = false;
                // Eases at twice getAccelerationSpeed, which is 8 pixels by default.
                if(visibleAt.accelerateTowards(posAsV2F, getAccelerationSpeed() * 2).equals(posAsV2F)){
                    stopped = true;
                    if(onReached != null){
                        // Collapsing prevVisibleAt onto the arrival point makes the arrival frame
                        // draw exactly at pos, not between the last two steps.
                        prevVisibleAt.set(visibleAt);
                        onReached.run();
                        // Cleared after the run, so each callback fires at most once.
                        onReached = null;
                    }
                }
            }else stopped = true;
        }
    }
    
    private boolean stopped = true;
    
    public boolean isMoveable(){
        return false;
    }
    
    public static V2F lerp(V2F from, V2F to, float factor){
        // Linear blend: factor 0 gives from and 1 gives to. For example, from 10 to 20 with factor
        // 0.25 gives 12.5.
        return from.clone().multiply(1 - factor).add(to.clone().multiply(factor));
    }
    
    public static V2F lerp(V2F from, V2F to, float factor, V2F working){
        // Reuses working for the from part, while to is still cloned.
        return working.set(from).multiply(1 - factor).add(to.clone().multiply(factor));
    }
    
    public static V2D lerp(V2D from, V2D to, float factor){
        return from.clone().multiply(1 - factor).add(to.clone().multiply(factor));
    }
    
    public static V3F lerp(V3F from, V3F to, float factor){
        return from.clone().multiply(1 - factor).add(to.clone().multiply(factor));
    }
    
    public static V3D lerp(V3D from, V3D to, float factor){
        return from.clone().multiply(1 - factor).add(to.clone().multiply(factor));
    }
    
    public static float lerp(float from, float to, float factor){
        return from * (1 - factor) + to * factor;
    }
    
    public static double lerp(double from, double to, double factor){
        return from * (1 - factor) + to * factor;
    }
    
    @Override
    public final void render(){
        MatrixStack mv = BogusCore.egl.modelviewMatrix();
        
        mv.push();
        if(isMoveable()){
            // Moveable entities draw between the last two visible positions, using the frame's
            // interpolation factor.
            V2F interpos = lerp(prevVisibleAt, visibleAt, BogusCore.getInterp());
            mv.translatef(interpos.x(), interpos.y(), 0);
        }else
            mv.translatef(visibleAt.x(), visibleAt.y(), 0);
        render2(mv);
        mv.pop();
        
        // Runs after the pop, so render3 draws in the untranslated frame.
        render3(mv);
    }
    
    protected void render3(MatrixStack mv){
    }
    
    protected abstract void render2(MatrixStack mv);

    protected float getAccelerationSpeed(){
        return 4f;
    }
    
    protected boolean visibleAtIsPos(){
        // True once the glide has caught up with pos.
        return visibleAt.equals(pos.asV2F());
    }
    
    @Override
    public final void setLocation(double x, double y){
        Sleuth s = Sleuth.instance(Sleuth.class);
        // Removed under the old cell before moving, then re-added under the new one.
        if(affectsGrid()) s.grid.removeInverse(this);
        super.setLocation(x, y);
        cell = getCellFor(pos);
        // Moves the drawn position too, with no glide or interpolation from the old spot.
        forceVisibleToPos();
        if(affectsGrid()) s.grid.put(cell, this);
    }
    
    public void forceVisibleToPos(){
        prevVisibleAt.set(visibleAt.set(pos.asV2F()));
    }
    
    protected boolean destroyWithSpawner(){
        return true;
    }
    
    @Override
    public final void start(){
        // An entity with a spawner link is destroyed at start unless destroyWithSpawner returns
        // false. start2 still runs in either case.
        if(!spawner.isEmpty() && destroyWithSpawner())
            destroy();
        start2();
    }
    
    protected void start2(){
    }
}
