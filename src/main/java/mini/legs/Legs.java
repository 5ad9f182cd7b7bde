/*
 * Root of the minigame. initImpl publishes the instance in the static me and loads every clip,
 * sprite and mask. It also builds per-currency sprite and mask maps and creates the camera and the
 * level editor, starting on the intro or ice level. Other entities read their assets and the
 * animation clock a through Legs.me, so they are valid only between initImpl and dispose. As
 * editor listener, it resets collected money, currency and stuck lists when edit mode starts, and
 * it removes the bounds display when a map starts.
 */
package mini.legs;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sprite;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import owg.util.editor2d.BackgroundColorSetting;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

import world.Global;

public class Legs extends HMinigame implements Editor2D.EditorListener
{
    public static final float COLLECTIBLE_SCALE = 0.25f;
    public static final double BINOCULARS_PRICE = 29.95;
            
    public static final int BLOCK = 1;
    public static final int COLLECTIBLE = 2;
    public static final int UPDATE_RESPAWN = 3;
    public static final int DEADLY = 4;
    public static final int NEXT_LEVEL = 5;

    public static final int PLAYER = 6;
    public static final int FEET = 7;

    public static final boolean PRODUCTION_BUILD = true;

    /* editor fields */
    public Camera2D camera;
    public Editor2D editor;

    /**
     * Set in initImpl and cleared in dispose; code that reads Legs.me outside that window gets
     * null.
     */
    public static Legs me;

    public Clip CURRENCY;
    public Clip STEP;

    public Sprite FOOT;
    public Sprite BLOCKSPRITE;
    public Sprite ARM;
    public Sprite ARROW;
    public Sprite STAR;
    public Sprite GHOST_FOOT;
    public Sprite GHOST_BODY;
    public Sprite CHECKPOINT;
    public Sprite SPIKE;
    public Sprite FLAME;
    public Sprite HSPIKE;
    public Sprite FLOWER;
    public Sprite EXIT;
    public Sprite CLOUD;
    public Sprite RAIN;
    public Sprite EXITARROW;
    public Sprite STOREGOGGLES;
    public Sprite ICE;
    public Sprite SNOW;
    public Sprite COCOASPILL;

    public Sprite HERE = new Sprite("here");

    public Mask FOOTMASK;
    public Mask BLOCKMASK;
    public Mask CHECKMASK;
    public Mask SPIKEMASK;
    public Mask BORGUSMASK;
    public Mask HSPIKEMASK;
    public Mask EXITMASK;
    public Mask ICEMASK;

    /**
     * Shared animation clock, counting 0 to 59 in step and frozen while paused.
     */
    public float a = 0;

    public HashMap<Currency, Sprite> currencySprites = new HashMap<>();

    public HashMap<Currency, Mask> currencyMasks = new HashMap<>();

    public ArrayList<StuckSprite> stuck = new ArrayList<>();
    public ArrayList<StuckSprite> left = new ArrayList<>();
    public ArrayList<StuckSprite> right = new ArrayList<>();

    public double money = 0;
    /**
     * Every Currency starts at 0, so a lookup for any listed value returns a number rather than
     * null.
     */
    public HashMap<Currency, Integer> heldCurrency = initializeHeldCurrency();
    public boolean gogglesCollected = false;
    public boolean ending = false;

    public TTFFontRenderer font = new TTFFontRenderer(TTFFontRenderer.getFont("UbuntuMono-B").deriveFont(Font.PLAIN, 20), 2, ColorF.WHITE, false);

    public Borgus borgus;

    public Foot activeFoot;

    public final static ColorF GHOST = new ColorF(ColorF.WHITE, 0.5f);

    private Music music;

    private ShowBounds bounds;

    /**
     * Chooses the first level the editor loads: levels/ice.dat when true, levels/intro.dat
     * otherwise.
     */
    public final boolean icy;

    Legs(boolean icy)
    {
        this.icy = icy;
    }

    private HashMap<Currency, Integer> initializeHeldCurrency()
    {
        HashMap<Currency, Integer> heldCurrency = new HashMap<>();
        for (Currency c : Currency.values)
        {
            heldCurrency.put(c, 0);
        }
        return heldCurrency;
    }

    @Override
    public void completed()
    {
    }

