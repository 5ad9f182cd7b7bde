/*
 * Player body carried by two Foot entities, with only one foot moving at a time. start must run
 * first: it reads the linked BorgusPosition, creates both feet, enables the right foot and places
 * the camera. Each step puts the body at the midpoint of the feet, raised by 24. It then measures
 * stress as the distance between the feet, picks up collectibles that overlap the body, and hands
 * control to the other foot once the finished foot stops. It then eases the camera and checks for
 * death and exits. Death starts alarm 0, and after 60 steps that alarm calls respawn at
 * respawnPosition.
 */
package mini.legs;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Point;
import java.awt.Rectangle;

import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Borgus extends PositionHolder implements Startable2D, Dumpable {
    private final static ColorF SKIN = new ColorF("#A0A0A0");
    private final static ColorF SKIN_LINE = new ColorF("#C0C0C0");
    /**
     * Stress at which getStressPercentage starts rising above 0.
     */
    private final static double STRESS_DISTANCE_SHOW = 50;
    /**
     * Foot distance beyond which the body dies; getStressPercentage reaches 1 here.
     */
    private final static double STRESS_DISTANCE_MAX = 220;
    private final static V2D LEFT_ATTACH = new V2D(-16, 0), RIGHT_ATTACH = new V2D(20, 0);
    private final static V2D ARMS = new V2D(30, -88);

    /**
     * testFoot is the foot that just finished its move, and nextEnable is the foot enabled once
     * testFoot has fully stopped.
     */
    private Foot left, right, testFoot, nextEnable;
    private final Rectangle[] rectMask;
    public double stress;
    private final Music music;

    @Output
    public final SingleLink<Borgus, BorgusPosition> defaultPosition = new SingleLink<>(this, BorgusPosition.class, LinkConstraints.noOwnerReferences);

    public BorgusPosition respawnPosition;

    private boolean dead = false, nextLevel = false;

    public Borgus(V2D pos, Music music) {
        super(pos, 1);
        setDepth(1);
        setTag(6);
        sprite = new Sprite(Legs.me.icy ? "goggled" : "body", Compass.SOUTH);
        mask = Legs.me.BORGUSMASK;
        // Body hit rectangles in sprite pixels, shifted so the sprite origin is (0, 0)
        rectMask = generateMask(new Point(123, 233),
                new Rectangle(59, 3, 16, 39),
                new Rectangle(75, 17, 15, 25),
                new Rectangle(149, 20, 19, 22),
                new Rectangle(168, 3, 16, 39),
                new Rectangle(58, 42, 127, 91),
                new Rectangle(101, 133, 43, 10),
                new Rectangle(2, 133, 17, 23),
                new Rectangle(19, 143, 209, 10),
                new Rectangle(228, 134, 18, 23),
                new Rectangle(94, 153, 58, 76)
        );
        Legs.me.borgus = this;
        this.music = music;
    }

    public Borgus(V2D pos) {
        this(pos, Music.LEVEL);
    }

    /**
     * Freezes both feet and makes die a no-op, so a death at the end of a level is ignored.
     */
    public void nextLevel() {
        nextLevel = true;
        left.disable();
        right.disable();
    }

    /**
     * Puts both feet back at the respawn position's feet, clears any pending handoff, and revives
     * both feet. Disabling both and then enabling only the right foot restores the start state,
     * where the right foot moves first.
     */
    private void respawn() {
        dead = false;

        Pair<V2D, V2D> feet = respawnPosition.getFeetPositions();
        left.setLocation(feet.a.x(), feet.a.y());
        right.setLocation(feet.b.x(), feet.b.y());
        setPosition();

        testFoot = null;
        nextEnable = null;
        left.undie();
        right.undie();
        left.disable();
        right.disable();
        right.enable();
    }

    /**
     * Counts the death, plays the sound and disables both feet. Setting alarm[0] to 60 makes step
     * run alarmStep, which calls respawn after 60 steps.
     */
    public void die() {
        if (!nextLevel) {
        	Graveyard.incrementMassGrave(Killable.BORGUS);
            Sound.playPitched("death", 0.01);
            dead = true;
            alarm[0] = 60;
            left.disable();
            right.disable();
        }
    }

    /**
     * Kills both feet as well as the body; used when stress is too high or the body touches a
     * tag-4 entity.
     */
    private void bodyDie() {
        left.die();
        right.die();
        die();
    }
    
    public boolean stressExceedsShow() {
        if (stress > STRESS_DISTANCE_SHOW) return true;
        return false;
    }

    /**
     * Maps stress linearly from 50..220 onto 0..1 and clamps at 1. Example: stress 135 gives
     * (135-50)/170 = 0.5.
     */
    public float getStressPercentage() {
        if (!stressExceedsShow()) return 0;
        return (float) Math.min(1.0, (stress - STRESS_DISTANCE_SHOW) / (STRESS_DISTANCE_MAX - STRESS_DISTANCE_SHOW));
    }

    /**
     * Shifts each rectangle by -origin so the coordinates are relative to the sprite origin.
     * Example: (59, 3) with origin (123, 233) becomes (-64, -230).
     */
    private Rectangle[] generateMask(Point origin, Rectangle... mask) {
        Rectangle[] out = new Rectangle[mask.length];
        for (int i = 0; i < mask.length; i++)
            out[i] = new Rectangle(mask[i].x - origin.x, mask[i].y - origin.y, mask[i].width, mask[i].height);
        return out;
    }

    /**
     * Body sits midway between the feet and 24 units higher. Example: feet (0, 100) and (48, 100)
     * give (24, 76).
     */
    public static V2D getBodyPositionFromFeet(Pair<V2D, V2D> feet) {
        V2D point = new V2D();
        point.x((feet.a.x() + feet.b.x()) / 2);
        point.y((feet.a.y() + feet.b.y()) / 2 - 24);
        return point;
    }
    
    private void setPosition() {
        V2D point = getBodyPositionFromFeet(new Pair<>(new V2D(left.x, left.y), new V2D(right.x, right.y)));
        x = point.x();
        y = point.y();
    }

    @Override
    public void alarmEvent(int i) {
        if (i == 0) respawn();
    }
    
    @Override
    public void step() {
        setPosition();
        // While dead or after nextLevel, only the alarms tick, which is what lets the respawn
        // alarm fire.
        if (!dead && !nextLevel) {
            stress = Calc.dist(left.x, left.y, right.x, right.y);

            // Moves the origin-relative rectangles to the current body position, truncating x and
            // y to int.
            Rectangle[] adjustedMask = new Rectangle[rectMask.length];
            for (int i = 0; i < rectMask.length; i++)
                adjustedMask[i] = new Rectangle(rectMask[i].x + (int) x, rectMask[i].y + (int) y, rectMask[i].width, rectMask[i].height);

            // Entities with tag 2 are cast to PlacedCollectible; any visible one whose position
            // falls inside a body rectangle is collected and stuck onto the body as a StuckSprite.
            for (Entity e : Legs.me.getEntitiesOfTag(2)) {
                PlacedCollectible p = (PlacedCollectible) e;
                if (p.inWindow())
                    for (Rectangle r : adjustedMask)
                        if (r.contains(e.x, e.y))
                            new StuckSprite(p.collect(), e.x, e.y, this, Legs.me.stuck);
            }

            // Finishes the handoff started by footComplete: the other foot is enabled only after
            // the finished foot's speed is zero on both axes.
            if (testFoot != null && testFoot.hspeed == 0 && testFoot.vspeed == 0) {
                testFoot = null;
                nextEnable.enable();
            }

            Legs.me.camera.pos.y(Calc.approachDiv(Legs.me.camera.pos.y(), this.goalY(), 30));

            // Death check runs after the camera update, and the return skips the exit check for
            // this step.
            if (stress > STRESS_DISTANCE_MAX || Legs.me.collidesWithTag(this, x, y, 4)) {
                bodyDie();
                return;
            }

            // An exit, cast from tag 5, triggers only when both feet touch the same exit entity at
            // once.
            for (Entity e : Legs.me.getEntitiesOfTag(5)) {
                if (left.collidesWith(e, left.x, left.y) && right.collidesWith(e, right.x, right.y))
                    ((Exit) e).collided();
            }
        }
        else alarmStep();
    }

    @Override
    public void destroy() {
        // Clears the shared reference only if it still points to this body, so a newer Borgus is
        // not unset.
        if (Legs.me.borgus == this) Legs.me.borgus = null;
        super.destroy();
    }

    /**
     * Called when a foot finishes its move; that foot is disabled at once, and step enables the
     * other foot later.
     */
    public void footComplete(Foot f) {
        testFoot = f;
        nextEnable = (f == left) ? right : left;
        f.disable();
    }

    @Override
    public void render() {
        // Draws the two arms mirrored: i = 0 uses frame 1 with x offset +30, and i = 1 uses frame
        // 0, flipped, with offset -30.
        for (int i = 0; i < 2; i++) {
            float m = i == 0 ? 1 : -1;
            Legs.me.ARM.render(1 - i, x + ARMS.x() * m, y + ARMS.y(), m, 1, 0, ColorF.WHITE);
        }

        sprite.render(0, x, y, 1, 1, 0, ColorF.WHITE);

        if (left != null && right != null) {
            // Each leg is a thick line from its hip anchor to the foot's draw position, with the
            // lighter line drawn 1 pixel offset underneath as an outline.
            double leftX = left.getDrawX(), rightX = right.getDrawX();
            BogusCore.egl.setColor(SKIN_LINE);
            Shape.drawLine(x + LEFT_ATTACH.x() - 1, y + LEFT_ATTACH.y() + 1, leftX - 1, left.y + 1, 8);
            Shape.drawLine(x + RIGHT_ATTACH.x() + 1, y + RIGHT_ATTACH.y() + 1, rightX + 1, right.y + 1, 8);
            BogusCore.egl.setColor(SKIN);
            Shape.drawLine(x + LEFT_ATTACH.x(), y + LEFT_ATTACH.y(), leftX, left.y, 8);
            Shape.drawLine(x + RIGHT_ATTACH.x(), y + RIGHT_ATTACH.y(), rightX, right.y, 8);
        }

        // Small sway angle that changes with the shared counter and the body position; stuck
        // sprites are drawn relative to the body origin using it.
        float angle = Calc.fastCos((float) (Legs.me.a + x + y) / 10) * 0.04f;
        BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.modelviewMatrix().translated(x, y, 0);
        for (StuckSprite s : Legs.me.stuck)
            s.render(angle);
        BogusCore.egl.modelviewMatrix().pop();

        if (dead)
            Legs.me.FLAME.render(Math.abs((Legs.me.a + x) % 30) * 1.1, x, y, 4, 4, 0, ColorF.WHITE);
    }

    public void renderArrow() {
        if (left != null && right != null) {
            left.renderArrow();
            right.renderArrow();
        }
    }

    @Override
    public void start() {
        // Needs defaultPosition to be linked; the linked owner is cast to BorgusPosition and also
        // becomes the first respawn point.
        BorgusPosition b = (BorgusPosition) defaultPosition.get().getOwner();
        Pair<V2D, V2D> feet = b.getFeetPositions();
        this.setRespawn(b);

        left = new Foot(feet.a.x(), feet.a.y(), -1, this, Legs.me.left);
        right = new Foot(feet.b.x(), feet.b.y(), 1, this, Legs.me.right);
        setPosition();
        // As in respawn, only the right foot starts enabled.
        right.enable();

        new HUD();

        Legs.me.setMusic(music);
        // The camera snaps to the goal here, while step only eases it toward the goal.
        Legs.me.camera.pos.y(this.goalY());
    }
    
    public void setRespawn(BorgusPosition b) {
        respawnPosition = b;
    }

    /**
     * Camera target: a weighted average of the foot heights (the enabled foot counts 1.5), minus
     * 294, plus extra when the enabled foot is more than 70 below the body. Example: all feet at y
     * 400 with body y 376 gives 1400/3.5 - 294 = 106.
     */
    private double goalY() {
        if (music == Music.STORE) return 0;
        Foot enabled = right.isEnabled() ? right : left;
        double add = Math.max(0, enabled.y - y - 70) * 2.2;
        return ((left.y + right.y + enabled.y * 1.5) / 3.5) - 294 + add;
    }

    @Override
    public boolean dump() {
        // Throws off the oldest stuck sprite as debris (DebrisSprite removes it from the list) and
        // reports whether anything was dropped.
        if (Legs.me.stuck.size() > 0) {
            new DebrisSprite(Legs.me.stuck.get(0), this, Legs.me.stuck);
            return true;
        }
        return false;
    }

    public Dumpable[] getDumpables() {
        return new Dumpable[] { this, left, right };
    }
}
