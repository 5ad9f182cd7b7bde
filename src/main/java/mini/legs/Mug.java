/*
 * Drops a cocoa mug into view, tips it over after 64 steps, and from then on spawns one Spill
 * droplet each step. Each droplet falls faster over time, bounces once past y 240, and is
 * destroyed at y 500. Both the mug and its droplets are drawn offset by the camera position, so
 * they stay fixed on screen while the level scrolls.
 */
package mini.legs;

import audio.Audio;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.opengl.ColorF;

public class Mug extends Entity implements Ephemeral
{
    private boolean spilling = false;
    /**
     * Starts 192 pixels above and moves down 4 per step, so it settles after 48 steps, before the
     * tip at step 64.
     */
    private int yy = -192;

    public Mug(double x, double y)
    {
        super(x, y, 2);
        this.setDepth(-501);
        this.angle = 0;
        this.sprite = new Sprite("cocoamix");

        this.alarm[0] = 64;
    }

    @Override
    public void alarmEvent(int index)
    {
        if (index == 0)
        {
            this.angle = 3.14f;
            this.spilling = true;
            // The pour sound starts 5 steps after the tip.
            this.alarm[1] = 5;
        }
        else if (index == 1)
        {
            Audio.loop("pour", null, 1, null, 1);
        }
    }

    @Override
    public void step()
    {
        if (yy < 0)
            yy += 4;

        if (spilling)
            new Spill(x, y + 92);

        this.alarmStep();
    }

    @Override
    public void render()
    {
        sprite.render(0, Legs.me.camera.pos.x() + x, Legs.me.camera.pos.y() + y + yy, 3, 3, angle, ColorF.WHITE);
    }

    class Spill extends Entity implements Ephemeral
    {
        private boolean hit = false;
        
        public Spill(double x, double y)
        {
            super(x, y);
            this.setDepth(-502);
            this.angle = 0;

            this.hspeed = Calc.rangedRandom(0.01);
            this.vspeed = 1;
        }

        @Override
        public void step()
        {
            // First step gives 1×1.1+0.3 = 1.4, and the speed keeps growing from there.
            this.vspeed *= 1.1;
            this.vspeed += 0.3;
            this.yscale += 0.02f;
            this.hspeed *= 0.99;
            
            super.step();

            // hit allows one bounce. After it, a speed of −0.3 becomes −0.03 and then 0.267
            // through the update above, so the droplet falls again.
            if (!hit && this.y > 240)
            {
                hit = true;
                this.vspeed = -0.3 - Calc.random(1);
                this.hspeed = Calc.rangedRandom(9);
            }

            if (this.y >= 500)
                this.destroy();
        }
        
        @Override
        public void render()
        {
            Legs.me.COCOASPILL.render(0, Legs.me.camera.pos.x() + x, Legs.me.camera.pos.y() + y, 0.75f, yscale, angle, ColorF.WHITE);
        }
    }
}
