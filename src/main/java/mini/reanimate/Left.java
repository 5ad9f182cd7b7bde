/*
 * Runs the left scene of Reanimate. step() tests the mouse against the money, stick, sand and
 * right-edge targets and changes the shared flags on Reanimate.me when they are clicked.
 * background() and foreground() draw through scene(), which takes the next shake offset on each
 * call. The counter is reset only at the start of background(), so foreground() continues from
 * wherever background() stopped. kill() frees the texture of sprite 0, and Flame.enter() calls it
 * on entry.
 */
package mini.reanimate;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.euclidian.Compass;

public class Left extends Screen {

    private final Money MONEY = new Money (10, 91, 86, 64);
    /**
     * The arguments are x, y, width and height in screen pixels.
     */
    private final ClickableRectangle   SAND = new ClickableRectangle (99, 352, 210, 60),
                                    STICKUP = new ClickableRectangle (567, 239, 88, 99),
                                       RIGHT = new ClickableRectangle (729, 39, 127, 412);
    private final float SCALE = 1.025f;
    /**
     * Index into the shake array s; every scene() call advances it.
     */
    private int shakeCounter = 0;

    public Left()
    {
        super (15, "left", "stickup", "petals");
        sprite [2].setOrigin (Compass.NORTHWEST);
    }

    public Money poop()
    {
        return MONEY;
    }

    @Override
    public void step()
    {
        // The money is stepped even while the screen is busy.
        MONEY.step();
        // Each later block checks busy() again, so a change made by an earlier click in this step
        // can stop later targets from handling it.
        if (!busy()) {

            if (!Reanimate.me.gotMoney)
                if (MONEY.moused()) {
                    Reanimate.me.setMouse (2);
                    if (MONEY.clicked()) {
                        Reanimate.me.money = true;
                        Reanimate.me.gotMoney = true;
                        Reanimate.me.point (Reanimate.me.pMoney);
                        new Spam ("get", 5);
                        Sound.playPitched ("moneyget");
                        Reanimate.me.BOGUS.dance (180);
                    }
                }
            if (!busy())
                if (!Reanimate.me.gotStick)
                    if (STICKUP.moused()) {
                        Reanimate.me.setMouse (2);
                        if (STICKUP.clicked()) {
                            // gotStick blocks a second pickup, while stick records that the item
                            // is held.
                            Reanimate.me.stick = true;
                            Reanimate.me.gotStick = true;
                            Reanimate.me.point (Reanimate.me.pStick);
                            new Spam ("get", 5);
                            Sound.playPitched ("petalget");
                            Reanimate.me.BOGUS.jump();
                        }
                    }
            // The sand target serves three actions, checked in this order; the cursor set by the
            // last matching block is the one left for this step.
            if (!busy())
                if (Reanimate.me.gotStick)
                    if (Reanimate.me.stick)
                        if (SAND.moused()) {
                            Reanimate.me.setMouse (Reanimate.me.sStick);
                            if (SAND.clicked()) {
                                new Spam ("use", 5);
                                Reanimate.me.setLevel (Reanimate.me.WRITING);
                            }
                        }
            // Requires at least three petals placed and the flame item held.
            if (!busy())
                if (Reanimate.me.petalsPlaced >= 3)
                    if (Reanimate.me.flame)
                        if (SAND.moused()) {
                            Reanimate.me.setMouse (Reanimate.me.sFlame);
                            if (SAND.clicked()) {
                                new Spam ("use", 5);
                                Reanimate.me.on (1);
                                Reanimate.me.on (2);
                                Reanimate.me.setLevel (Reanimate.me.FLAME);
                            }
                        }
            if (!busy())
                if (Reanimate.me.written)
                    if (Reanimate.me.petals > 0)
                        if (SAND.moused()) {
                            Reanimate.me.setMouse (Reanimate.me.sPetals);
                            if (SAND.clicked()) {
                                Sound.playPitched ("petalplace");
                                new Spam ("use", 5);
                                // Moves one petal from held to placed; background() then draws one
                                // petal frame per placed petal.
                                Reanimate.me.petals--;
                                Reanimate.me.petalsPlaced++;
                            }
                        }
            // The right-edge strip sends BOGUS to the right with cursor 0.
            if (!busy())
                if (RIGHT.moused()) {
                    Reanimate.me.setMouse (0);
                    if (RIGHT.clicked())
                        Reanimate.me.BOGUS.right();
                }
        }
    }

    @Override
    public void enter()
    {
        // Setting 5 is turned on only while the flame item is held, but leave() always turns it
        // off.
        if (Reanimate.me.flame)
            Reanimate.me.on (5);
    }

    @Override
    public void leave()
    {
        Reanimate.me.off (5);
    }

    public void scene (Sprite sprite, int img, double x, double y)
    {
        // Draws at the given point plus shake s[shakeCounter], then moves to the next shake.
        sprite.render (img, x + s [shakeCounter].x, y + s [shakeCounter].y, SCALE, SCALE, 0f);
        shakeCounter++;
    }

    public void scene (Sprite sprite, int img)
    {
        // The default point is the centre of the 864 by 486 screen.
        scene (sprite, img, 432.0, 243.0);
    }

    public void scene (int img)
    {
        scene (sprite [0], img);
    }

    public void kill()
    {
        // After this call, sprite 0 must not be drawn again, because scene(int) would render a
        // null sprite.
        sprite [0].texture.destroy (BogusCore.egl);
        sprite [0] = null;
    }

    @Override
    public boolean background()
    {
        shakeCounter = 0;
        scene (0);
        scene (1);

        // MONEY.render does not advance the counter, so the money shares s[2] with scene(2).
        if (!Reanimate.me.gotMoney)
            MONEY.render (s [shakeCounter]);
        scene (2);

        scene (3);
        // When written, frame 5 and the stick are drawn at (140, 261). An unpicked stick is drawn
        // at the centre, and a held but unwritten stick is not drawn.
        if (Reanimate.me.written) {
            scene (5);
            scene (sprite [1], 0, 140, 261);
        } else if (!Reanimate.me.gotStick)
            scene (sprite [1], 0);

        // Petal frames draw at (0, 0) because sprite 2 has a northwest origin, and each petal
        // takes its own shake.
        for (int i = 0; i < Reanimate.me.petalsPlaced; i++)
            scene (sprite [2], i, 0, 0);

        return true;
    }

    @Override
    public void foreground()
    {
        // Uses the counter that background() left. With the stick written and three petals placed,
        // the shakes run 0, 1, 2, 3, 4, 5, then 6-8 for the petals, so this draws with s[9].
        scene (4);
    }

    @Override
    public void bogusLand()
    {

    }
}
