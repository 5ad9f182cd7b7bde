/*
 * Runs a scripted burning cutscene timed by a tick counter that step() advances. At fixed ticks,
 * step() starts looping flame sounds, adds the head layers, swaps the background layers to burning
 * versions, and at tick 1005 switches drawing to a flat-colour title screen. enter() must run
 * first, because it loads the textures and builds every FLayer that step() and the render passes
 * use. Each landing reported to bogusLand() grows the title; when the title is complete, the tick
 * is saved in record. step() then schedules the spoken words, the medal and finally
 * WinMinigameException relative to that tick. While flame is true, step() spawns a Shoot particle
 * each tick, and background() draws those particles between the head layers.
 */
package mini.reanimate;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;
import bogus.settings.Settings;

import graphics.Shape;

import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureCompression;
import owg.util.opengl.TextureLib;

import world.Global;

public class Flame extends Screen {

    /**
     * x and y are the draw offsets for layers with a northwest origin. bogusX and bogusY set where
     * BOGUS ends up. shootX and shootY are where particles spawn.
     */
    private final int x = -96, y = -52, bogusX = 704, bogusY = 408, shootX = 543, shootY = 288;
    private final float SCALE = 1.025f;

    /**
     * enter() assigns these layers. HEAD1-3 become active only at ticks 55-85; the other four are
     * active from enter().
     */
    private FLayer BACK, BACKTREE, FRONTTREE, FRONTGRASS, HEAD1, HEAD2, HEAD3;

    /**
     * Only layers in this list are stepped each tick and drawn by render(FLayer, Shake).
     */
    private ArrayList <FLayer> activeLayers = new ArrayList<>();

    private final Sprite name = new Sprite ("borgusname");
    private final Sprite back = new Sprite ("iamback");
    private final Sprite suck = new Sprite ("yousuck");

    private ArrayList <Shoot> shoots = new ArrayList<>();
    private int timer = 0;
    /**
     * flame is true from tick 45 to tick 220 and makes step() spawn particles. shadow is returned
     * by background() and turns false at tick 130.
     */
    private boolean flame = false, shadow = true;

    private final Clip softFlame = Audio.getClip ("softflame");
    private final Clip loudFlame = Audio.getClip ("loudflame");
    private final Clip catchFire = Audio.getClip ("catchfire");
    private final Clip cool = Audio.getClip ("endwrite");

    /**
     * The loud loop starts silent at double pitch, and both values are moved toward 1 after tick
     * 45.
     */
    private double loudVolume = 0d, loudPitch = 2;

    private Borgus borgus;
    /**
     * The first flag switches background() to the title screen at tick 1005. DONOT stops the
     * periodic jumps once the title is complete.
     */
    private boolean fuck = false, DONOT = false;
    /**
     * Holds the tick at which the title completed; while it is 0, none of the scheduled words
     * play.
     */
    private int record;
    private final ColorF FLAME = new ColorF (Color.decode ("#F72E00"));

    /**
     * Title progress from 0 to 1. It is set to 2 on completion so that bogusLand() ignores later
     * landings. It also scales the title sprite by 4, so the finished title draws at scale 8.
     */
    private float nameProg = 0f;

    private Clip drone = Audio.getClip ("drone");
    private double droneVolume = 0d;
    /**
     * Counts how many word frames are shown: up to 3 for iamback and up to 2 for yousuck.
     */
    private int iamback = 0, yousuck = 0;

    /**
     * Six offsets: 0 for the title, 1-3 for the back frames, and 4-5 for the suck frames.
     */
    private Shake[] shake = Shake.shake (6);

    public Flame()
    {
        super (12, "headstone", "flameshootback", "flameshootnext", "flameshootfront", "borgus");
        sprite [0].setOrigin (Compass.NORTHWEST);
    }

    public void layer (FLayer f)
    {
        activeLayers.add (f);
    }

    /**
     * Layers not yet added, such as the heads before their ticks, are simply not drawn.
     */
    public void render (FLayer f, Shake s)
    {
        if (activeLayers.contains (f))
            f.render (s);
    }

