package fenlanix.deprecated;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;

/**
 * Old-style game object of the HMinigame games: it joins the list of the current HMinigame (me)
 * when constructed, and carries a position, speed, sprite animation, a collision mask, a tag and
 * countdown alarms. The default step moves by the speed, advances the animation and counts the
 * alarms down; the default render draws the sprite.
 */
public abstract class Entity extends EntityBase implements Placeable2D {

    public double x, y;
    /**
     * The position given to the constructor, or the last one set through setLocation.
     */
    public double xstart, ystart;
    /**
     * Added to x and y by the default step.
     */
    public double hspeed, vspeed;

    public float xscale = 1, yscale = 1;
    /**
     * In degrees, as Sprite.render takes it.
     */
    public float angle = 0;

    public Sprite sprite;
    /**
     * The frame drawn by the default render, and its advance per default step; it wraps around the
     * sprite's frame count.
     */
    public float imageSingle = 0;
    public float imageSpeed = 1;

    /**
     * Null means the entity never collides.
     */
    public Mask mask;

    /**
     * Counted down by alarmStep; alarmEvent(i) is called on the step alarm[i] reaches 0 from a
     * positive value. 0 or -1 means the alarm is off.
     */
    public final int[] alarm;

    private int tag = 0;
    private String name = null;

    public Entity(double x, double y) {
        this(x, y, 0);
    }

    public Entity(double x, double y, int alarms) {
        // Joins HMinigame.me.list, so HMinigame.me must be set before any entity is made.
        super(HMinigame.me.list);
        this.x = x;
        this.y = y;
        xstart = x;
        ystart = y;
        // The number of alarms is fixed here for the life of the entity.
        alarm = new int[alarms];
    }

    public Entity(V2D pos) {
        this(pos.x(), pos.y(), 0);
    }

    public Entity(V2D pos, int alarms) {
        this(pos.x(), pos.y(), alarms);
    }

    @Override
    public void beginStep() {
    }

    @Override
    public void step() {
        // Order of the step: move, then animate, then alarms. An alarmEvent therefore sees the
        // position after this step's move.
        x += hspeed;
        y += vspeed;

        imageSingle += imageSpeed;
        if (sprite != null && sprite.length > 0) {
            // The float remainder keeps its sign. With 4 frames, frame 0 and speed -1 give -1,
            // which wraps to 3. Without a sprite or frames, imageSingle grows unbounded.
            imageSingle %= sprite.length;
            if (imageSingle < 0)
                imageSingle += sprite.length;
        }

        alarmStep();
    }

    @Override
    public void endStep() {
    }

    @Override
    public void render() {
        if (sprite != null)
            sprite.render(imageSingle, x, y, xscale, yscale, angle);
    }

    /**
     * Counts every running alarm down by one and calls alarmEvent for each one that reaches 0.
     */
    public void alarmStep() {
        for (int i = 0; i < alarm.length; i++) {
            // Alarms at 0 or below are skipped. alarmEvent may set alarm[i] again to restart it;
            // the loop has passed i, so it is not counted down again this step.
            if (alarm[i] > 0) {
                alarm[i]--;
                if (alarm[i] == 0)
                    alarmEvent(i);
            }
        }
    }

    public void alarmEvent(int i) {
    }

    // MOTION /////////////////////////////////////

    /**
     * Sets the speed from a direction in degrees, counter-clockwise from the right with y pointing
     * down, so 90 moves up.
     */
    public void setDirSpeed(double direction, double speed) {
        final double rad = Math.toRadians(direction);
        hspeed = Calc.dirX(speed, rad);
        vspeed = Calc.dirY(speed, rad);
    }

    public double getSpeed() {
        return Math.sqrt(hspeed * hspeed + vspeed * vspeed);
    }

    /**
     * Keeps the direction; with no speed the new speed points right.
     */
    public void setSpeed(double speed) {
        setDirSpeed(getDirection(), speed);
    }

    /**
     * In degrees, in [0, 360).
     */
    public double getDirection() {
        return Math.toDegrees(getDirectionRad());
    }

    /**
     * In radians, in [0, 2pi).
     */
    public double getDirectionRad() {
        return Calc.dir(0, 0, hspeed, vspeed);
    }

    /**
     * Keeps the speed.
     */
    public void setDirection(double direction) {
        setDirSpeed(direction, getSpeed());
    }

    // TAGS AND COLLISION /////////////////////////////////////

    /**
     * One tag per entity; 0 is the untagged default.
     */
    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * With no tags given, the answer is false. An entity never tagged matches only 0.
     */
    public boolean isOfTag(int... tags) {
        for (int t : tags) {
            if (t == tag)
                return true;
        }
        return false;
    }

    /**
     * Whether this entity, placed at x and y, overlaps the other one at its current position.
     */
    public boolean collidesWith(Entity other, double x, double y) {
        // A null mask on this side means no collision, whatever the other entity's mask.
        if (mask == null)
            return false;
        return mask.collidesWith(this, x, y, other);
    }

    // PLACEABLE2D /////////////////////////////////////

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    /**
     * Moves the start position along, since a placed entity starts where it was put.
     */
    @Override
    public void setLocation(double x, double y, boolean tentative) {
        // tentative makes no difference here.
        this.x = x;
        this.y = y;
        xstart = x;
        ystart = y;
    }

    @Override
    public String getDefaultName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getName() {
        // Null until setName is called; getDefaultName gives the class name.
        return name;
    }

    @Override
    public void setName(String newName) {
        name = newName;
    }
}
