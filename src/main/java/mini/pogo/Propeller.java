/*
 * Draws a decorative propeller from the PROP and BLADE sprites of the running Pogo instance,
 * spinning the blade by a fixed angle each step; it keeps one uniform scale.
 */
package mini.pogo;

import fenlanix.deprecated.Entity;

import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Propeller extends Entity implements Scaleable2D {

    private static final float DEFAULT_SCALE = 0.16753927f;
    private static final float BLADE_Y = 94f;

    public Propeller(V2D pos){
        this(pos,DEFAULT_SCALE);
    }

    public Propeller(V2D pos, float scale){
        super(pos);
        xscale = scale;
        setDepth(4);
    }

    @Override
    public void setScale(float newXScale, float newYScale, boolean tentative) {
        // Only the x scale is stored and getYScale returns it too, so editor scaling always stays
        // uniform and newYScale is ignored.
        xscale = newXScale;
    }

    @Override
    public float getXScale() {
        return xscale;
    }

    @Override
    public float getYScale() {
        return xscale;
    }

    @Override
    public void step(){
        // Adds 0.3 radians per step and wraps at 2π, so a full turn takes about 21 steps (6.283 /
        // 0.3 ≈ 20.9).
        angle = (float)((angle+.3)%6.283185307179586);
    }

    @Override
    public void render(){
        Pogo.me.PROP.render(0,x,y,xscale,xscale,0,ColorF.WHITE);
        // The blade hangs BLADE_Y scaled units below the body; at the default scale that is 94 ×
        // 0.1675 ≈ 15.7.
        Pogo.me.BLADE.render(0,x,y+xscale*BLADE_Y,xscale,xscale,angle,ColorF.WHITE);
    }
}
