/*
 * Controls the player character. Each step reads the arrow keys, applies acceleration, damping and
 * gravity, then moves one pixel at a time, stopping at tag-1 blocks and bouncing on blocks below
 * or on tag-2 statues that agree to die. Outside the flame phase the field wraps 864 by 486 in
 * both axes, so collision checks and drawing also use shifted copies. In the flame phase, crossing
 * the edge named by the escape setting wins and a wrong edge kills. The instance registers itself
 * as the game's current Bogus and clears that link when destroyed.
 */
package mini.pogo;

import bogus.userInput.Input;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;

import java.util.ArrayList;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Bogus extends Entity {

    public static final float SCALE = 0.11f;
    
    /**
     * The edge that counts as the exit in the flame phase; h marks left and right, and NO_ESCAPE
     * makes any edge a win.
     */
    public static enum Escape {
        UP(false),
        RIGHT(true),
        DOWN(false),
        LEFT(true),
        NO_ESCAPE(false);
        
        public final boolean h;
        Escape(boolean horizontal) {
            h = horizontal;
        }
    }
    
    private static final double MAX_H = 6;
    private static final double ACC_H = 0.5;
    private static final double VAR_JUMP_LIMIT = -3;
    private static final double VAR_JUMP = -0.2;
    private static final double GRAV = 0.5;
    private static final double INITIAL_JUMP = -7;
    private static final double BOUNCE_INFLUENCE = -3.5;
    private static final double MAX_V = 32;
    /**
     * Fall speed below which a bounce gets no extra height; see bounce().
     */
    private static final double IGNORED = 10;
    
    private final Property<Escape> escape;
    
    /**
     * Steps left to show the bounce frame; set to 3 by bounce() and counted down once per step.
     */
    private int bounce = 0;
    
    public Bogus(V2D pos, Escape escape) {
        super(pos);
        
        this.escape = new Property<Escape> ((prop,f,t)-> t, escape);
        
        mask = Pogo.BOGUSMASK;

        
        sprite = Pogo.me.BOGUS;
        // Becomes the game's current Bogus; destroy clears the link only if it still points here.
        Pogo.me.bogus = this;
        
        new Dialog();
        
        setTag(3);
    }
    
    
    
    /**
     * Cleared just before each step's vertical loop, so statues and a block hit in the same step
     * give one bounce.
     */
    private boolean bouncedOnThisFrame = false;
    public void bounce() {
        if (!bouncedOnThisFrame) {
            bounce = 3;
            // Faster falls bounce higher: vspeed 21 gives -7 + -3.5*(11/22) = -8.75, anything up
            // to 10 gives -7, and the cap 32 gives -10.5.
            vspeed = INITIAL_JUMP + BOUNCE_INFLUENCE*(Math.max(0,vspeed-IGNORED)/(MAX_V-IGNORED));
            Sound.playPitched("bounce");
            bouncedOnThisFrame = true;
            Pogo.me.specialBounce();
        } 
    }
    
    public ArrayList<Entity> taggedAtEntities(double x, double y, int tag) {
        return Pogo.me.collidesWithTaggedEntites(this, x, y, tag);
    }
    
    /** Use getTaggedAt for warp-specific collisions. */
    public boolean tag(double x, double y, int tag) {
        if (taggedAtEntities(x, y, tag).size() > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Outside the flame phase the field wraps, so hits are also gathered at copies shifted one
     * width (864) left and right and one height (486) up and down. They are merged without
     * duplicates. In the flame phase only the real position counts.
     */
    public ArrayList<Entity> getTaggedAt(double x, double y, int tag) {
        if (Pogo.me.isFlame()) {
            return taggedAtEntities(x, y, tag);
        }
        
        return merge(
            taggedAtEntities (x, y, tag),
            taggedAtEntities (x + 54*16, y, tag),
            taggedAtEntities (x - 54*16, y, tag),
            taggedAtEntities (x, y - 27*18, tag),
            taggedAtEntities (x, y + 27*18, tag));
    }
    
    public boolean isTaggedAt(double x, double y, int tag) {
        if (getTaggedAt(x,y,tag).size() > 0) return true;
        return false;
    }
    
    /**
     * Order-preserving union; an entity found through several shifted copies appears once.
     */
    public ArrayList<Entity> merge(ArrayList<Entity>... arrayLists) {
        ArrayList<Entity> out = new ArrayList<Entity>();
        for (ArrayList<Entity> i : arrayLists) {
            for (Entity e : i) {
                 if (!out.contains(e))
                     out.add(e);
            }
        }
        return out;
    }
    
    public Escape escape() {
        return escape.get();
    }
    
    public void showList() {
        ArrayList<Entity> temp = Pogo.me.getEntities();
        for (Entity e : temp) {
            System.out.println(e);
        }
        System.out.println("there are currently "+temp.size()+" entities");
    }
    
    @Override
    public void step() {
        if (Input.checkFrameKey(32)) { // space
            showList();
        }
        
        // horizontal (37 = left, 39 = right)
        if (Input.checkKey(37) && hspeed > -MAX_H) {
            hspeed -= ACC_H;
        } else if (Input.checkKey(39) && hspeed < MAX_H) {
            hspeed += ACC_H;
        }
        hspeed = Calc.approachDiv(hspeed, 0, 12);
        
        // 0-ing
        if (Math.abs(hspeed) < 0.3f) hspeed = 0;
        
        // 38 = up
        if (vspeed < VAR_JUMP_LIMIT && Input.checkKey(38)) {
            vspeed += VAR_JUMP;
        }
        vspeed += GRAV;
        vspeed = Math.min(vspeed, MAX_V);
        
        if (bounce > 0) bounce --;
        
        double sign = Math.signum(hspeed);
        
        // Moves in whole pixels so a block is never skipped: hspeed 2.5 runs 3 one-pixel moves. A
        // blocked move sets hspeed to 0, which also ends the loop because its bound is re-read.
        for (int i = 0; i < Math.abs(hspeed); i++) {
            if (!isTaggedAt (x + sign, y, 1)) {
                x += sign;
            } else {
                hspeed = 0;
            }
            adjustPosition();
        }
        
        sign = Math.signum(vspeed);
        bouncedOnThisFrame = false;
        
        // Same pixel stepping vertically; labelled so a bounce can end the fall for this step.
        a: for (int i = 0; i < Math.abs(vspeed); i++) {
            
            // killing shit
            if (sign > 0) {
                // Falling only: each statue one pixel below is asked to die, and each that does
                // triggers a bounce.
                ArrayList<Entity> statue = getTaggedAt(x, y + sign, 2);
                boolean should = false;
                for (Entity e : statue) {
                    // kill if needed (returns true of killed)
                    if (((Statue)e).kill(this)) {
                        bounce();
                        should = true;
                    }
                }
                
                // block moving after bouncing off statue
                if (should) {
                    break a;
                }
            }
            
            // colliding with blocks
            if (!isTaggedAt (x, y + sign, 1)) {
                y += sign;
            } else {
                // Hitting a ceiling zeroes vspeed, which also ends the loop; landing bounces and
                // stops.
                if (sign < 0) {
                    vspeed = 0;
                } else {
                    bounce();
                    break a;
                }
            }
            
            adjustPosition();
        }
         
        // Only one edge is tested per step: x ≤ -16 left, y ≤ 0 up, x ≥ 880 right, y ≥ 896 down.
        // Crossing an edge on the other axis from the exit does nothing here, because
        // adjustPosition keeps wrapping that axis.
        Escape e = escape();
        boolean any = e == Escape.NO_ESCAPE;
        
        if (Pogo.me.isFlame()) {
            if (x <= -16) {
                if (e == Escape.LEFT || any) {
                    win();
                } else if (e.h) {
                    die();
                }
            } else if (y <= 0) {
                if (e == Escape.UP || any) {
                    win();
                } else if (!e.h) {
                    die();
                }
            } else if (x >= 864+16) {
                if (e == Escape.RIGHT || any) {
                    win();
                } else if (e.h) {
                    die();
                }
            } else if (y >= 864+16*2) {
                if (e == Escape.DOWN || any) {
                    win();
                } else if (!e.h) {
                    die();
                }
            }
        } 
        
        // animation
        if (bounce > 0) imageSingle = 3;
        else if (vspeed < -3) imageSingle = 1;
        else if (vspeed > 3) imageSingle = 2;
        else imageSingle = 0;
        
        // Facing keeps its last direction while standing still.
        if (hspeed != 0) xscale = (float) Math.signum(hspeed);

    }

    public void win() {
        // Destroyed before the level is completed, so the game's Bogus link is already null when
        // it is notified.
        destroy();
        Pogo.me.levelComplete();
    }
    
    public void die() {
        // Guard so repeated calls in one step count the death and spawn the Death effect only
        // once.
        if (!isDestroyed()) {
            Graveyard.incrementMassGrave(Killable.BOGUS);
            new Death(x, y);
            destroy();
        }
    }
    
    /**
     * Outside the flame phase both axes wrap, e.g. x = -1 becomes 863. In the flame phase with a
     * set exit, only the axis across from the exit wraps; with NO_ESCAPE nothing wraps.
     */
    public void adjustPosition() {
        Escape e = escape();
        if (!Pogo.me.isFlame()) {
            if (x < 0) {
                x += 54*16;
            } else if (x > 54*16) {
                x -= 54*16;
            }
            if (y < 0) {
                y += 27*18;
            } else if (y > 27*18) {
                y -= 27*18;
            }
        } else if (e != Escape.NO_ESCAPE) {
                if (!e.h) {
                if (x < 0) {
                    x += 54*16;
                } else if (x > 54*16) {
                    x -= 54*16;
                }
            } else {
                if (y < 0) {
                    y += 27*18;
                } else if (y > 27*18) {
                    y -= 27*18;
                }
            }
        }
    }
    
    @Override
    public void destroy() {
        if (Pogo.me.bogus == this) 
        Pogo.me.bogus = null;
        super.destroy();
    }
    
    @Override
    public void render() {
        // The shifted copies drawn below match the wrapping that adjustPosition applies, so the
        // sprite shows at both sides of a seam.
        sprite.render(imageSingle, x, y, xscale*SCALE, SCALE, 0, ColorF.WHITE);
        
        Escape e = escape();
        
        if (!Pogo.me.isFlame()) {
            sprite.render(imageSingle, x+54*16, y, xscale*SCALE, SCALE, 0, ColorF.WHITE);
            sprite.render(imageSingle, x-54*16, y, xscale*SCALE, SCALE, 0, ColorF.WHITE);
            sprite.render(imageSingle, x, y+27*18, xscale*SCALE, SCALE, 0, ColorF.WHITE);
            sprite.render(imageSingle, x, y-27*18, xscale*SCALE, SCALE, 0, ColorF.WHITE);
        } else if (e != Escape.NO_ESCAPE){
            if (!e.h) {
                sprite.render(imageSingle, x+54*16, y, xscale*SCALE, SCALE, 0, ColorF.WHITE);
                sprite.render(imageSingle, x-54*16, y, xscale*SCALE, SCALE, 0, ColorF.WHITE);
            } else {
                sprite.render(imageSingle, x, y+27*18, xscale*SCALE, SCALE, 0, ColorF.WHITE);
                sprite.render(imageSingle, x, y-27*18, xscale*SCALE, SCALE, 0, ColorF.WHITE);
            }
        }
    }
    
}
