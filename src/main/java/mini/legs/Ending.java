package mini.legs;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;

import fenlanix.deprecated.Entity;

import graphics.Shape;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

/**
 * Ending of the shop level, started by the shopkeeper once the goggles are paid for: the screen
 * fades to white, the goggles come up, the medal is awarded at 150 and the game is won at 330.
 */
public class Ending extends Entity implements Ephemeral {

    private float white = 0;
    private boolean caption = false;

    public Ending() {
        super(0, 0, 3);
        setDepth(-500);
        Audio.stopMusic(30);
        // Alarm 0 fires after 90 steps, just as the fade, at 1/90 per step, reaches full white, so
        // the caption only appears on a fully white screen.
        alarm[0] = 90;
    }

    @Override
    public void alarmEvent(int i) {
        if (i == 0) {
            caption = true;
            // Counted from alarm 0, so the medal comes at 90 + 60 = 150 steps and the win at 90 +
            // 240 = 330.
            alarm[1] = 60;
            alarm[2] = 240;
        }
        else if (i == 1) LegsSpawner.win.award();
        else if (i == 2) {
            // Throwing this exception is how the minigame is ended as won.
            throw new WinMinigameException();
        }
    }

    @Override
    public void step() {
        // Clamped at 1. It also scales the goggles, so they grow in with the fade.
        white = Math.min(1, white + 1 / 90f);
        alarmStep();
    }

    @Override
    public void render() {
        double cx = Legs.me.camera.pos.x(), cy = Legs.me.camera.pos.y();
        BogusCore.egl.setColor(new ColorF(ColorF.WHITE, white));
        // Covers 864 by 486 from the camera position, the same area the HUD tints.
        Shape.drawRectangle((float) cx, (float) cy, (float) cx + 864, (float) cy + 486);
        float bob = Calc.fastSin(Legs.me.a / 9.8f) * 0.05f;
        Legs.me.STOREGOGGLES.render(0, cx + 432, cy + 220, white * (1.5f + bob), white * (1.5f + bob), bob, ColorF.WHITE);
        if (caption) {
            Legs.me.font.setColor(ColorF.BLACK);
            Legs.me.font.render(BogusCore.egl, "Great purchase!", (float) cx + 432, (float) cy + 420, Compass.CENTER);
        }
    }
}
