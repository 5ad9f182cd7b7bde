/*
 * Plays the death effect started by Bogus.die at his position: a sooty body sprite that rises
 * slightly, falls and fades, under an 8 by 7 grid of shaking flames covering the field. Flames
 * farther from the death point ignite sooner, each flipping and changing frame at random
 * intervals. After 120 steps the alarm destroys the effect and reports the level as failed.
 */
package mini.pogo;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sound;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class Death extends Entity {
    
    private static final float FLAME_SCALE = 0.3407155f;
    private static final int FLAME_W = 8;
    private static final int FLAME_H = 7;
    /**
     * Grid spacing so the columns span x 0 to 864 (about 123.4 apart) and the rows span y 0 to 486
     * (81 apart).
     */
    private static final double FLAME_X = 54*16/(double)(FLAME_W-1);
    private static final double FLAME_Y = 27*18/(double)(FLAME_H-1);
    
    private class Flame {
        private final Shake s = new Shake(0.300);
        private final double x, y;
        private float xscale, multiply, inRate;
        private int imageSingle, wait, inWait;
        private float angle;
        
        public Flame(double x, double y) {
            this.x = x;
            this.y = y;
            // A slight tilt: 0.05 times the direction from the field centre (432, 243), less 1.56.
            angle = (float) ((Calc.dir(x, y, 27*16, 27*9)-1.56)*0.05);
            multiply = 0;
            inWait = 25+(int)Calc.random(15);
            // Flames farther from the death point wait less, by 20 minus distance/40 steps:
            // distance 400 adds 10, and distance 1000 subtracts 5.
            inWait = (int) (inWait + (20-Calc.dist(x, y, xstart, ystart)/40));
            inRate = 0.05f + (float) Calc.random(0.15);
            reset();
        }
        
        /**
         * Called again each time wait runs out, giving a random flip, a frame from 0 to 2 and a
         * new wait of 1 to 25 steps.
         */
        public void reset() {
            xscale = Calc.choose(1f, -1f);
            imageSingle = (int)Calc.random(3);
            wait = 1 + (int)Calc.random(25);
        }
        
        public void step() {
            wait --;
            if (wait <= 0) reset();
            
            if (inWait > 0) {
                inWait --;
            } else {
                multiply = Math.min(1, multiply + inRate);
            }
        }
        
        public void kill() {
            s.destroy();
        }
        
        public void render() {
            if (multiply > 0) {
            Pogo.me.FLAME.render(imageSingle, x + s.x, y + s.y, 
                    multiply*FLAME_SCALE*xscale, multiply*FLAME_SCALE, angle, ColorF.WHITE);
            }
        }
    }
    
    /**
     * Stored row by row at index i + j*FLAME_W.
     */
    private final Flame flame[] = new Flame[FLAME_W*FLAME_H];
    
    private double fallY;
    
    private ColorF.ColorFMutable color = new ColorF.ColorFMutable(ColorF.WHITE);
    
    public Death(double x, double y) {
        super(x, y, 1);
        setDepth(-30);
        
        for (int i = 0; i < FLAME_W; i++) {
            for (int j = 0; j < FLAME_H; j++) {
                flame[i + j*FLAME_W] = new Flame(i*FLAME_X, j*FLAME_Y);
            }
        }
        
        Sound.playPitched("death");
        
        Sound.playPitched("soot");
        Pogo.me.flame.setPosition(null, 0.6);
        
        alarm[0] = 120;
    }
    
    @Override
    public void alarmEvent(int investigationGoal) {
        if (investigationGoal == 0) {
            destroy();
            Pogo.me.levelFailed();
        }
    }
    
    @Override
    public void destroy() {
        // Each flame's Shake is released before the entity itself is destroyed.
        for (Flame f : flame) f.kill();
        super.destroy();
    }
    
    @Override
    public void step() {
        // The frame counter grows faster each step. From 2.8 on, the body falls with increasing
        // speed and its alpha falls from 1 to 0 at 6.8. The drawn frame is capped at 3.
        imageSingle += 0.01;
        imageSingle *= 1.03;
        y -= 0.1;
        if (imageSingle >= 8*0.35) {
            fallY += 0.250;
            fallY *= 1.120;
            
            color.setAlpha(Math.max(0, (float) (1 - (imageSingle - 8 * 0.35)*0.25)));
        }
        
        for (Flame f : flame) f.step();
        alarmStep();
    }
    
    @Override
    public void render() {
        for (Flame f : flame) f.render();
        Pogo.me.TORCHED.render(Math.min(3, imageSingle), x, y + fallY, 0.11f, 0.11f, angle, color);
    }
}
