/*
 * Draws a floating element that drifts upward with a random sideways sway and destroys itself once
 * above y -48. Movement happens in render and is skipped while paused, and the supplied fx
 * callback does the drawing inside the translated matrix.
 */
package mini.sleuth.game.entities;

import bogus.core.BogusCore;

import mini.owg.MinEntity;
import mini.sleuth.Sleuth;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public class Dialog extends MinEntity implements Ephemeral {
    private final Runnable fx;
    private final float accelerate;
    private float horizontalSpeed = (float)Calc.rangedRandom(0.5);
    private float verticalSpeed;
    
    
    public Dialog(V2D pos, int ownerDepth, Runnable fx, float accelerate){
        super(pos);
        // Depth comes from the owner's depth: a greater ownerDepth gives a lower depth here.
        setDepth(-2147482648 - ownerDepth);
        this.fx = fx;
        this.accelerate = accelerate;
        verticalSpeed = -1.3f;
    }
    
    @Override
    public void step(){
        if(pos.y() < -48){
            destroy();
        }
    }
    
    private final float sway = (float)Calc.rangedRandom(5);
    private int time;
    @Override
    public void render(){
        if(!Sleuth.instance().isPaused()){
            // Both speeds compound each frame, sideways by 1.0025 and vertically by accelerate.
            // For example, an accelerate of 1.01 turns -1.3 into -1.313 on the first frame.
            pos.add(horizontalSpeed *= 1.0025f, verticalSpeed *= accelerate);
            time++;
        }
        
        MatrixStack mv = BogusCore.egl.modelviewMatrix();
        
        mv.push();
        // The sway is a sine that completes one cycle every 120 frames, scaled by sway. It shifts
        // only the drawing, not pos.
        mv.translated(pos.x() + Calc.fastSin(time / 60f * (float)Math.PI) * sway, pos.y(), 0);
        fx.run();
        mv.pop();
    }
}
