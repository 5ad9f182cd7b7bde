/*
 * A Borgus figure that fades in over time. The in value climbs from 0 toward 1 with accelerating
 * growth. While it is below 1, render masks the body with a stencil traced by the arrival sprite,
 * whose height grows with in, draws the body twice (additive, then normal), and shows a pencil
 * sweeping back and forth as it moves up. step also drives a wobble phase (anim) with a random
 * cycle length, and a timer that snaps the claw frame twice per cycle followed by a random pause.
 * Body parts are drawn with separate Shake offsets.
 */
package mini.reanimate;

import bogus.core.BogusCore;

import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

public class Borgus {
	    public float scale = .6375f;
	    private final Shake[] shakes = Shake.shake(5);
	    private final Sprite sprite = new Sprite("borgus");
	    private final Sprite arrival = new Sprite("borgusarrival");
	    private final Sprite pencil = new Sprite("pencil");
	    private float anim = 0;
	    /**
	     * Random cycle length: anim rises 0.01 per step up to goal, then restarts at 0, so a cycle
	     * lasts a random number of steps up to about 500.
	     */
	    private float goal = (float)Calc.random(5);
	    private double x,y;
	    private float in = 0;
	    private int claw = 0;
	    private int timer;
	    public Borgus(double x, double y){
	        this.x = x;
	        this.y = y;
	        // A negative start delays the first claw snap by up to 120 steps.
	        timer = -(int)Calc.random(120);
	        Sound.play("borgusappear");
	        sprite.setOrigin(Compass.SOUTH);
	        arrival.setOrigin(Compass.SOUTH);
	        pencil.setOrigin(Compass.SOUTHWEST);
	    }
	    public void step(){
	        anim += .01;
	        if(anim>=goal){
	            anim = 0;
	            goal = (float)Calc.random(5);
	        }
	        timer++;
	        // Claw cycle: the claw frame shows at timer 0 and again at 24, for 6 steps each time.
	        // At 30 the timer drops to -80 minus up to 180, e.g. -150 gives 150 steps until the
	        // next snap.
	        if(timer == 0){
	            Sound.playPitched("claw");
	            claw = 1;
	        }else if(timer == 6)
	            claw = 0;
	        else if(timer == 24){
	            Sound.playPitched("claw");
	            claw = 1;
	        }else if(timer == 30){
	            claw = 0;
	            timer = -80-(int)Calc.random(180);
	        }
	        
	        // The value grows by adding then multiplying: from 0 it goes 0.00525, then (0.00525 +
	        // 0.005) × 1.05 ≈ 0.0108, speeding up until it is clamped to 1.
	        if(in<1){
	            in += .005;
	            in *= 1.05;
	        }
	        if(in>1)
	          in = 1;
	    }
	    public void render(){
	    	boolean partial = in<1;
	        
	    	if(partial){
	        	// Alpha testing keeps nearly transparent arrival pixels out of the stencil, so
	        	// only the visible shape masks the body.
	        	BogusCore.egl.setAlphaTestEnabled(true);
	        	BogusCore.egl.setAlphaTestThreshold(0.0025f);
	        	
	            BogusCore.egl.clearStencil(0);
	            
	            // Write the arrival shape into the stencil (GL_ALWAYS; GL_KEEP, GL_KEEP, GL_REPLACE)
	            BogusCore.egl.setStencilTestEnabled(true);
	            BogusCore.egl.setStencilFunc(519, 1, 255);
	            BogusCore.egl.setStencilOp(7680, 7680, 7681);
	            // Because the origin is SOUTH, a y scale of (17/12)*in*scale makes the mask grow
	            // upward from the base as in rises.
	            arrival.render(0,x+shakes[0].x,y+shakes[0].y+20f*scale,scale,(float)((17d/12d)*in)*scale,0f,ColorF.WHITE);
	            // Then draw only where the stencil was set (GL_EQUAL; GL_KEEP, GL_KEEP, GL_KEEP)
	            BogusCore.egl.setStencilFunc(514,1,255);
	            BogusCore.egl.setStencilOp(7680, 7680, 7680);
	        	BogusCore.egl.setAlphaTestEnabled(false);
	    	}
	    	
	        // During the reveal the body is drawn additively, then drawn again normally at full
	        // alpha below, which adds a brightening glow.
	        if(partial)
	        	BogusCore.egl.setBlendMode(BlendMode.ADD);
	        sprite.render(0,x+shakes[1].x,y+shakes[1].y,scale,scale,0,ColorF.WHITE);
	        sprite.render(1+claw,x+shakes[1].x,y+shakes[1].y,scale,scale,0,ColorF.WHITE);
	        sprite.render(3,x+shakes[2].x+1.2*Math.cos(anim*3f),y+shakes[2].y+3.1*Math.sin(Math.pow(anim, 3)*1.09),scale,scale,0f,ColorF.WHITE);
	        if(partial){
	            BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
	            ColorF c = new ColorF(ColorF.WHITE,1f);
	            sprite.render(0,x+shakes[1].x,y+shakes[1].y,scale,scale,0,c);
	            sprite.render(1+claw,x+shakes[1].x,y+shakes[1].y,scale,scale,0,c);
	            sprite.render(3,x+shakes[2].x+1.2*Math.cos(anim*3f),y+shakes[2].y+3.1*Math.sin(Math.pow(anim, 3)*1.09),scale,scale,0f,c);
	        }
	        // The glow layer is always additive, and its alpha grows with the fourth power of
	        // anim, so it brightens toward the end of each cycle.
	        BogusCore.egl.setBlendMode(BlendMode.ADD);
	        sprite.render(4,x+shakes[3].x,y+shakes[3].y+3.1*Math.sin(Math.pow(anim, 3)*.01),scale,scale,0f,new ColorF(ColorF.WHITE,(float)(.3+Math.pow(anim, 4))));
	        BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
	        if(partial){
	            // The stencil is switched off first, so the pencil is drawn unmasked.
	            BogusCore.egl.setStencilTestEnabled(false);
	            // The pencil rises with in: yy = 20 - 850*in. Between about in 0.235 and 0.609 (yy
	            // from -180 to -498) its horizontal sweep widens from 128 to 185 scaled units.
	            double yy = 20-in*850;
	            double mult = 128;
	            if(yy<=-180 && yy>=-180-318){
	                mult = 185;
	            }
	            
	            mult *= scale;    
	            pencil.render(0,x+mult*Math.cos(anim*3.141592653589793*18),y+yy*scale,scale,scale,0f,ColorF.WHITE);
	        }
	   }
}