    @Override
    public void initImpl()
    {
        // Published before any asset loads.
        me = this;

        font.forceInitialization(BogusCore.egl);

        CURRENCY = Audio.getClip("currency");
        STEP = Audio.getClip("step");

        FOOT = new Sprite("foot");
        FOOT.setOrigin(0.2f, 0);
        BLOCKSPRITE = new Sprite("block", Compass.NORTHWEST);
        ICE = new Sprite("ice", Compass.NORTHWEST);
        ARM = new Sprite("arm", Compass.WEST);
        ARROW = new Sprite("arrow", Compass.SOUTHWEST);
        STAR = new Sprite("star");
        GHOST_FOOT = new Sprite("ghostfoot");
        // The ghost foot copies the foot's origin, so both line up when drawn at the same point.
        GHOST_FOOT.setOrigin(FOOT);
        GHOST_BODY = new Sprite("ghostbody", Compass.SOUTH);
        CHECKPOINT = new Sprite("checkpoint", Compass.NORTHWEST);
        SPIKE = new Sprite("spike", Compass.SOUTHWEST);
        HSPIKE = new Sprite("hspike", Compass.NORTHWEST);
        FLAME = new Sprite("flame", 0.5f, 0.9f);
        FLOWER = new Sprite("flower");
        EXIT = new Sprite("exit", Compass.SOUTH);
        CLOUD = new Sprite("cloud");
        RAIN = new Sprite("rain", Compass.NORTH);
        EXITARROW = new Sprite("exitarrow");
        STOREGOGGLES = new Sprite("storegoggles");
        SNOW = new Sprite("snowflake");
        COCOASPILL = new Sprite("cocoaspill");

        SPIKEMASK = new Mask(SPIKE);
        HSPIKEMASK = new Mask(HSPIKE);
        FOOTMASK = new Mask(FOOT);
        BLOCKMASK = new Mask(BLOCKSPRITE);
        ICEMASK = new Mask(ICE);
        CHECKMASK = new Mask(CHECKPOINT);

        BORGUSMASK = new Mask(new Sprite("borgusmask", Compass.SOUTH));
        EXITMASK = new Mask(new Sprite("exitmask", Compass.SOUTH));

        // Each currency's sprite is named after its enum constant in lower case. Locale.ENGLISH
        // keeps that mapping independent of the default locale, for example the Turkish dotless i.
        for (Currency c : Currency.values)
        {
            Sprite currencySprite = new Sprite(c.name().toLowerCase(Locale.ENGLISH));
            currencySprites.put(c, currencySprite);
            currencyMasks.put(c, new Mask(currencySprite));
        }

        camera = new Camera2D(list, V2D.ZERO.clone(), new V2D(864, 486), BogusCore.panel, true, -100, 100);

        editor = new Editor2D(
                list, BogusCore.getCanvas(),
                Global.contentRelative("levels"),
                Global.contentRelative(icy ? "levels/ice.dat" : "levels/intro.dat"),
                true,
                Collections.singleton(this), Editor2D.STEP_NOT_PLACEABLE2D,
                BackgroundColorSetting.class,
                null, camera, false, "mini.legs");
    }

    public void setMusic(Music newMusic)
    {
        // Compared by identity; repeating the current music does not restart it.
        if (music != newMusic)
        {
            music = newMusic;
            newMusic.play();
        }
    }

    @Override
    public void step()
    {
        super.step();

        // With getSps returning 60, a wraps from 59 to 0 once per second of unpaused play.
        if (!this.isPaused())
            a = (a + 1) % 60;
    }

    @Override
    public void render()
    {
        // In edit mode, fills a light grey area from y −10000 up to 0 across the 864-wide view,
        // drawn before the entities.
        if (editor.isEditingEnabled())
        {
            BogusCore.egl.setColor(ColorF.LTGRAY);
            Shape.drawRectangle(0, -10000, 864, 10000);
        }

        super.render();
    }

    @Override
    public void dispose(boolean isGLThread)
    {
        me = null;
        super.dispose(isGLThread);
    }

    @Override
    public int getFps()
    {
        return 60;
    }

    @Override
    public int getSps()
    {
        return 60;
    }

    @Override
    public void stateChanged(Editor2D editor, Editor2D.Flag flag)
    {
        // Leaving play for the editor discards all run progress, stops music, and shows the level
        // bounds.
        if (flag == Editor2D.Flag.EDIT_MODE_STARTED)
        {
            stuck.clear();
            left.clear();
            right.clear();
            gogglesCollected = false;
            money = 0;
            heldCurrency = initializeHeldCurrency();
            setMusic(Music.NONE);
            this.bounds = new ShowBounds();
        }

        if (flag == Editor2D.Flag.MAP_STARTED)
        {
            System.gc();

            // The bounds display exists only while editing; it is destroyed once and dropped when
            // a map starts.
            if (bounds != null && !bounds.isDestroyed())
            {
                bounds.destroy();
                bounds = null;
            }
        }
    }
}
