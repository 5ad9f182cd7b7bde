/*
 * Abstract base for a minigame drawn in a fixed 864 by 486 view. It holds an entity list and a
 * pause object, and the static me field points to the most recently constructed instance. init
 * creates the list and the pause object, sets up the projection and then calls the subclass's
 * initImpl. step and render delegate to the list, and dispose releases the list. The query helpers
 * filter the list down to Entity instances, narrow them by tag and test collisions between them.
 */
package fenlanix.deprecated;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.minigame.MinigameBase;
import bogus.minigame.Pause;
import bogus.minigame.PauseManager;

import java.awt.Dimension;
import java.util.ArrayList;

import owg.util.editor2d.Camera2D;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.TreeInstanceList;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public abstract class HMinigame implements MinigameBase {

    public static final int width = 864;
    public static final int height = 486;

    public double viewX, viewY;

    /**
     * Set in the constructor and cleared in dispose only if it still points to this instance, so a
     * newer instance keeps it.
     */
    public static HMinigame me;

    protected int quitTimer;
    public InstanceList list;
    protected Pause pause;

    public HMinigame() {
        me = this;
    }

    @Override
    public void init() {
        // The list must exist before Pause is built with it and before initImpl adds anything.
        list = new TreeInstanceList();

        pause = new Pause(this, list);

        // Matrices and colour are prepared before initImpl so that subclass setup already sees a
        // valid projection.
        renderPrepare();
        initImpl();
    }

    public InstanceList getList() {
        return list;
    }

    public Camera2D getCamera2D() {
        // A new camera on each call, covering 0,0 to width,height regardless of viewX and viewY.
        return new Camera2D(list, new V2D(0, 0), new V2D(width, height), BogusCore.panel, true);
    }

    public abstract void initImpl();

    @Override
    public CoreParams getCoreParams() {
        return new CoreParams(getFps(), getSps(), getOneMeter(), new Dimension(width, height), true, false);
    }

    public abstract int getFps();

    public abstract int getSps();

    /**
     * Subclasses may override the default of 32.
     */
    public float getOneMeter() {
        return 32f;
    }

    @Override
    public void step() {
        if (list != null) list.step();
    }

    public void renderPrepare() {
        BogusCore.egl.modelviewMatrix().identity();
        BogusCore.egl.projectionMatrix().identity();
        // Bottom is viewY+height and top is viewY, so y grows downward. With viewX 100, the world
        // x range 100 to 964 fills the screen.
        BogusCore.egl.projectionMatrix().ortho((float)viewX, (float)viewX + width, (float)viewY + height, (float)viewY, -1f, 1f);

        BogusCore.egl.setColor(ColorF.WHITE);
        BogusCore.egl.setAlpha(1f);
    }

    @Override
    public void render() {
        renderPrepare();
        // step and render check for null because the list is null before init and after dispose.
        if (list != null) list.render();
    }

    @Override
    public void dispose(boolean isGLThread) {
        list.dispose(isGLThread);
        list = null;
        if (me == this)
            me = null;
    }

    public ArrayList<Entity> getEntities() {
        ArrayList<Entity> output = new ArrayList<Entity>();

        // Scans every list element on each call, so each tag or collision query is linear in the
        // list size.
        for (EntityBase e : list.toArray()) {
            if (Entity.class.isInstance(e)) {
                output.add((Entity)e);
            }
        }

        return output;
    }

    public ArrayList<Entity> getEntitiesOfTag(int... tag) {
        ArrayList<Entity> output = new ArrayList<Entity>();

        for (Entity e : getEntities()) {
            if (e.isOfTag(tag))
                output.add(e);
        }

        return output;
    }

    public boolean collidesWithTag(Entity subject, double x, double y, int... tag) {
        ArrayList<Entity> contestants = getEntitiesOfTag(tag);
        // Removing the subject keeps an entity from colliding with itself.
        contestants.remove(subject);

        for (Entity e : contestants) {
            // Tests the subject as if it stood at x and y, which lets callers check a move before
            // making it.
            if (subject.collidesWith(e, x, y)) {
                return true;
            }
        }
        return false;
    }

    public boolean collides(Entity boy, Entity girl) {
        // Uses the entity's current position, unlike collidesWithTag.
        return boy.collidesWith(girl, boy.x, boy.y);
    }

    /**
     * Same test as collidesWithTag, but it returns every hit instead of stopping at the first one.
     */
    public ArrayList<Entity> collidesWithTaggedEntites(Entity subject, double x, double y, int... tag) {
        ArrayList<Entity> output = new ArrayList<Entity>();

        ArrayList<Entity> contestants = getEntitiesOfTag(tag);
        contestants.remove(subject);

        for (Entity e : contestants) {
            if (subject.collidesWith(e, x, y))
                output.add(e);
        }

        return output;
    }

    @Override
    public PauseManager getPauseManager() {
        return pause;
    }

}
