/*
 * Builds a modal box centred at (432, 243). It holds an optional Messageable graphic on the left,
 * the wrapped message text, and a row of buttons along the bottom. The constructor measures the
 * text, the graphic and the buttons to size the box, works out where the graphic and the text go,
 * and creates one CloseButton per Button. Each of those closes this layer and then runs its
 * action. Rendering stretches the box sprite to the computed size and then draws the graphic and
 * the centred text.
 */
package mini.loan.nonplaceable.dialog;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import java.util.ArrayList;

import mini.loan.LoanGame;
import mini.loan.Messageable;
import mini.loan.nonplaceable.GameStopperDialog;

import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class MessageDialog extends GameStopperDialog {
    private final Messageable messageable;
    private final String message;
    private final Sprite sprite = new Sprite("uglybox");
    private final static float PADDING = 32;
    private final float xscale, yscale;
    private final V2D debitorAt, messageAt;

    public MessageDialog(final String message, final Messageable messageable,
            final Runnable onYes, final Runnable onNo) {
        // Shortcut for a dialog with Yes and No buttons.
        this(message, messageable, new Button(new Sprite("yes"), onYes),
                new Button(new Sprite("no"), onNo));
    }

    public MessageDialog(final String message, final Messageable messageable,
            final Runnable onOk) {
        // Shortcut for a dialog with a single OK button.
        this(message, messageable, new Button(new Sprite("ok"), onOk));
    }

    public MessageDialog(final String message,
            final Messageable messageable, final Button... buttons) {
        super(new V2D(432, 243));
        // Only checked when assertions are enabled.
        assert message != null;
        this.messageable = messageable;
        final TTFFontRenderer font = LoanGame.instance(LoanGame.class).font;
        float debitorFromLeft = 0;
        // Text may use up to 576 units. A graphic takes its own width plus one PADDING from that
        // space.
        float maxTextWidth = 576;
        if (messageable != null) {
            maxTextWidth -= PADDING + messageable.getWidth();
            debitorFromLeft = PADDING + messageable.getWidth() / 2f;
        }
        // Wrap the message if it is wider than the available space
        final float gotTextWidth = font.getStringWidth(message);
        // Text that is already narrow enough is not wrapped, and the width shrinks to fit it. For
        // example, a 200-wide message with no graphic gives maxTextWidth 200.
        if (gotTextWidth > maxTextWidth)
            this.message = font.getConstrainedText(message, maxTextWidth, null);
        else {
            maxTextWidth = gotTextWidth;
            this.message = message;
        }
        float OK_HEIGHT = 0;
        float BUTTONS_WIDTH = 0;
        int countedButtons = 0;
        // OK_HEIGHT ends as the tallest button's height. BUTTONS_WIDTH is the sum of the widths
        // with PADDING between them: two 64-wide buttons give 64+32+64 = 160.
        for (final Button p : buttons) {
            if (p.a.texture.height > OK_HEIGHT)
                OK_HEIGHT = p.a.texture.height;
            if (countedButtons > 0)
                BUTTONS_WIDTH += PADDING;
            BUTTONS_WIDTH += p.a.texture.width;
            countedButtons++;
        }
        // The box is as wide as the wider of the content row and the button row. With no graphic
        // and 200 of text, the content row is 0+200+64 = 264, which beats 160+64 = 224 for the
        // buttons, so the width is 264.
        final float messageWidth = Math.max(
                debitorFromLeft + maxTextWidth + 2 * PADDING
                        + (messageable == null ? 0 : PADDING),
                BUTTONS_WIDTH + 2 * PADDING);
        final float tallest = Math.max(messageable == null ? 0 : messageable.getHeight(),
                font.getStringHeight(this.message));
        // Three paddings: above the content, between the content and the buttons, and below the
        // buttons.
        final float messageHeight = tallest + OK_HEIGHT + 3 * PADDING;
        // Vertical centre of the content row, shared by the graphic and the text so they line up.
        final float debitorAndMessageY = (float)pos.y() - messageHeight / 2 + PADDING
                + tallest / 2f;
        debitorAt = messageable == null ? null : new V2D(
                pos.x() - messageWidth / 2 + PADDING + messageable.getWidth() / 2f,
                debitorAndMessageY);
        // The text is centred in a maxTextWidth-wide region that ends one PADDING inside the box's
        // right edge.
        messageAt = new V2D(
                pos.x() + messageWidth / 2 - PADDING - maxTextWidth / 2f,
                debitorAndMessageY);
        // The scales turn the computed size into factors for a box sprite 128 units across.
        xscale = messageWidth / 128f;
        yscale = messageHeight / 128f;
        final ArrayList<EntityBase> toDestroy = new ArrayList<>();
        toDestroy.add(this);
        // Needs at least one button, since buttons[0] would throw on an empty array. For two
        // 64-wide buttons, the first centre is 432-80+32 = 384 and the next is 384+32+64 = 480.
        double x = 432 - BUTTONS_WIDTH / 2 + buttons[0].a.texture.width / 2;
        for (final Button p : buttons) {
            // Each button sits with its bottom edge one PADDING above the box's bottom. It is
            // drawn at scale 1, is always clickable, has no tooltip, and closes only this layer.
            final CloseButton cb = new CloseButton(
                    new V2D(x,
                            pos.y() + messageHeight / 2 - PADDING
                                    - p.a.texture.height * .5f),
                    p.a, 1, CloseType.LAYER, p.b, null, this, null);
            toDestroy.add(cb);
            x += PADDING + p.a.texture.width;
        }
    }

    @Override
    public void destroyImpl() {
    }

    @Override
    public void renderImpl() {
        BogusCore.egl.setColor(ColorF.WHITE);
        sprite.render(0, pos.x(), pos.y(), xscale, yscale, 0);
        final MatrixStack mv = BogusCore.egl.modelviewMatrix();
        if (messageable != null) {
            // The push and pop around each translate keep the offset from affecting anything drawn
            // later.
            mv.push();
            mv.translated(debitorAt.x(), debitorAt.y() + 32, 0);
            mv.scalef(1.25f, 1.25f, 1);
            messageable.messageRender(mv);
            mv.pop();
        }
        mv.push();
        mv.translated(messageAt.x(), messageAt.y(), 0);
        // The text is drawn at the translated origin with centre alignment, so messageAt is its
        // middle point.
        LoanGame.instance(LoanGame.class).font.render(BogusCore.egl, message, 0, 0, Compass.CENTER);
        mv.pop();
    }
}
