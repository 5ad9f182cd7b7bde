/*
 * Plays the opening cutscene before the first level, sequenced entirely through alarm slots. The
 * constructor arms slot 4, which starts the first channel's sound and arms slot 6. Slot 6 raises
 * the remote arm and arms slot 0, which changes the channel and lowers the arm through slot 7. It
 * then loops back through slot 6, or on the last channel starts the chain of slots 2, 3, 1 and 5
 * that ends the intro. step moves the camera, Borgus and the arm, while render draws the room and
 * the current channel, animated by the shared clock Legs.me.a, so Legs.me must be set while this
 * entity renders.
 */
package mini.legs;

import audio.Audio;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Rectangle;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

import world.Global;

public class Intro extends Entity
{
    public Intro(V2D pos)
    {
        super(0, 0, 8);
        this.sprite = new Sprite("rma", Compass.NORTHWEST);
        
        alarm[4] = 1;
    }

    /**
     * Steps the arm stays raised before slot 0 changes the channel; slot 7 lowers it again 10
     * steps after that.
     */
    private static final int REMOTE_AWAIT = 40;
    
    private final ColorF color = new ColorF("#FFC430");
    private final Rectangle tvRect = new Rectangle(478, 129, 265, 133);
    private final V2D tvOrigin = new V2D(606, 198);
    /**
     * One screen colour per channel, indexed by tvShow. Slot 0 only re-arms slot 6 while tvShow is
     * below 2, so tvShow stops at 2 and stays inside these three entries.
     */
    private ColorF[] tv = new ColorF[]{ ColorF.CYAN, new ColorF("#30AE7C"), new ColorF("#2BB8FF") };

    private int phase = 0;
    private int room = 0;
    private int tvShow = 0;
    /**
     * Added to 1 to pick Borgus's frame in render. The value 1 gives frame 2, the value 2 (set on
     * the last channel) gives frame 3 with shaking, and the value 0 (set 20 steps later by slot 2)
     * gives frame 1.
     */
    private int borgusImage = 1;

    private V2D borgusPos = new V2D();

    /**
     * Vertical offset of the whole room-0 scene; it falls by 1 each step, so the pan lasts 160
     * steps.
     */
    private float camY = 160;

    private float time = 0;

    private boolean armIn = false;
    private final V3F armShow = new V3F(476, 448, 0);
    private final V3F armHide = new V3F(385, 444, -1.5f);
    private final V3F armAt = new V3F(armHide.x(), armHide.y(), armHide.z());

    private final Sprite starburst = new Sprite("starburst"); 
    private final Sprite meatfiend = new Sprite("meatfiend");
    private final Sprite chevron = new Sprite("chevron");
    private final Sprite boog = new Sprite("boog");
    private final Sprite dollar = new Sprite("store");
    private final Sprite ad = new Sprite("ad");
    private final Sprite goggles = new Sprite("tvgoggles");
    private final Sprite price = new Sprite("price");
    private final Sprite arm = new Sprite("rmarm", Compass.SOUTHWEST);
    
    /**
     * Channels 0 and 1 play the clips "channel0" and "channel1"; channel 2 starts melt.ogg through
     * Audio.playMusic instead.
     */
    private void channelMusic()
    {
        if (tvShow < 2)
            Sound.play("channel" + tvShow);
        else Audio.playMusic(0, 0, 1.0, "melt.ogg");
    }

    @Override
    public void alarmEvent(int index)
    {
        if (index == 0)
        {
            alarm[7] = 10;
            Sound.playPitched("channel");
            tvShow++;
            channelMusic();
            // Channels 0 and 1 cycle back through slot 6 after 200 steps. Reaching channel 2 makes
            // Borgus react instead, arming slot 2 at 20 steps and slot 3 at 120 steps.
            if (tvShow < 2)
                alarm[6] = 200;
            else
            {
                borgusImage = 2;
                alarm[3] = 120;
                alarm[2] = 20;
            }
        }
        else if (index == 1)
        {
            // Switches to the second room's sheet and scales Borgus's offset to 22%, so an offset
            // of 50 becomes 11; slot 5 then leaves 240 steps later.
            room++;
            borgusPos.y(borgusPos.y() * 0.22);
            
            this.sprite = new Sprite("rmb", Compass.NORTHWEST);
            alarm[5] = 240;
        }
        else if (index == 2)
        {
            borgusImage = 0;
        }
        else if (index == 3)
        {
            // Resets Borgus's height and enters phase 1, where step makes him sink by 0.3 per step
            // until slot 1 changes room 240 steps later.
            borgusPos.y(0);
            phase++;
            alarm[1] = 240;
        }
        else if (index == 4)
        {
            channelMusic();
            alarm[6] = 240;
        }
        else if (index == 5)
        {
            new Transition(Global.contentRelative("levels/level.dat"));
        }
        else if (index == 6)
        {
            armIn = true;
            alarm[0] = REMOTE_AWAIT;
        }
        else if (index == 7)
        {
            armIn = false;
        }
    }

