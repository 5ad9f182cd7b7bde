/*
 * A sprite button that, when clicked, closes its dialog layer, all game stoppers or nothing, as
 * its CloseType says, and then runs an optional action. Its hit rectangle is centred on pos and
 * sized to the sprite texture times scale. For example, a 64x32 texture at scale 2 gives a 128x64
 * box whose corner is at (x-64, y-32). The current mouse state picks the sprite frame when it is
 * drawn.
 */
package mini.loan.nonplaceable.dialog;

import fenlanix.deprecated.Sprite;

import java.awt.geom.Rectangle2D;

import mini.loan.LoanGame;
import mini.loan.nonplaceable.ClickableEntity;
import mini.loan.nonplaceable.GameStopperDialog;
import mini.loan.nonplaceable.Mouse;

import owg.util.euclidian.V2D;

public class CloseButton extends ClickableEntity {
    private final float scale;
    private final Sprite sprite;
    private final Runnable runnable;
    private final Clickability clickability;
    private final String tooltip;
    private final CloseType closeType;

    public CloseButton(final V2D pos, final float scale, final CloseType closeType, final Runnable r,
            final Clickability clickability, final GameStopperDialog layer, final String tooltip) {
        // Uses the game's shared close sprite, so callers only give the position and the
        // behaviour.
        this(pos, LoanGame.instance(LoanGame.class).close, scale, closeType, r, clickability, layer, tooltip);
    }

    public CloseButton(final V2D pos, final Sprite sprite, final float scale, final CloseType closeType,
            final Runnable runnable,
            final Clickability clickability, final GameStopperDialog layer, final String tooltip) {
        super(pos,
                new Rectangle2D.Double(pos.x() - sprite.texture.width / 2f * scale,
                        pos.y() - sprite.texture.height / 2f * scale, sprite.texture.width * scale,
                        sprite.texture.height * scale),
                true, layer);
        this.scale = scale;
        this.sprite = sprite;
        this.closeType = closeType;
        this.runnable = runnable;
        this.clickability = clickability;
        setDepth(-240);
        this.tooltip = tooltip;
    }

    @Override
    public boolean isClickable() {
        // A null clickability means the button is always clickable.
        return clickability == null ? true : clickability.isClickable();
    }

    @Override
    public void clicked() {
        // LAYER closes only when a layer was given. NONE closes nothing. The runnable then runs in
        // every case, after any closing, so it sees the dialog already destroyed.
        if (closeType == CloseType.LAYER && dialogLayer != null) {
            dialogLayer.destroy();
        } else if (closeType == CloseType.ALL) {
            LoanGame.instance().getIndividual(Mouse.class).removeAllGameStoppers();
        }
        if (runnable != null)
            runnable.run();
    }

    @Override
    public void renderImpl(final Moused mouseState) {
        // The ordinal of the mouse state is the frame index, so the sprite's frames must follow
        // the order of the Moused constants.
        sprite.render(mouseState.ordinal(), pos.x(), pos.y(), scale, scale, 0);
    }

    @Override
    public void moused() {
    }

    @Override
    public String getTooltip() {
        return tooltip;
    }
}
