/*
 * A clickable labeled rectangle: step moves it between neutral, hover, pressed and disabled from
 * the mouse, and the listener fires when an armed press is released over it. render draws nothing;
 * its owner must call renderFromDraw to draw it.
 */
package loc.dmv;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.HMinigame;

import java.awt.geom.Rectangle2D;

import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;

public class Button extends EntityBase {

    private static enum State {

        /**
         * Each state has a face color, an outline and text color, and the offset of a shadow
         * rectangle; the pressed and disabled states shift the shadow up and left so the face
         * looks sunk.
         */
        NEUTRAL(new ColorF("#E5E5E5"), new ColorF("#545454"), new V2D(2, 2)),
        OVER(new ColorF("#F7F7F7"), new ColorF("#777777"), new V2D(2, 2)),
        CLICKED(new ColorF("#727272"), new ColorF("#E5E5E5"), new V2D(-2, -2)),
        DISABLED(new ColorF("#E2E2E2"), new ColorF("#CCCCCC"), new V2D(-2, -2)),
        ;

        private final ColorF face;
        private final ColorF cetera;
        private final V2D backDraw;

        State(final ColorF face, final ColorF cetera, final V2D backDraw) {
            this.face = face;
            this.cetera = cetera;
            this.backDraw = backDraw;
        }

        public void render(final String display, final Rectangle2D.Double mask,
                           final V2F center) {
            // The shadow is drawn first and the face over it at the unshifted mask.
            final Rectangle2D.Double adjusted = new Rectangle2D.Double(mask.x + backDraw.x(),
                    mask.y + backDraw.y(), mask.width, mask.height);
            BogusCore.egl.setColor(cetera);
            Shape.drawRectangle(adjusted);
            BogusCore.egl.setColor(face);
            Shape.drawRectangle(mask);
            DMV.me.font.setColor(cetera);
            DMV.me.font.render(BogusCore.egl, display, center.x(), center.y(), Compass.CENTER);
        }
    }

    private State state = State.NEUTRAL;
    private final ButtonListener listener;

    private final Rectangle2D.Double mask;
    private final V2F center;
    private final String display;
    private boolean disabled = false;

    public Button(final double x, final double y, final double w, final double h,
                  final String display, final ButtonListener listener) {
        super(HMinigame.me.getList());
        setDepth(-1);
        mask = new Rectangle2D.Double(x, y, w, h);
        // The label center sits 2 units below the rectangle's center.
        center = new V2F((float) mask.getCenterX(), (float) mask.getCenterY() + 2f);
        this.display = display;
        this.listener = listener;
    }

    public void setDisabled(final boolean disabled) {
        // State changes only when the flag changes, so repeating the same value keeps the current
        // state.
        if (disabled != this.disabled) {
            this.disabled = disabled;
            this.state = disabled ? State.DISABLED : State.NEUTRAL;
        }
    }

    @Override
    public void beginStep() {

    }

    @Override
    public void step() {
        // While disabled, input is ignored and the state stays DISABLED.
        if (disabled)
            return;

        if (mask.contains(Input.mouseX, Input.mouseY)) {
            if (Input.checkButton(1)) {
                // Only a press that began over the button (state OVER, or pressed this frame) arms
                // the click.
                if (state != State.NEUTRAL || Input.checkFrameButton(1))
                    state = State.CLICKED;
            } else {
                // A release while CLICKED fires the listener once; the state then becomes OVER, so
                // it does not repeat.
                if (state == State.CLICKED && listener != null) {
                    listener.clicked(this);
                    // The listener may disable the button; returning here keeps DISABLED instead
                    // of overwriting it with OVER.
                    if (disabled)
                        return;
                }
                state = State.OVER;
            }
        } else {
            // Leaving the rectangle drops an armed press, so releasing outside fires nothing.
            state = State.NEUTRAL;
        }
    }

    @Override
    public void endStep() {

    }

    @Override
    public void render() {

    }

    public void renderFromDraw() {
        state.render(display, mask, center);
    }
}