    private void catchFire()
    {
        Sound.playPitched (catchFire);
    }

    @Override
    public void step()
    {
        timer++;

        if (timer == 45) {
            flame = true;
            softFlame.setLooping (true);
            softFlame.play();
            loudFlame.setLooping (true);
            loudFlame.play();
            Audio.playMusic (0, 0, 1d, "inflame.ogg");
            // The second argument of setPosition is passed the volume values throughout, so the
            // soft loop begins at full volume.
            softFlame.setPosition (null, 1d);
        }
        if (timer >= 45) {
            loudFlame.setPosition (null, loudVolume);
            loudFlame.setSpeed (null, loudPitch);
            // Each tick moves volume toward 1 with divisor 10 and pitch toward 1 with divisor 4.5.
            loudVolume = Calc.approachDiv (loudVolume, 1d, 10);
            loudPitch = Calc.approachDiv (loudPitch, 1d, 4.5);
            // The soft loop fades linearly: 1 at tick 45, 0.5 at tick 117.5, and 0 at tick 190,
            // after which it is stopped.
            softFlame.setPosition (null, Math.max (0d, 1d - (timer - 45) / 145d));
            if (timer > 190)
                softFlame.stop();
        }

        // Only one scripted beat can fire per tick, because these ticks are distinct.
        if (timer == 55) {
            catchFire();
            layer (HEAD2);
        }
        else if (timer == 70) {
            catchFire();
            layer (HEAD3);
        }
        else if (timer == 85) {
            catchFire();
            layer (HEAD1);
        }
        else if (timer == 100) {
            FRONTGRASS.burn();
            catchFire();
        }
        else if (timer == 130) {
            shadow = false;
            BACK.burn();
            catchFire();
        }
        else if (timer == 160) {
            FRONTTREE.burn();
            catchFire();
        }
        else if (timer == 190) {
            BACKTREE.burn();
            catchFire();
        }
        else if (timer == 220) {
            flame = false;
            cool.play();
        }
        else if (timer == 280) {
            Reanimate.me.BOGUS.flameDance (1200);
        }
        else if (timer == 1005) {
            // Switches to the title mode: the HUD is hidden and BOGUS is shrunk, mirrored and
            // placed at (635, 396).
            Reanimate.me.HUD = false;
            Reanimate.me.BOGUS.setScale (0.4f);
            Reanimate.me.BOGUS.setPosition (bogusX - 69, bogusY - 12);
            Reanimate.me.BOGUS.xscale = -1f;
            loudFlame.stop();
            fuck = true;
        }

        // All times here are offsets from record. With record = 1200, Borgus appears at 1245, the
        // words play at 1365, 1410, 1455, 1515 and 1560, the medal comes at 1710, and the win
        // exception is thrown at 1920.
        if (record != 0) {
            if (timer == record + 45) {
                Audio.getClip ("crash").setPosition (null, 0.5);
                borgus = new Borgus (233, 396);
                drone.setLooping (true);
                drone.play();
            }
            if (timer == record + 105 + 60) {
                iamback++;
                Sound.play ("i");
                Sound.playPitched ("crash");
            }
            if (timer == record + 150 + 60) {
                iamback++;
                Sound.play ("am");
                Sound.playPitched ("crash");
            }
            if (timer == record + 255) {
                iamback++;
                Sound.play ("back");
                Sound.playPitched ("crash");
                Reanimate.me.BOGUS.jump();
            }
            if (timer == record + 315) {
                yousuck++;
                Sound.play ("you");
                Sound.playPitched ("crash");
            }
            if (timer == record + 360) {
                yousuck++;
                Sound.play ("suck");
                Sound.playPitched ("crash");
                Reanimate.me.BOGUS.jump();
            }
            if (timer == record + 360 + 120 + 30)
                ReanimateSpawner.hesBackMedal.award();
            if (timer == record + 360 + 360)
                throw new WinMinigameException();

            // Starting at 0, the drone volume reaches 0.951 after 317 ticks and stops rising.
            if (droneVolume < 0.95)
                droneVolume += 0.003;
            drone.setPosition (null, droneVolume);
        }

        // BOGUS jumps at ticks 1005, 1050, 1095 and so on, until DONOT is set.
        if (timer >= 1005) {
            if ((timer-1005) % 45 == 0 && !DONOT)
                Reanimate.me.BOGUS.jump();
        }

        if (flame) {
            shoots.add (new Shoot (shootX + Calc.rangedRandom (0.1), shootY + Calc.rangedRandom (0.1)));
        }
        for (Shoot s : shoots)
            s.step();
        for (int i = 0; i < shoots.size(); i++)
            if (shoots.get (i).dead)
                shoots.remove (i);

        for (FLayer f : activeLayers)
            f.step();

        if (borgus != null)
            borgus.step();
    }

