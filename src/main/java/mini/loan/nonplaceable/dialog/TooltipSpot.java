/*
 * A clickable region in a dialog layer whose only own behaviour is to report a fixed tooltip
 * string. Its moused, clicked and renderImpl do nothing, so callers such as Status subclass it
 * anonymously to draw content inside the mask.
 */
package mini.loan.nonplaceable.dialog;

import java.awt.geom.Rectangle2D;

import mini.loan.nonplaceable.ClickableEntity;
import mini.loan.nonplaceable.GameStopperDialog;

import owg.util.euclidian.V2D;

public class TooltipSpot extends ClickableEntity
    {
    private final String tooltip;

    public TooltipSpot(final V2D pos, final Rectangle2D.Double mask, final boolean followCamera, final GameStopperDialog dialogLayer, final String tooltip)
        {
        super(pos, mask, followCamera, dialogLayer);

        setDepth(-240);

        this.tooltip = tooltip;
        }
    
    @Override
    public String getTooltip()
        {
        return tooltip;
        }

    @Override
    public boolean isClickable()
        {
        return true;
        }

    @Override
    public void moused()
        {
        }

    @Override
    public void clicked()
        {
        }

    @Override
    public void renderImpl(Moused m)
        {
        }
    }
