/*
 * The motor vehicles minigame: initImpl starts the music, prepares fonts, reads whether the world
 * was finished before, and builds the camera, two framebuffers, background, meat and scene. A
 * previous completion turns the INSIDE background object on and starts the scene at the revisit
 * menu rather than the Bogusona shot. The static me is set during init and cleared on dispose only
 * if it still points here.
 */
package loc.dmv;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import loc.Bogusona;

import owg.util.editor2d.Camera2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.HexColorProcessor;
import owg.util.opengl.TTFFontRenderer;

import world.World;

public class DMV extends HMinigame {

    public static final ColorF SUPERDK = new ColorF("#202020");
    public static final ColorF SUPERLT = new ColorF("#EEEEEE");

    /**
     * The running instance, which Button reads for its font.
     */
    public static DMV me;

    public TTFFontRenderer font = new TTFFontRenderer(TTFFontRenderer.getFont("timesbd").deriveFont(0, 12f), 1.3f,
            SUPERDK, false);
    public TTFFontRenderer meatFont = new TTFFontRenderer(TTFFontRenderer.getFont("timesbd").deriveFont(0, 12f), 1.3f,
            ColorF.BLACK, false);
    public HexColorProcessor processor = new HexColorProcessor(ColorF.BLACK);
    public FramebufferObject fboBogusona;
    public FramebufferObject fboSignature;
    public Camera2D camera;
    public Background background;
    public Meat meat;
    public Draw draw;
    public Scene scene;
    public Bogusona bogusona;
    public Sprite back = new Sprite("back", Compass.NORTHWEST);
    public Sprite sparkle = new Sprite("sparkle", Compass.CENTER);
    public boolean completedPreviously;

    @Override
    public void completed() {
    }

    @Override
    public void dispose(boolean isGLThread) {
        // The check stops a newer instance's reference from being cleared.
        if (me == this)
            me = null;
        // The framebuffers are GL objects and are disposed only when called on the GL thread.
        if (isGLThread) {
            fboBogusona.dispose(BogusCore.egl);
            fboSignature.dispose(BogusCore.egl);
        }
        super.dispose(isGLThread);
    }

    private void destroyBogusona() {
        if (bogusona != null)
            bogusona.destroy();
    }

    public void updateBogusona() {
        // Any previous Bogusona is destroyed before it is replaced.
        destroyBogusona();
        bogusona = new Bogusona();
    }

    @Override
    public void initImpl() {
        Audio.playMusic(1, 0, 0.8, new String[]{"motor vehicles-intro.ogg", "motor vehicles-loop.ogg"});
        font.forceInitialization(BogusCore.egl);
        meatFont.forceInitialization(BogusCore.egl);
        Audio.getClip("noise").setPosition(null, 0.3f);

        // Read before the scene starts, as it picks both the first shot and the INSIDE state.
        completedPreviously = World.DMV.hasBeenCompleted();

        updateBogusona();

        // me is set before the background, meat and scene are built.
        me = this;

        meatFont.setColorProducer(processor);

        // The camera views an 864 by 486 area from the origin.
        camera = new Camera2D(list, new V2D(0, 0), new V2D(864, 486), BogusCore.panel, true);
        camera.clearColor = SUPERDK;
        fboBogusona = new FramebufferObject(BogusCore.egl, 256, 512, true, false);
        fboSignature = new FramebufferObject(BogusCore.egl, 512, 256, true, false);
        background = new Background(list);
        meat = new Meat(list);
        // This call is not the initial one, so INSIDE's clip, if it has one, is played.
        if (completedPreviously)
            background.state(BGObj.INSIDE, true);
        scene = new Scene();
        scene.applyShot(completedPreviously ? Scene.Shot.TO_REVISIT_MENU : Scene.Shot.GOTO_BOGUSONA);
    }

    @Override
    public int getFps() {
        // Frames and steps both run at 30 per second.
        return 30;
    }

    @Override
    public int getSps() {
        return 30;
    }
}