    @Override
    public void enter()
    {
        // Frees the textures of the other two screens and marks Reanimate as busy for the whole
        // cutscene.
        Reanimate.me.LEFT.kill();
        Reanimate.me.RIGHT.kill();
        Reanimate.me.BOGUS.setScale (10f / 13.5f);
        Reanimate.me.BOGUS.setPosition (704, 408);
        Reanimate.me.BOGUS.flame();
        Reanimate.me.BUSY = true;
        Reanimate.me.BOGUS.toCancel = false;
        cool.play();
        Reanimate.me.stop();

        // closeup is loaded as 4 by 1; its frames 0-3 become the four unburnt layers below. The
        // flame textures are loaded as 3 by 1.
        TextureLib.loadTexture (Global.contentRelative ("/load/closeup_pre_4.png"), 4, 1, true, false, Settings.settings.forcePOTS, false, false, false, TextureCompression.DXT3, "closeup");
        TextureLib.loadTexture (Global.contentRelative ("/load/flameback_3.png"), 3, 1, false, false, Settings.settings.forcePOTS, false, false, false, TextureCompression.DXT3, "flameback");
        TextureLib.loadTexture (Global.contentRelative ("/load/flamebtree_pre_3.png"), 3, 1, true, false, Settings.settings.forcePOTS, false, false, false, TextureCompression.DXT3, "flamebtree");
        TextureLib.loadTexture (Global.contentRelative ("/load/flameftree_pre_3.png"), 3, 1, true, false, Settings.settings.forcePOTS, false, false, false, TextureCompression.DXT3, "flameftree");
        TextureLib.loadTexture (Global.contentRelative ("/load/flamefront_pre_3.png"), 3, 1, true, false, Settings.settings.forcePOTS, false, false, false, TextureCompression.DXT3, "flamefront");
        TextureLib.loadTexture (Global.contentRelative ("/load/flamehead1_pre_3.png"), 3, 1, true, false, Settings.settings.forcePOTS, false, false, false, TextureCompression.DXT3, "flamehead1");
        TextureLib.loadTexture (Global.contentRelative ("/load/flamehead2_pre_3.png"), 3, 1, true, false, Settings.settings.forcePOTS, false, false, false, TextureCompression.DXT3, "flamehead2");
        TextureLib.loadTexture (Global.contentRelative ("/load/flamehead3_pre_3.png"), 3, 1, true, false, Settings.settings.forcePOTS, false, false, false, TextureCompression.DXT3, "flamehead3");

        ///  START LAYERING

        HEAD1 = new FLayer (new Layer ("flamehead1"));
        HEAD2 = new FLayer (new Layer ("flamehead2"));
        HEAD3 = new FLayer (new Layer ("flamehead3"));
        // The heads use a northwest origin, so they draw at (x, y) = (-96, -52) instead of the
        // screen centre.
        HEAD1.setNorthwest();
        HEAD2.setNorthwest();
        HEAD3.setNorthwest();

        // Each of these pairs a fixed unburnt closeup frame with an animated burning layer, which
        // burn() swaps in.
        BACK = new FLayer (new Layer ("closeup", 0), new Layer ("flameback"));
        BACKTREE = new FLayer (new Layer ("closeup", 1), new Layer ("flamebtree"));
        FRONTTREE = new FLayer (new Layer ("closeup", 2), new Layer ("flameftree"));
        FRONTGRASS = new FLayer (new Layer ("closeup", 3), new Layer ("flamefront"));

        layer (BACK);
        layer (BACKTREE);
        layer (FRONTTREE);
        layer (FRONTGRASS);

        ///  END LAYERING

        Global.addContentSprite (TextureLib.tex ("closeup"));
        Global.addContentSprite (TextureLib.tex ("flameback"));
        Global.addContentSprite (TextureLib.tex ("flamebtree"));
        Global.addContentSprite (TextureLib.tex ("flameftree"));
        Global.addContentSprite (TextureLib.tex ("flamefront"));
        Global.addContentSprite (TextureLib.tex ("flamehead1"));
        Global.addContentSprite (TextureLib.tex ("flamehead2"));
        Global.addContentSprite (TextureLib.tex ("flamehead3"));
    }

