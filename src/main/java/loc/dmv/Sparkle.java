/*
 * A short-lived particle that grows toward a small random scale, spins with its horizontal speed
 * and falls faster each step. It loses 0.03 to 0.035 alpha per step, so it destroys itself after
 * roughly 29 to 34 steps.
 */
package loc.dmv;

import fenlanix.deprecated.Entity;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class Sparkle extends Entity
    {
    
    private float alpha = 1;
    private float goalScale;
    private ColorF color;
    
    public Sparkle(double x, double y)
        {
        super(x, y);
        setDepth(9);
        xscale = 0;
        goalScale = 0.05f + (float) Calc.random(0.025);
        hspeed = Calc.rangedRandom(1);
        vspeed = 1 + Calc.random(0.5);
        angle = (float) Calc.random(6.28);
        color();
        }
    
    private void color()
        {
        // A new color is built each step so that the render uses the current alpha.
        color = new ColorF(ColorF.WHITE, alpha);
        }
    
    @Override
    public void step()
        {
        xscale = Calc.approachDiv(xscale, goalScale, 2);
        alpha -= (0.03 + (float) Calc.random(0.005));
        if( alpha <= 0 )
            {
            // Returning here skips the motion update once the sparkle is destroyed.
            destroy();
            return;
            }
        color();
        angle = (float) (angle + hspeed/8d);
        // Adds 0.1 per step as gravity, while the horizontal drift grows by 0.5% per step.
        vspeed += 0.1d;
        hspeed *= 1.005d;
        x += hspeed;
        y += vspeed;
        }
    
    @Override
    public void render()
        {
        DMV.me.sparkle.render(0, x, y, xscale, xscale, angle, color);
        }
    
    }
