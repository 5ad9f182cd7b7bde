/*
 * Runs the end screen after a successful bail, driven by a timer that starts at -60 and advances
 * once per step. It fades in the background, reveals one loot icon every 4 steps from 164, and
 * grants achievements once all loot is shown. It shows two lines of text at 800 and 860, then ends
 * the minigame at 980. Package counts and the medal are read from Mail.me when the object is
 * built. render draws the loot and Bogus twice, first as a shifted shadow, then normally.
 */
package mini.mail;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Font;

import mini.ads.BoguShop;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class Bailed implements Displayable
    {
    int timer = -60;
    private final String bogusText = "Bogus got " + getAmount(Mail.me.foundPackages, 20) + " of his packages!";
    /**
     * getAdvice also sets adviceColor. adviceColor has no initializer of its own, so this
     * assignment survives field initialization; giving it one would overwrite the colour.
     */
    private final String advice = getAdvice(Mail.me.foundPackages);
    private ColorF adviceColor;

    private final V2D[] boxes = Busted.getBoxes();

    private final Bounce bounce = new Bounce(-12, 4, 60);
    private float alpha = 0;

    /**
     * One slot per found package plus one for the medal.
     */
    private final int loot = Mail.me.foundPackages + (Mail.me.gotMedal ? 1 : 0);
    private int renderable = 0;

    private int textDisplayed = 0;
    
    private final TTFFontRenderer judge = new TTFFontRenderer(TTFFontRenderer.getFont("ARMY RUST").deriveFont(Font.PLAIN, 64), 1.6f, ColorF.BLACK, false);

    private String getAmount(final int have, final int outOf)
        {
        if (have == 0)
            return "none";
        else if (have == 1)
            return "one";
        else if (have == 2)
            return "a couple";
        else if (have == 3)
            return "a few";
        else
            {
            // With 20 packages, 4 gives 0.2 and reads "some", and 10 gives 0.5 and reads "many". A
            // have above outOf passes every test and falls through to "error".
            float percent = (float)have / outOf;
            
            if (percent < 0.25f)
                {
                return "some";
                }
            else if (percent < 0.5f)
                {
                return "several";
                }
            else if (percent < 0.75f)
                {
                return "many";
                }
            else if (percent < 0.85f)
                {
                return "most";
                }
            else if (percent < 1.0f)
                {
                return "almost all";
                }
            else if (have == outOf)
                {
                return "all";
                }
            }
        
        return "error";
        }
    
    private String getAdvice(final int have)
        {
        float percent = have / 20.0f;
        
        // The colour thresholds differ from the message thresholds: 7 packages give 0.35, which is
        // yellow and "NOT TERRIBLE...".
        adviceColor = percent < 0.33f ? ColorF.RED : (percent < 0.67f ? ColorF.YELLOW : BoguShop.DASSDOGG);
        
        if (have == 0)
        	{
        	return "YOU SUCK!!!";
        	}
        
        if (percent < 0.1f)
        	{
        	return "TRY AGAIN!";
        	}
        
        if (percent < 0.4f)
        	{
        	return "NOT TERRIBLE...";
        	}
        
        if (percent < 0.6f)
        	{
            return "SHABBY...";
        	}
        
        if (percent < 0.7f)
        	{
        	return "NOT SHABBY!";
        	}
        
        if (percent < 0.8f)
        	{
        	return "GOOD!";
        	}
        
        if (percent < 0.9f)
        	{
        	return "GREAT!";
        	}
        
        // Only a full 20 reads "EXCELLENT!!!"; 18 or 19 (0.9 and up) read "TERRIFIC!".
        if (have == 20)
        	{
        	return "EXCELLENT!!!";
        	}
        
        return "TERRIFIC!";
        }
    
    Bailed()
        {
        judge.forceInitialization(BogusCore.egl);
        MailSpawner.win.award();
        }

    @Override
    public void step()
        {
        timer++;

        // The alpha rises 0.017 per step after step 40, so the fade takes about 59 steps.
        if (timer > 40 && alpha < 1)
            alpha += 0.017f;

        if (timer == 0)
            {
            Audio.getClip("cops").stop();
            }

        if (timer > 0)
            {
            bounce.step();
            }

        if (timer == 100)
            {
            Mail.me.getaway.destroy();
            Mail.me.getaway = null;
            }

        int adjust = 100;

        // From 164 the loot is revealed one per 4 steps. When all are shown, the timer jumps to
        // 740 to skip the unused wait; with no loot the jump happens at 164.
        if (timer < 740 && timer > 60 + adjust && timer % 4 == 0)
            {
            if (renderable < loot)
                {
                Sound.playPitched("loot");
                renderable++;
                }
            else
                {
                timer = 740;

                if (Mail.me.foundAllPackages())
                    {
                    MailSpawner.doggs.award();
                    }

                if (Mail.me.gotMedal)
                    {
                    MailSpawner.peanut.award();
                    }
                }
            }

        // Each of these two steps reveals one more text line: the package count, then the advice.
        if (timer == 800 || timer == 800 + 60)
            {
            Sound.play("busted");
            textDisplayed++;
            }
        
        if (timer == 980)
            {
            throw new WinMinigameException();
            }
        }
    
    private final Sprite background = new Sprite("loot", Compass.NORTHWEST);

    private final Sprite bogus = new Sprite("bogusBailedEmoji", Compass.SOUTH);
    private final Sprite glove = new Sprite("boxingGloveEmoji", Compass.SOUTHWEST);

    private final Sprite dogg = new Sprite("doggMeter", Compass.SOUTH);
    private final Sprite medal = new Sprite("medalEmoji", Compass.SOUTH);

    @Override
    public void render()
        {
        BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
        BogusCore.egl.setColor(new ColorF(ColorF.WHITE, alpha));
        this.background.render(0, 0, 0, 1.35f, 1.35f, 0);

        final MatrixStack mv = BogusCore.egl.modelviewMatrix();

        float offset = 6;
        
        mv.translated(offset, offset, 0);

        BogusCore.egl.setBlendMode(BlendMode.SHADOW);

        // These flags pick the Bogus frame, the glove pose and the extra medal.
        boolean foundNoBoxes = Mail.me.foundPackages == 0 ? true : false;
        boolean foundAllBoxes = Mail.me.foundPackages == 20 ? true : false;

        // Pass 0 draws everything shifted 6 pixels in SHADOW mode. It then translates back and
        // switches to normal blending, so pass 1 draws the same content on top at the true
        // position.
        for (int i = 0; i < 2; i++)
            {
            mv.push();

            mv.translated(260, 300, 0);
            mv.scalef(0.6f, 0.45f, 1.0f);

            for (int j = 0; j < renderable; j++)
                {
                final V2D v = this.boxes[j];

                // The first foundPackages slots are packages. The slot after them is the medal,
                // drawn flipped and raised 100; boxes must hold at least loot entries.
                if (j < Mail.me.foundPackages)
                    {
                    dogg.render(0, v.x(), v.y(), 0.6f, 0.6f, 0);
                    }
                else
                    {
                    medal.render(0, v.x(), v.y() - 100, 1, -1, 0);
                    }
                }

            mv.pop();

            mv.push();

            mv.translated(632.0, 380.0, 0);

            final float s = 0.7f;

            if (foundAllBoxes)
                {
                medal.render(0, 0, 90);
                }

            // Frame 0 when no packages were found, 2 when all were, 1 otherwise.
            bogus.render(foundNoBoxes ? 0 : (foundAllBoxes ? 2 : 1), 0, 0);

            for (int b = -1; b < 2; b += 2)
                {
                // b runs -1 then 1 to mirror the two gloves. They sit 20 or 40 out, are tilted
                // down when nothing was found, and sway with Mail.me.sine.
                glove.render(0, (20 + (foundNoBoxes ? 0 : 20)) * b, -50.0, s * b, s, (foundNoBoxes ? -1.3f * b : 0) + Calc.fastSin(Mail.me.sine / 30f * 3.1415927f) * 0.1f * b);
                }

            mv.pop();

            if (i == 0)
                {
                mv.translated(-offset, -offset, 0);
                BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
                }
            }
        
        Mail.me.bebas.setOffsetProducer(null);
        
        if (this.textDisplayed > 0)
        	{
            // A very small pulse in scale, driven by Mail.me.sine.
            float mult = 1 + Calc.fastCos((Mail.me.sine % 10) / 10.0f * (float)Math.PI) * 0.00066125f;
            
        	BogusCore.egl.modelviewMatrix().push();
        	
        	BogusCore.egl.modelviewMatrix().translated(432, 40, 0);
        	BogusCore.egl.modelviewMatrix().scalef(mult * 0.75f, mult * 0.75f, 1);
        	
        	Punch.text(judge, this.bogusText, 0, 0, Compass.CENTER, ColorF.YELLOW, ColorF.BLACK, 4);
        	
        	BogusCore.egl.modelviewMatrix().pop();
        	}
        
        if (this.textDisplayed > 1)
        	{
        	BogusCore.egl.modelviewMatrix().push();
        	
        	BogusCore.egl.modelviewMatrix().translated(432, 470, 0);
        	BogusCore.egl.modelviewMatrix().scalef(2, 3, 1);
        	
        	Punch.text(judge, this.advice, 0, 0, Compass.SOUTH, this.adviceColor, ColorF.BLACK, 4);
        	
        	BogusCore.egl.modelviewMatrix().pop();
        	}
        }
    }