    @Override
    public void bogusLand()
    {
        // Progress runs 0.055, 0.1155, 0.182 and so on, and clamps at 1 on the eleventh landing.
        if (nameProg < 1f) {
            nameProg = (float) Math.min (1d, (nameProg + 0.05) * 1.1);
            // The title sound gets louder as progress grows, from 0.433 at the first landing to
            // 1.0 at completion.
            Audio.getClip ("name").setPosition (null, 0.4 + 0.6 * nameProg);
            Sound.playPitched ("name");
            if (nameProg >= 1f) {
                Sound.play ("crash");
                DONOT = true;
                // record is saved at the current tick, which starts the schedule in step().
                record = timer;
                nameProg = 2f;
                Audio.stopMusic (5);
            }
        }
    }

    @Override
    public void leave() {
    }

    @Override
    public boolean background()
    {
        // Scene mode draws the layers and particles in depth order; the else branch draws the
        // title screen.
        if (!fuck) {
            render (BACK, s [9]);
            render (BACKTREE, s [10]);
            render (FRONTTREE, s [11]);

            // Draws headstone frames 0-4, each on its own shake offset 0-4.
            for (int i = 0; i < 5; i++)
                sprite [0].render (i, s [i].x + x, s [i].y + y, 2.515625f, 2.515625f, 0f, ColorF.WHITE);

            render (HEAD1, s [6]);
            render (HEAD2, s [7]);

            // Three passes draw sprite 1 for every particle, then sprite 2, then sprite 3, so each
            // sprite layer covers the whole previous one.
            for (Shoot s : shoots)
                s.render (1);
            for (Shoot s : shoots)
                s.render (2);
            for (Shoot s : shoots)
                s.render (3);

            render (HEAD3, s [8]);
        } else {
            BogusCore.egl.setColor (FLAME);
            BogusCore.egl.setAlpha(1f);
            // Fills the full 864 by 486 area with the flame colour before drawing the words.
            Shape.drawRectangle (0f, 0f, 864f, 486f);
            BogusCore.egl.setColor (ColorF.WHITE);

            name.render (0, 432.0 + shake [0].x, 243.0 + shake [0].y, nameProg * 4f, nameProg * 4f, 0f, ColorF.WHITE);

            for (int i = 0; i < iamback; i++)
                back.render (i, 432.0 + shake [i + 1].x, 70.0 + shake [i + 1].y, 3.4188035f, 3.4188035f, 0f, ColorF.WHITE);
            for (int i = 0; i < yousuck; i++)
                suck.render (i, 432.0 + shake [i + 4].x, 416.0 + shake [i + 4].y, 3.4188035f, 3.4188035f, 0f, ColorF.WHITE);
        }

        return shadow;
    }

    @Override
    public void foreground()
    {
        // The front grass is drawn in the foreground pass on shake 5, and only in scene mode.
        if (!fuck)
            render (FRONTGRASS, s [5]);

        if (borgus != null)
            borgus.render();
    }

    /**
     * A flame particle that flies left and down from the spawn point, grows toward a random goal
     * scale, and dies when its life runs out.
     */
    private class Shoot {

