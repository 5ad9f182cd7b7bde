/*
 * Shows the victory banner with an OK button once the island game is won. Construction stops the
 * music, sets Island.me.win and awards the win. Each step tests the mouse against the button mask.
 * It ends the minigame by throwing WinMinigameException when mouse button 1 is released after
 * being held over the button.
 */
package mini.island;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;
import bogus.userInput.Input;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import java.awt.Point;
import java.awt.geom.Rectangle2D;

import mini.owg.MinEntity;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class YouWin extends MinEntity implements Clickable {
    private final Rectangle2D.Double mask;

    public YouWin() {
        super(HMinigame.me.list, new V2D(272, 200));
        // The OK hit area sits at (392,245), 80 by 25, offset from the banner's top-left corner at
        // (272,200).
        mask = new Rectangle2D.Double(pos.x() + 120, pos.y() + 45, 80, 25);
        Audio.stopMusic(0);
        Island.me.win = true;
        this.setDepth(-99);

        IslandSpawner.win.award();
    }

    private final Sprite youWin = new Sprite("youwin", Compass.NORTHWEST),
            ok = new Sprite("ok", Compass.NORTHWEST);

    @Override
    public void render() {
        BogusCore.egl.setColor(ColorF.WHITE);

        youWin.render(0, pos.x(), pos.y());
        // Uses sprite frame 2 while pressed, 1 while hovered and 0 otherwise.
        ok.render(moused ? clicked ? 2 : 1 : 0, mask.x, mask.y);
    }

    @Override
    public Rectangle2D.Double getMask() {
        return mask;
    }

    @Override
    public void mousedEvent() {
        moused = true;
        if (Input.checkButton(1)) clicked = true;
    }

    @Override
    public void step() {
        // Win once the button is released after being pressed on the OK button
        if (clicked && !Input.checkButton(1)) {
            throw new WinMinigameException();
        }
        // The reset must come after the release check, because that check reads clicked from the
        // previous step. Hover and press are then recomputed fresh for this step.
        moused = false;
        clicked = false;
        if (moused(new Point((int) ((Mouse) Island.me.mouse).pos.x(), (int) ((Mouse) Island.me.mouse).pos.y())))
        {
            Island.me.mouse.becomeHand();
            mousedEvent();
        }
    }

    private boolean moused = false;
    private boolean clicked = false;

    @Override
    public void clickedEvent(Mouse m) {

    }
}
