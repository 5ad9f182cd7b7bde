/*
 * A square arrow button that is drawn rotated by its angle. When clicked, it plays a positive or
 * negative sound based on that angle and then runs its action.
 */
package mini.loan.nonplaceable.dialog;

import fenlanix.deprecated.Sound;

import java.awt.geom.Rectangle2D;

import mini.loan.LoanGame;
import mini.loan.nonplaceable.ClickableEntity;
import mini.loan.nonplaceable.GameStopperDialog;

import owg.util.euclidian.V2D;

public class DirectionalButton extends ClickableEntity {
    /**
     * Angles are in radians, a quarter turn apart, and are passed straight to the sprite rotation.
     */
    public static final float UP = 0, LEFT = (float)Math.PI / 2,
            DOWN = (float)Math.PI, RIGHT = (float)Math.PI * 1.5f;
    private final float scale, angle;
    private final Runnable onClick;
    private final Clickability clickability;

    public DirectionalButton(final V2D pos, final float scale, final float angle,
            final Runnable onClick, final Clickability clickability,
            final GameStopperDialog layer) {
        // The hit box is 64*scale square and centred on pos, so it needs no change when the sprite
        // is rotated.
        super(pos, new Rectangle2D.Double(pos.x() - 32f * scale, pos.y() - 32f * scale,
                64f * scale, 64f * scale), true, layer);
        this.scale = scale; this.angle = angle;
        this.onClick = onClick;
        this.clickability = clickability;
        setDepth(-240);
    }

    @Override
    public boolean isClickable() {
        return clickability == null ?
                true : clickability.isClickable();
    }

    @Override
    public void clicked() {
        // The angle is compared exactly, so only UP or RIGHT give the positive sound. LEFT, DOWN
        // and any other angle give the negative one.
        if (angle == 0 || angle == RIGHT)
            Sound.playPitched("positive");
        else Sound.playPitched("negative");
        // onClick is called without a null check, so it must be non-null.
        onClick.run();
    }

    @Override
    public void renderImpl(final Moused m) {
        // The mouse state's ordinal picks the frame of the game's shared arrow sprite, which is
        // rotated by angle.
        LoanGame.instance(LoanGame.class).directionalButton
                .render(m.ordinal(), pos.x(), pos.y(), scale, scale, angle);
    }

    @Override
    public void moused() {
    }

    @Override
    public String getTooltip() { return null; }
}