        private final double SIZE = 0.5;
        private double x, y, hsp, vsp, scale = 0d, image = 0d, goal = 0.8 + Calc.random (0.4), life = 90 + Calc.random (40);
        public boolean dead = false;

        public Shoot (double x, double y)
        {
            this.x = x;
            this.y = y;

            // The base speed is 3.9 plus a random extra, then doubled, heading left and down.
            hsp = -3.9 - Calc.random (0.4);
            vsp = 3.9 + Calc.random (0.4);

            hsp *= 2;
            vsp *= 2;

            scale = Calc.random (0.5);
            // The rare branch makes a tiny, slow-growing spark with a random vertical speed.
            if (Calc.random() > 0.9) {
                hsp += Calc.rangedRandom (2);
                vsp = Calc.random (8);
                scale *= 0.01;
                goal *= 0.4;
            }
        }

        public void step()
        {
            x += hsp;
            y += vsp;

            // Below y = 370 the particle slows and shrinks; above it, it grows toward goal.
            if (y > 370) {
                vsp = Calc.approachDiv (vsp, 0, 5);
                hsp = Calc.approachDiv (hsp, 0, 25);
                scale = Calc.approachDiv (scale, 0, 50);
            } else
                scale = Calc.approachDiv (scale, goal, 10);

            if (image < 2)
                image += 0.2;
            else    if (Calc.random() > 0.5)
                    image = 2 + Calc.random (2);

            // Once dead is set, Flame.step() removes the particle from shoots.
            life--;
            if (life <= 0)
                dead = true;
        }

        public void render (int flame)
        {
            // The height scale is twice the width scale, and the particle is lifted by 8 * scale.
            Flame.this.sprite [flame].render (2 + Calc.random (2), (float)(x + Calc.rangedRandom (0.1)), (float)(y + Calc.rangedRandom (0.1) - 8 * scale), (float)(scale * SIZE), (float)(scale * SIZE * 2d), 0f, ColorF.WHITE);
        }
    }

    /**
     * Wraps one or two Layers and draws the visible one at the screen centre (432, 243), or at (x,
     * y) after setNorthwest().
     */
    private class FLayer
    {
        private Point render = new Point (432, 243);
        private Layer burning, visible;

        public FLayer (Layer normal, Layer burning)
        {
            this.burning = burning;
            visible = normal;
        }

        public FLayer (Layer visible)
        {
            this.visible = visible;
        }

        public void burn()
        {
            // Only layers built with two Layers are burnt; on single-layer ones, burning stays
            // null.
            visible = burning;
        }

        public void step()
        {
            visible.step();
        }

        public void setNorthwest()
        {
            visible.sprite.setOrigin (Compass.NORTHWEST);
            if (burning != null)
                burning.sprite.setOrigin (Compass.NORTHWEST);
            // Uses the outer Flame offsets, so northwest layers draw at (-96, -52).
            render = new Point (x, y);
        }

        public void render (Shake s)
        {
            visible.sprite.render (visible.getImage(), render.x + s.x, render.y + s.y, SCALE, SCALE, 0f, ColorF.WHITE);
        }
    }

    /**
     * A sprite with either a fixed frame or a looping animated frame.
     */
    private class Layer
    {
        public Sprite sprite;
        private double image;
        private boolean animate;

        public Layer (String sprite, int image)
        {
            this.sprite = new Sprite (sprite);
            this.image = image;
            animate = false;
        }

        public Layer (String sprite)
        {
            this (sprite, 0);
            // Animated layers start on a random frame so that copies are out of step.
            image = Calc.random (this.sprite.length);
            animate = true;
        }

        public void step()
        {
            if (animate) {
                // Advances about 0.2 frames per tick with jitter. The while loop wraps it, so with
                // 3 frames, 3.1 becomes 0.1.
                image += 0.2 + Calc.rangedRandom (0.05);
                while (image >= sprite.length)
                    image -= (double) sprite.length;
            }
        }

        public int getImage()
        {
            // The fractional frame is truncated to the frame index used for drawing.
            return (int) image;
        }
    }
}
