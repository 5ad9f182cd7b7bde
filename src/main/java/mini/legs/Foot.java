package mini.legs;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;

import java.awt.event.KeyEvent;
import java.util.ArrayList;

import owg.util.Calc;
import owg.util.opengl.ColorF;

/**
 * One of Borgus' feet. The enabled foot floats where the arrow keys move it; space puts it down,
 * and it falls until it stands on a block, after which Borgus hands control to the other foot. A
 * foot that touches spikes kills Borgus, touching a checkpoint moves his respawn point, and coins
 * it touches stick to it.
 */
public class Foot extends Entity implements Dumpable {
    private static final double MOVE_SPEED = 3;
    /**
     * A falling foot gains 0.5 per step up to 12, so it reaches full fall speed after 24 steps.
     */
    private static final double GRAVITY = 0.5, MAX_FALL = 12;
    /** On ice a planted foot keeps 97% of its sliding speed per step. */
    private static final double ICE_FRICTION = 0.97;

    /** -1 for the left foot, 1 for the right; mirrors the sprite. */
    public final int side;
    private final Borgus borgus;
    private final ArrayList<StuckSprite> stuck;
    private boolean enabled = false;
    private boolean dead = false;

    public Foot(double x, double y, int side, Borgus borgus, ArrayList<StuckSprite> stuck) {
        super(x, y);
        setDepth(0);
        setTag(Legs.FEET);
        this.side = side;
        this.borgus = borgus;
        this.stuck = stuck;
        sprite = Legs.me.FOOT;
        mask = Legs.me.FOOTMASK;
        xscale = side;
    }

    public void enable() {
        enabled = true;
        Legs.me.activeFoot = this;
    }

    public void disable() {
        enabled = false;
        // Only clears the active foot if it is this one, so disabling the old foot cannot clear
        // the foot just enabled.
        if (Legs.me.activeFoot == this)
            Legs.me.activeFoot = null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void die() {
        dead = true;
        // A dead foot also gives up control, and step() ignores it until undie().
        disable();
    }

    public void undie() {
        dead = false;
    }

    /** Puts the foot at rest at a position. */
    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
        hspeed = 0;
        vspeed = 0;
    }

    public double getDrawX() {
        return x;
    }

    private boolean onGround() {
        return Legs.me.collidesWithTag(this, x, y + 1, Legs.BLOCK);
    }

    /** Moves by hspeed, then vspeed, a pixel at a time, stopping at blocks. */
    private void move() {
        double h = hspeed;
        while (h != 0) {
            // Whole pixels first, then the fraction: 2.5 moves 1, 1, 0.5. Stopping at the first
            // blocked pixel leaves the foot touching the block.
            double d = Math.abs(h) < 1 ? h : Math.signum(h);
            if (Legs.me.collidesWithTag(this, x + d, y, Legs.BLOCK)) {
                hspeed = 0;
                break;
            }
            x += d;
            h -= d;
        }
        double v = vspeed;
        while (v != 0) {
            double d = Math.abs(v) < 1 ? v : Math.signum(v);
            if (Legs.me.collidesWithTag(this, x, y + d, Legs.BLOCK)) {
                // Landing after a real fall makes a step sound.
                if (vspeed > 2)
                    Sound.playPitched(Legs.me.STEP, 0.05);
                vspeed = 0;
                break;
            }
            y += d;
            v -= d;
        }
    }

    @Override
    public void step() {
        if (dead)
            return;
        if (enabled) {
            // Opposite keys cancel out to 0.
            int h = (Input.checkKey(KeyEvent.VK_RIGHT) ? 1 : 0) - (Input.checkKey(KeyEvent.VK_LEFT) ? 1 : 0);
            int v = (Input.checkKey(KeyEvent.VK_DOWN) ? 1 : 0) - (Input.checkKey(KeyEvent.VK_UP) ? 1 : 0);
            hspeed = h * MOVE_SPEED;
            vspeed = v * MOVE_SPEED;
            // The speed is cleared before Borgus takes the step, so the planted foot starts at
            // rest.
            if (Input.checkFrameKey(KeyEvent.VK_SPACE)) {
                hspeed = 0;
                vspeed = 0;
                borgus.footComplete(this);
            }
        } else {
            // Only downward speed is cleared on the ground, so an upward speed still carries the
            // foot up.
            if (onGround()) {
                if (vspeed > 0)
                    vspeed = 0;
            } else
                vspeed = Math.min(MAX_FALL, vspeed + GRAVITY);
            // Off ice a resting foot stops at once. On ice a speed of 3 falls below 0.05 after
            // about 135 steps.
            hspeed = Legs.me.icy ? hspeed * ICE_FRICTION : 0;
            // Cut to exactly 0 so the foot really stops and the slide does not go on forever.
            if (Math.abs(hspeed) < 0.05)
                hspeed = 0;
        }
        move();

        // Checked after moving. The return keeps a dead foot from moving the respawn point or
        // collecting.
        if (Legs.me.collidesWithTag(this, x, y, Legs.DEADLY)) {
            die();
            borgus.die();
            return;
        }
        // Only Checkpoint may carry this tag, since every match is cast to it.
        for (Entity e : Legs.me.collidesWithTaggedEntites(this, x, y, Legs.UPDATE_RESPAWN))
            borgus.setRespawn(((Checkpoint) e).getRespawnPosition());
        // Tag 2 entities are cast to PlacedCollectible, so only that type may use tag 2.
        for (Entity e : Legs.me.collidesWithTaggedEntites(this, x, y, Legs.COLLECTIBLE)) {
            PlacedCollectible p = (PlacedCollectible) e;
            new StuckSprite(p.collect(), e.x, e.y, this, stuck);
        }
    }

    @Override
    public boolean dump() {
        // Throws off one stuck sprite per call and returns whether anything was left to throw.
        if (stuck.size() > 0) {
            new DebrisSprite(stuck.get(0), this, stuck);
            return true;
        }
        return false;
    }

    @Override
    public void render() {
        sprite.render(0, x, y, xscale, yscale, 0, ColorF.WHITE);
        // Stuck sprites are drawn relative to the foot. The push and pop restore the matrix for
        // later drawing.
        BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.modelviewMatrix().translated(x, y, 0);
        // A sway of at most 0.04. Adding x puts each foot's sway out of step with the other's.
        float angle = Calc.fastCos((float) (Legs.me.a + x) / 10) * 0.04f;
        for (StuckSprite s : stuck)
            s.render(angle);
        BogusCore.egl.modelviewMatrix().pop();
        if (dead)
            Legs.me.FLAME.render(Math.abs((Legs.me.a + x) % 30) * 1.1, x, y, 2, 2, 0, ColorF.WHITE);
    }

    /** Marks the foot under control with a bobbing arrow. */
    public void renderArrow() {
        if (enabled)
            Legs.me.ARROW.render(0, x, y - 48 + Calc.fastSin(Legs.me.a / 9.55f) * 6, 1, 1, 0, ColorF.WHITE);
    }
}
