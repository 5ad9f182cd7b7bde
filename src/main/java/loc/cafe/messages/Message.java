/*
 * Base for on-screen messages. It draws at a fixed depth, plays a confirm sound when destroyed,
 * and turns each step into one update call carrying the mouse position and the frame's pressed and
 * released state of mouse button 1. Because the step hooks are final, subclasses implement only
 * update and render.
 */
package loc.cafe.messages;

import audio.Audio;

import bogus.userInput.Input;

import java.awt.Point;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;

public abstract class Message extends EntityBase implements Ephemeral {

    protected static final float LEFT_ADJUST = -128;
    protected static final float TOP         = -10;

    protected final V2D pos;

    public Message(InstanceList list, V2D pos) {
        super(list);
        setDepth(-1099);
        this.pos = pos;
    }

    @Override
    public void destroy() {
        super.destroy();
        Audio.play("confirm", null, 1, null, 1);
    }

    @Override
    public final void beginStep() { }

    @Override
    public final void step() {
        update(new Point(Input.mouseX, Input.mouseY),
               Input.checkFrameButton(1),
               Input.checkButtonReleased(1));
    }

    @Override
    public final void endStep() { }

    protected abstract void update(Point mouse, boolean framePressed, boolean frameReleased);
}
