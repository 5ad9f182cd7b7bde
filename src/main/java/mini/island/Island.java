/*
 * Minigame root. Its init creates the camera, board, inventory and mouse, and its step advances a
 * shared animation clock that other classes read for frame selection and wobble. The static me is
 * assigned before those objects are built and cleared on dispose. Code reaching Island.me
 * therefore works only between initImpl and dispose.
 */
package mini.island;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import java.awt.Font;

import mini.mail.BounceGroup;

import owg.util.Calc;
import owg.util.editor2d.Camera2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class Island extends HMinigame {
    public static Island me;

    public static final ColorF BLUE = new ColorF("#00BFFF");
    public static final ColorF YELLOW = new ColorF("#FFE900");
    public static final ColorF BLUE2 = new ColorF("#00AEFF");

    public final TTFFontRenderer font = new TTFFontRenderer(TTFFontRenderer.getFont("Wyverns_Soul_Society").deriveFont(Font.PLAIN, 24), 1.3f, BLUE, true);

    public Grid grid;
    public Inventory inventory;
    public Mouse mouse;

    public Camera2D camera;

    public void initImpl() {
        Audio.playMusic(0, 0, 1, "island.ogg");
        me = this;

        // Item sprites must exist before any item renders, since Item.render reads sprite
        // directly.
        Item.sprites();

        camera = new Camera2D(list, V2D.ZERO.clone(), new V2D(864, 486), BogusCore.panel, true, -100, 100);

        grid = new Grid();
        inventory = new Inventory();
        mouse = new Mouse();

        Audio.getClip("zoomin").setPosition(null, 0.6);
        Audio.getClip("zoomout").setPosition(null, 0.6);
        Audio.getClip("trash").setPosition(null, 0.4);
    }

    public void completed() {

    }

    public float animation = 0f;
    private final Sprite need = new Sprite("need", 0.45625f, 0.4625f);

    /**
     * Moves the point dist along direction dir, then draws the bubble rotated to match and the
     * item fitted to 96 pixels times scale. The frog passes a scale of 0.5, so the fly is fitted
     * into about 48 pixels.
     */
    public void need(double x, double y, float scale, Item i, float dir, float dist) {
        x += Calc.dirX(dist, dir);
        y += Calc.dirY(dist, dir);
        BogusCore.egl.setColor(ColorF.WHITE);
        need.render(0, x, y, scale, scale, 3.9250002f + dir);
        i.render(x, y, i.getScale(96) * scale);
    }

    public BounceGroup bounce = new BounceGroup(10, -12, 4, 60);

    public boolean win = false;

    public void step() {
        super.step();

        if (!isPaused() && !win) {
            bounce.step();

            // The clock advances 0.5 per step while running and wraps to zero at 420000. It halts
            // when paused or won, so every animation reading it freezes.
            if (animation >= 420e3f)
                animation = 0;
            else
                animation += 0.5f;
        }
    }

    public void dispose(boolean isGLThread) {
        me = null;
        Item.clearSprites();
        super.dispose(isGLThread);
    }

    public int getFps() {
        return 60;
    }

    public int getSps() {
        return 30;
    }
}
