/*
 * Scripted ending sequence driven by alarms. The constructor fades out the music and sets alarm 0
 * for 30 steps later. Alarm 0 spawns a Mug and sets alarm 1 for 184 steps later. Alarm 1 shows the
 * overlay and sets alarm 3 (award, 60 steps later) and alarm 2 (140 steps later), which throws
 * WinMinigameException. Meanwhile the body slides up, and an Above helper draws the overlay on a
 * separate depth layer.
 */
package mini.legs;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.opengl.ColorF;

public class CocoaEnding extends Entity implements Ephemeral {

    /**
     * Vertical offset of the body; it drops by 8 each step, reaching 0 after 50 steps.
     */
    private float bodyY = 400;
    private boolean sucks = false;

    private final Sprite body = new Sprite("realisticbody", 0.5f, 0.064f);
    private final Sprite winterSucks = new Sprite("wintersucks");

    public CocoaEnding() {
        // The third argument is passed to Entity; its meaning is not shown here.
        super(0, 0, 4);
        this.setDepth(-500);
        this.sprite = new Sprite("realisticborgus", 0.5f, 0.908f);
        Audio.stopMusic(30);
        alarm[0] = 30;
        new Above(this);
    }

    @Override
    public void alarmEvent(int i) {
        if (i == 0) {
            new Mug(432, 96);
            alarm[1] = 184;
        }
        else if (i == 1) {
            sucks = true;
            alarm[3] = 60;
            alarm[2] = 140;
        }
        else if (i == 2) {
            throw new WinMinigameException();
        }
        else if (i == 3) IceLegsSpawner.win.award();
    }

    @Override
    public void step() {
        bodyY = Math.max(0, bodyY - 8);
        this.alarmStep();
    }

    public void above() {
        if (sucks) winterSucks.render(0, Legs.me.camera.pos.x() + 432, Legs.me.camera.pos.y() + 430, 0.8f, 0.8f, 0, ColorF.WHITE);
    }

    @Override
    public void render() {
        BogusCore.egl.modelviewMatrix().push();
        // Positioned relative to the camera, with a bob stepped in 2-unit increments and a slight
        // pulse around scale 1.2. The body is drawn first and then frames 0 and 1 of the main
        // sprite on top.
        BogusCore.egl.modelviewMatrix().translated(Legs.me.camera.pos.x() + 432, Legs.me.camera.pos.y() + bodyY + 444 + (int) (Calc.fastCos(Legs.me.a / 9.8f) * 4) * 2, 0);
        BogusCore.egl.modelviewMatrix().scalef(1.2f + Calc.fastSin((Legs.me.a + 8) / 9.8f) * 0.05f, 1.2f + Calc.fastSin((Legs.me.a + 10) / 9.8f) * 0.05f, 1);
        body.render(0, 0, 0, 1, 1, 0, ColorF.WHITE);
        sprite.render(0, 0, 0, 1, 1, 0, ColorF.WHITE);
        sprite.render(1, 0, 0, 1, 1, 0, ColorF.WHITE);
        BogusCore.egl.modelviewMatrix().pop();
    }

    /**
     * Exists only so that the overlay renders at depth -600, apart from the parent at -500.
     */
    class Above extends Entity implements Ephemeral {

        private final CocoaEnding mom;

        public Above(CocoaEnding mom) {
            super(0, 0);
            this.mom = mom;
            this.setDepth(-600);
        }

        @Override
        public void step() { }

        @Override
        public void render() {
            mom.above();
        }
    }
}