    @Override
    public void step()
    {
        // Alarms run first, so a slot that fires this step already affects the motion below.
        this.alarmStep();
        if (room == 0)
        {
            if (camY > 0)
                camY -= 1;
            angle += 0.01f;
            if (phase == 0)
            {
                time += 1;
                // Eases Borgus toward y −15 while borgusImage is 2 and back toward 0 otherwise,
                // passing 2 as the divisor.
                borgusPos.y(Calc.approachDiv(borgusPos.y(), (borgusImage == 2 ? -15 : 0), 2));
                if (borgusImage == 2)
                {
                    borgusPos.y(borgusPos.y() + Calc.rangedRandom(4));
                    borgusPos.x(Calc.rangedRandom(6));
                }
            }
            else
                borgusPos.y(borgusPos.y() + 0.3);

            // Hiding adds 5 to each divisor (12 and 14 instead of 7 and 9), so the arm lowers with
            // different easing than it rises.
            V3F goal = (armIn ? armShow : armHide);
            final int add = (armIn ? 0 : 5);
            armAt.x(Calc.approachDiv(armAt.x(), goal.x(), 7 + add));
            armAt.y(Calc.approachDiv(armAt.y(), goal.y(), 7 + add));
            armAt.z(Calc.approachDiv(armAt.z(), goal.z(), 9 + add));
        }
        else
        {
            borgusPos.y(borgusPos.y() + 0.25);
        }
    }

