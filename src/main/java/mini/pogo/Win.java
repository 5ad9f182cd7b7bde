/*
 * An eagle entity that flies across the screen, its phases timed by alarms. Alarm 0 plays a call
 * sound, or "end" when win is set. Alarm 1 re-centres it at 432,243; it then either ends the
 * minigame by throwing WinMinigameException or calls Pogo.me.nextLevel and flies back out
 * shrinking. Alarm 2 destroys it. In the win case, alarm 3 fires at 40 steps and freezes a huge
 * eagle at the centre until alarm 1 fires at 180.
 */
package mini.pogo;

import bogus.core.flow.WinMinigameException;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.opengl.ColorF;

public class Win extends Entity {

    /**
     * True while flying in, where the eagle grows and speeds up; false after alarm 1 or 3, where
     * it shrinks.
     */
    private boolean in = true;
    private boolean win;
    
    /**
     * Once alarm 3 sets this, step skips all motion, so the eagle stays fixed at the centre.
     */
    private boolean fuckYou = false;

    public Win(boolean win){
        super(432*2f,243*2f,4);
        sprite = new Sprite("majesticEagle1");
        xscale = 3f;
        alarm[0] = 5;
        alarm[1] = 40;
        alarm[2] = 120;
        hspeed = -5;
        vspeed = -20;
        this.win = win;
        if(win){
            alarm[1] = 180;
            alarm[2] = -1;
            alarm[3] = 40;
        }
        setDepth(-100002);
    }

    @Override
    public void alarmEvent(int index){
        if(index == 0){
            if(!win)
                Sound.playPitched("majestic eagle call");
            else
                Sound.playPitched("end");
        }else if(index == 1){
            
            x = 432;
            y = 243;
            in = false;
            if(win)
                throw new WinMinigameException();
            Pogo.me.nextLevel();
            xscale = 45f;
            hspeed = -12;
            vspeed = -6.5;
        }else if(index == 2){
            destroy();
        }else if(index == 3){
            in = false;
            fuckYou = true;
            x = 432;
            y = 243;
            xscale = 55f;
        }
    }

    @Override
    public void step(){
        // Alarms run before motion so a phase change takes effect in the same step.
        alarmStep();
        if(fuckYou)
            return;
        if(in){
            // Compounding growth: xscale rises 15% per step, so from 3 it reaches about 3 ×
            // 1.15^10 ≈ 12.1 after 10 steps.
            xscale *= 1.15f;
            hspeed *= 1.1;
            vspeed *= 1.03;
            vspeed -= .2;
        }else{
            xscale *= .9f;
            vspeed *= 1.05;
            hspeed *= 1.06;
        }
        x += hspeed;
        y += vspeed;
    }

    @Override
    public void render(){
        // The negative x scale mirrors the sprite horizontally.
        sprite.render(0,x,y,-xscale,xscale,0,ColorF.WHITE);
    }
}
