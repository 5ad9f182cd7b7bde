/*
 * A clickable thumbnail on the island grid that becomes a full view when clicked. While no cell is
 * being viewed, each cell draws its entities scaled down into its own mask rectangle and lifts by
 * 32 when hovered. Once clicked it becomes grid.viewing, draws at frontRect and passes the mouse
 * to its children through clickStep. Every drawing pass confines the children to the FULL_SIZE
 * rectangle using the stencil buffer. Subclasses add content through renderPreImpl, renderPostImpl
 * and enterEvent. shouldRender pushes a matrix that finishRender must pop, so the two are always
 * used as a pair.
 */
package mini.island;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.Sound;

import java.awt.geom.Rectangle2D;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;

public class Cell extends ClickableEntityGroup implements Clickable {

    public Cell(InstanceList list, java.awt.geom.Rectangle2D.Double mask) {
        super(list);
        this.mask = mask;
        // This is the scale from full size down to thumbnail. For example, a mask half as wide as
        // FULL_SIZE gives x = 0.5.
        smallScale = new V2F((float) (mask.width / Grid.FULL_SIZE.width),
                (float) (mask.height / Grid.FULL_SIZE.height));
    }

    @Override
    public V2D getOffset() {
        return offset;
    }
    /**
     * The offset is shared by every cell. getMouse subtracts it so that child masks are tested in
     * cell-local coordinates while a cell is shown at frontRect.
     */
    private static final V2D offset = new V2D(Grid.frontRect.x, Grid.frontRect.y);
    private final V2F smallScale;
    private final java.awt.geom.Rectangle2D.Double mask;

    @Override
    public java.awt.geom.Rectangle2D.Double getMask() {
        return mask;
    }

    @Override
    public void clickedEvent(Mouse m) {
        Island.me.grid.viewing = this;
        Sound.playPitched("zoomin");
        Island.me.grid.inactive = 3;
        enterEvent();
    }

    public void enterEvent() {
    }

    public void leaveEvent() {
    }
    /**
     * prevMoused holds last step's hover state, so the click sound plays only on the first frame
     * the pointer enters the cell.
     */
    private boolean prevMoused = false;
    private boolean moused;
    private static final int MOUSED_OFFSET_Y = -32;

    @Override
    public void mousedEvent() {
        if (!prevMoused) {
            Sound.playPitched("click");
        }
        moused = true;
    }

    @Override
    public void step() {
        // Children are stepped in every state, but they get mouse input only while this cell is
        // the one being viewed.
        super.step();
        if (Island.me.grid.viewing == this) {
            clickStep(Island.me.mouse);
        }
        prevMoused = moused;
        // moused is cleared after it is copied, so it stays true only if mousedEvent is called
        // again before the next step.
        moused = false;
    }

    /**
     * This returns true after pushing a matrix, and the caller must pop it with finishRender. It
     * returns false when another cell is being viewed, and in that case nothing is pushed.
     */
    protected final boolean shouldRender() {
        if (Island.me.grid.viewing == this) {
            BogusCore.egl.modelviewMatrix().push();
            BogusCore.egl.modelviewMatrix().translated(Grid.frontRect.x, Grid.frontRect.y, 0);
            return true;
        }
        if (Island.me.grid.viewing == null) {
            BogusCore.egl.modelviewMatrix().push();
            BogusCore.egl.modelviewMatrix().translated(mask.x, mask.y, 0);
            BogusCore.egl.modelviewMatrix().scalef(smallScale.x(), smallScale.y(), 1.0f);
            // This lift is applied in the scaled space, so it moves the thumbnail by 32 times
            // smallScale.y on screen.
            if (moused) {
                BogusCore.egl.modelviewMatrix().translated(0, MOUSED_OFFSET_Y, 0);
            }
            return true;
        }
        return false;
    }

    public void renderPreImpl() {
    }

    public void renderPostImpl() {
    }

    @Override
    public final void render() {
        if (shouldRender()) {
            // The lift is undone here, so the blue rectangle stays in the cell's resting place and
            // shows behind the raised thumbnail.
            if (moused) {
                BogusCore.egl.modelviewMatrix().push();
                BogusCore.egl.modelviewMatrix().translated(0, -MOUSED_OFFSET_Y, 0);
                BogusCore.egl.setColor(ColorF.BOGUSBLUE);
                Shape.drawRectangle(Grid.FULL_SIZE);
                BogusCore.egl.modelviewMatrix().pop();
            }
            // The white has an alpha of 0.01, just above the 0.009 threshold. The marking
            // rectangle therefore passes the alpha test while adding almost no visible colour.
            BogusCore.egl.setColor(new ColorF(ColorF.WHITE, 0.01f));
            BogusCore.egl.setAlphaTestEnabled(true);
            BogusCore.egl.setAlphaTestThreshold(0.009f);
            // The stencil is cleared on every render, so marks left by the previous cell do not
            // leak into this one.
            BogusCore.egl.clearStencil(0);
            BogusCore.egl.setStencilTestEnabled(true);
            // Mark the cell area in the stencil buffer, then only draw where it is marked
            BogusCore.egl.setStencilFunc(519, 1, 0xFF);
            BogusCore.egl.setStencilOp(7680, 7680, 7681);
            Shape.drawRectangle(Grid.FULL_SIZE);
            BogusCore.egl.setStencilFunc(514, 1, 0xFF);
            BogusCore.egl.setStencilOp(7680, 7680, 7680);
            // Alpha testing is turned off again before the yellow background and the children are
            // drawn. Their translucent pixels would otherwise be cut away.
            BogusCore.egl.setAlphaTestEnabled(false);
            BogusCore.egl.setColor(Island.YELLOW);
            Shape.drawRectangle(Grid.FULL_SIZE);

            BogusCore.egl.setColor(ColorF.WHITE);
            renderPreImpl();
            super.render();
            renderPostImpl();
            finishRender();
        }
    }

    protected final void finishRender() {
        BogusCore.egl.modelviewMatrix().pop();
        BogusCore.egl.setStencilTestEnabled(false);
    }
}