    @Override
    public void render()
    {
        BogusCore.egl.setColor(color);
        Shape.drawRectangle(0,0,864,486);

        if (room == 0)
        {
            BogusCore.egl.modelviewMatrix().push();
            // Everything in room 0 is shifted down by camY, so the scene slides up as camY falls
            // to 0.
            BogusCore.egl.modelviewMatrix().translatef(0, camY, 0);

            BogusCore.egl.setColor(tv[tvShow]);
            Shape.drawRectangle(tvRect);

            BogusCore.egl.modelviewMatrix().push();
            BogusCore.egl.modelviewMatrix().translated(tvOrigin.x(), tvOrigin.y(), 0);
            BogusCore.egl.setColor(ColorF.WHITE);
            if (tvShow == 0)
            {
                // Seven starbursts shrink from scale 0.8 to 0.2 in alternating colours; drawing
                // the largest first leaves each smaller one visible on top.
                starburst.render(0, 0, 0, 0.8f, 0.8f, angle, ColorF.YELLOW);
                starburst.render(0, 0, 0, 0.7f, 0.7f, angle, ColorF.CYAN);
                starburst.render(0, 0, 0, 0.6f, 0.6f, angle, ColorF.YELLOW);
                starburst.render(0, 0, 0, 0.5f, 0.5f, angle, ColorF.CYAN);
                starburst.render(0, 0, 0, 0.4f, 0.4f, angle, ColorF.YELLOW);
                starburst.render(0, 0, 0, 0.3f, 0.3f, angle, ColorF.CYAN);
                starburst.render(0, 0, 0, 0.2f, 0.2f, angle, ColorF.YELLOW);

                boog.render(0, Calc.dirX(100, angle), Calc.dirY(50, angle) + Calc.fastCos(Legs.me.a / 9.8f) * 0.5, -0.5f, 0.5f, angle + 1, ColorF.YELLOW);

                // Legs.me.a counts 0 to 59, so frame 0 shows for a above 30 and frame 1 for a from
                // 0 to 30.
                meatfiend.render((Legs.me.a > 30) ? 0 : 1, 0, 16 + Calc.fastCos(Legs.me.a / 9.8f) * 5, 0.4f, 0.4f, 0, ColorF.WHITE);

                meatfiend.render((Legs.me.a > 30) ? 0 : 1, -64, -16 + Calc.fastSin(Legs.me.a / 9.8f) * 5, 0.4f, -0.4f, 0, ColorF.WHITE);
                meatfiend.render((Legs.me.a > 30) ? 0 : 1, 64, -16 + Calc.fastSin(Legs.me.a / 9.8f) * 5, 0.4f, -0.4f, 0, ColorF.WHITE);
            }
            else if (tvShow == 1)
            {
                chevron.render(0, 0 + Calc.fastCos(Legs.me.a / 9.8f) * 5, 60, 0.3f, 0.3f, 0.2f, ColorF.WHITE);
                chevron.render(0, 0 - Calc.fastCos(Legs.me.a / 9.8f) * 5, -30, 0.3f, 0.3f, 0.2f, ColorF.WHITE);
                chevron.render(0, 0 + Calc.fastCos(Legs.me.a / 9.8f) * 5, 0, 0.3f, 0.3f, 0.2f, ColorF.WHITE);
                chevron.render(0, 0 - Calc.fastCos(Legs.me.a / 9.8f) * 5, 30, 0.3f, 0.3f, 0.2f, ColorF.WHITE);
                chevron.render(0, 0 + Calc.fastCos(Legs.me.a / 9.8f) * 5, -60, 0.3f, 0.3f, 0.2f, ColorF.WHITE);

                // a/4 runs from 0 to 14.75, so modulo 8 it runs through 0 to 7.75 and then wraps
                // to 0 up to 6.75. The two boogs cross in opposite directions at 3 pixels per
                // tick.
                boog.render((Legs.me.a / 4) % 8, -90 + (Legs.me.a * 3), -16, -1, 1, 0, ColorF.WHITE);
                boog.render((Legs.me.a / 3.50) % 8, 90 - (Legs.me.a * 3), 16, 1, 1, 0, ColorF.WHITE);

                boog.render(0, 86, 25 + Calc.fastCos(Legs.me.a / 9.8f) * 2, 3, 3, 0.3f, new ColorF(ColorF.BLACK, 0.25f));
                boog.render(0, 78, 20 + Calc.fastCos(Legs.me.a / 9.8f) * 2, 3, 3, 0.3f, ColorF.WHITE);
            }
            else if (tvShow == 2)
            {
                // Three copies of the dollar pattern are placed 265 apart (z = −265, 0, 265), each
                // dollar scrolling at its own multiple of the clock.
                double z = -265;
                float s = 0.5f;
                for (int i = 0; i < 3; i++)
                {
                    dollar.render(0, z - 130 + Legs.me.a, -24, s, s, 0.0f, ColorF.WHITE);
                    dollar.render(0, z - 60 + Legs.me.a * 1.5, 0, s, s, 0.0f, ColorF.WHITE);
                    dollar.render(0, z + 60 + Legs.me.a * 2, 24, s, s, 0.0f, ColorF.WHITE);
                    dollar.render(0, z - 80 + Legs.me.a * 1.5, -32, s, s, 0.0f, ColorF.WHITE);
                    dollar.render(0, z - 20 + Legs.me.a * 2, 24, s, s, 0.0f, ColorF.WHITE);
                    dollar.render(0, z + 100 + Legs.me.a * 2.5, 64, s, s, 0.0f, ColorF.WHITE);
                    dollar.render(0, z - 30 + Legs.me.a * 1.25, -64, s, s, 0.0f, ColorF.WHITE);
                    dollar.render(0, z + 90 + Legs.me.a * 0.8, -16, s, s, 0.0f, ColorF.WHITE);
                    dollar.render(0, z + 20 + Legs.me.a * 2.2, 70, s, s, 0.0f, ColorF.WHITE);
                    z += 265;
                }

                float bugle = 1 + Calc.fastSin(Legs.me.a / 9.8f) * 0.3f;
                goggles.render(0, 0, 0, bugle * 0.5f, bugle * 0.5f, Calc.fastSin(Legs.me.a / 9.8f) * 0.05f, ColorF.WHITE);

                // For a below 30 ad frame 0 shows; from 30 on, frame 1 appears with the price tag
                // pulsing by ±0.1.
                if (Legs.me.a < 30)
                {
                    ad.render(0, 0, -34, 1, 1, 0.2f, ColorF.WHITE);
                }
                else
                {
                    ad.render(1, 0, 25, 1, 1, 0.15f, ColorF.WHITE);
                    bugle = 1 + Calc.fastSin(Legs.me.a / 9.8f) * 0.1f;
                    price.render(0, -80, -20, bugle * 0.8f, bugle * 0.8f, -0.2f, ColorF.WHITE);
                }
            }
            BogusCore.egl.modelviewMatrix().pop();

            sprite.render(0, 0, 0, 1, 1, 0, ColorF.WHITE);
            arm.render(0, armAt.x(), armAt.y(), 1, 1, armAt.z(), ColorF.WHITE);
            
            // Borgus moves with 70% of camY and frame 4 with 90%, which gives parallax against the
            // room. His bob of fastCos(time/35)×4 is truncated to whole pixels.
            sprite.render(1 + borgusImage, borgusPos.x(), borgusPos.y() + (camY * 0.7) + (int)(Calc.fastCos(time / 35.0f) * 4), 1, 1, 0, ColorF.WHITE);
            
            sprite.render(4, 0, camY * 0.9, 1, 1, 0, ColorF.WHITE);
            BogusCore.egl.modelviewMatrix().pop();
        }
        else
        {
            // Room 1 layers frames 0 to 4 in order; only frames 1 and 3 follow Borgus's sinking
            // offset.
            sprite.render(0, 0, 0, 1, 1, 0, ColorF.WHITE);
            sprite.render(1, 0, borgusPos.y(), 1, 1, 0, ColorF.WHITE);
            sprite.render(2, 0, 0, 1, 1, 0, ColorF.WHITE);
            sprite.render(3, 0, borgusPos.y(), 1, 1, 0, ColorF.WHITE);
            sprite.render(4, 0, 0, 1, 1, 0, ColorF.WHITE);
        }
    }
}
