/*
 * Shows the end-of-game screen and lets the player either replay the map or leave it. The
 * constructor reads the score once, passes it to the shared highscore and keeps whether the value
 * that comes back differs from the score. step moves the `select` cursor with Left/Right and acts
 * on Enter. render draws the score lines and two option boxes, coloured from the same `select`
 * value. Both options end this screen: one restarts the map, the other throws out of the normal
 * game flow.
 */
package mini.joust;

import java.awt.event.KeyEvent;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.ReturnToMapException;
import bogus.userInput.Input;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Death extends OwgEntity2D implements Placeable2D {
    private static final ColorF INACTIVE_COLOR = ColorF.GRAY;
    private static final ColorF SELECT_COLOR = ColorF.WHITE;
    public final Joust joust;
    public final boolean newHighscore;
    /**
     * Cursor over the two options: 0 is "Play Again" on the left, 1 is "Be a Quitter" on the
     * right, matching the keys that set them.
     */
    byte select = 0;
    public Death() {
        super(new V2D(), -100);
        joust = Joust.instance(Joust.class);
        // The score goes to the highscore here, once per screen. The flag is true when the
        // returned value, cut to an int, is not equal to the score, and render uses it to choose
        // between "New Highscore" and the stored highscore.
        newHighscore = (int) JoustSpawner.highscore.set(joust.points) != joust.points;
    }//end constructor

    @Override
    public void step() {
        super.step();
        if (Input.checkFrameKey(KeyEvent.VK_LEFT)) {
            Audio.play("tick", null, 1.0, null, 1.0);
            select = 0;
        }
        if (Input.checkFrameKey(KeyEvent.VK_RIGHT)) {
            Audio.play("tick", null, 1.0, null, 1.0);
            select = 1;
        }
        if (Input.checkFrameKey(KeyEvent.VK_ENTER)) {
            // Any nonzero `select` means quit. The exception leaves step at once, so nothing after
            // it in this frame runs.
            if (select != 0) {
                Audio.play("explode", null, 0.125, null, 0.25);
                throw new ReturnToMapException();
            } else {
                Audio.play("life", null, 1.0, null, 1.0);
                joust.editor.restartMap();
            }
        }
    }

    @Override
    public void render( ) {
        super.render();
        joust.font.setColor(Joust.TEXT_COLOR);
        joust.font.render(BogusCore.egl, "You Dead", joust.width()/2, 48f, Compass.CENTER,
                 1f, 1f, 0f);
        // The wave line appears only when a wave controller exists, so runs without waves skip it.
        if (joust.waves != null) {
            joust.font.render(BogusCore.egl, "Waves Conquered: " + joust.waves.waveIndex, joust.width()/2, 72f,
                     Compass.CENTER, .5f, .5f, 0f);
        }
        joust.font.render(BogusCore.egl, "Score: " + joust.points+"p", joust.width()/2, 88f,
                 Compass.CENTER, .5f, .5f, 0f);
        if (newHighscore) {
            joust.font.render(BogusCore.egl, "New Highscore", joust.width()/2, 104f,
                     Compass.CENTER, .5f, .5f, 0f);
        } else {
            joust.font.render(BogusCore.egl, "Highscore: "
                             + (int)JoustSpawner.highscore.value() +"p", joust.width()/2, 104f,
                             Compass.CENTER, .5f, .5f, 0f);
        }
        joust.tinyFont.setColor(Joust.TEXT_COLOR);
        joust.tinyFont.render(BogusCore.egl, "Press Enter to Confirm", joust.width()/2, 137f,
                Compass.CENTER, .5f, .5f, 0f);
        // Each option is a stretched "display" box 96 px left or right of centre, plus an arrow 4
        // px from centre. The selected side is drawn white and the other grey.
        BogusCore.egl.setColor(select == 0 ? SELECT_COLOR : INACTIVE_COLOR);
        drawTexture(TextureLib.tex("display"), 0f, 
                new V2D(joust.width()/2-96, 121f), Compass.CENTER, 1.75, 1.0, 0.0);
        drawTexture(TextureLib.tex("arrow"), 0f, 
                new V2D(joust.width()/2-4, 121f), Compass.EAST, 1.0, 1.0, 0.0);
        joust.font.setColor(select == 0 ? SELECT_COLOR : INACTIVE_COLOR);
        joust.font.render(BogusCore.egl, "Play Again", joust.width()/2-96, 122f,
                 Compass.CENTER, .5f, .5f, 0f);

        BogusCore.egl.setColor(select == 1 ? SELECT_COLOR : INACTIVE_COLOR);
        drawTexture(TextureLib.tex("display"), 0f,
                new V2D(joust.width()/2+96, 121f), Compass.CENTER, 1.75, 1.0, 0.0);
        drawTexture(TextureLib.tex("arrow"), 0f,
                new V2D(joust.width()/2+4, 121f), Compass.EAST, -1.0, 1.0, 0.0);
        joust.font.setColor(select == 1 ? SELECT_COLOR : INACTIVE_COLOR);
        joust.font.render(BogusCore.egl, "Be a Quitter", joust.width()/2+96, 122f,
                 Compass.CENTER, .5f, .5f, 0f);
    }
}//end class Death
