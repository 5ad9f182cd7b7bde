/*
 * Abstract base for side-panel widgets that edit one PlacedDrawing through one ChangeType. Each
 * instance registers itself as a key listener when built and unregisters on destroy. Keys reach a
 * property only while it is the shop's focused property and the game is not paused. Subclasses
 * supply the height, the Change and the text handling, and applyChange sends getChange to the
 * target's receiveChange.
 */
package mini.ads;

import bogus.userInput.Input;

import fenlanix.deprecated.Entity;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import owg.util.editor2d.entity.Disposable;

public abstract class Property extends Entity
implements KeyListener, Disposable
{
    /**
     * Clickable areas; getMoused reports an index into this array.
     */
    protected final Rectangle[] buttonLocation;
    protected final PlacedDrawing target;
    protected final ChangeType type;

    public Property(double x, double y, PlacedDrawing target, ChangeType type, Rectangle... button)
    {
        super(x, y);
        Input.addKeyListener(this);
        this.buttonLocation = button;
        this.target = target;
        this.type = type;
        setDepth(-1001);
    }

    public void dispose(boolean isGLThread)
    {
        Input.removeKeyListener(this);
    }

    /**
     * Without the dispose call the listener would stay registered with Input and keep receiving
     * keys after the widget is gone.
     */
    public void destroy()
    {
        dispose(true);
        super.destroy();
    }

    public abstract int getHeight(int padding);

    public void applyChange()
    {
        this.target.receiveChange(getChange());
    }

    public abstract Change getChange();

    public boolean isFocused()
    {
        if (Ads.me.shop.focusedProperty == this)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the index of the first button rectangle under the mouse, or -1 when none is.
     */
    public int getMoused()
    {
        for (int i = 0; i < this.buttonLocation.length; i++)
        {
            if (this.buttonLocation[i].contains(Input.mouseX, Input.mouseY))
            {
                return i;
            }

        }

        return -1;
    }

    public abstract void receiveTyped(char c);

    public abstract void backspace();

    public void keyPressed(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    /**
     * A backspace character goes to backspace and every other typed character goes to
     * receiveTyped.
     */
    public void keyTyped(KeyEvent e)
    {
        if ((Ads.me.shop.focusedProperty == this) && (!Ads.me.isPaused()))
            if (e.getKeyChar() != '\b')
            {
                receiveTyped(e.getKeyChar());
            }
            else
                backspace();
    }
}
