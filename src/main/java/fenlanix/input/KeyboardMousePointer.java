/*
 * Pointer entity driven by keyboard and mouse together. Each beginStep() samples the action keys
 * and moves the position with a keyboard velocity carried between steps. It snaps the position to
 * the scaled mouse position when the mouse moved, then clamps it to the 864 by 486 area.
 * getEdgeState() and getState() read the key flags stored there, so they reflect the last
 * beginStep(). Space and Control act as primary and secondary alongside mouse buttons 1 and 3, and
 * protected hooks let subclasses change keys, scaling or speed, or switch off either input source.
 */
package fenlanix.input;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import java.awt.event.KeyEvent;

import mini.payment.Payment;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;

public class KeyboardMousePointer extends EntityBase implements Pointer {

    /**
     * Previous and current key flags from consecutive beginStep() calls; keyboard edges come from
     * comparing each pair.
     */
    private boolean previousPrimaryKeyDown;
    private boolean primaryKeyDown;
    private boolean previousSecondaryKeyDown;
    private boolean secondaryKeyDown;
    private float previousNormalizedMouseX;
    private float previousNormalizedMouseY;

    private final V2D position = new V2D();
    /**
     * Velocity from the last step, fed back into getScaledKeyboardSpeed as the starting speed.
     */
    private V2D previousKeyboardSpeed = new V2D();

    public KeyboardMousePointer(InstanceList instanceList) {
        super(instanceList, Integer.MAX_VALUE);
        setVisible(false);
    }

    protected boolean shouldApplyKeyboardPosition() {
        return true;
    }

    protected boolean shouldApplyMousePosition() {
        return true;
    }

    protected boolean isPrimaryKeyDown() {
        return Input.checkKey(KeyEvent.VK_SPACE);
    }

    protected boolean isSecondaryKeyDown() {
        return Input.checkKey(KeyEvent.VK_CONTROL);
    }

    protected V2D getKeyboardUnit() {
        return Payment.unitVectorFromKeyInput(KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_LEFT, KeyEvent.VK_DOWN);
    }

    protected V2D getScaledKeyboardSpeed(V2D rawKeyboardUnit, V2D previousKeyboardPosition, V2D previousKeyboardSpeed) {
        // At 60 steps per second topSpeed is 400/60, about 6.67 units per step or 400 units per
        // second, and about 2.2 (0.33 of it) is passed as the acceleration amount.
        double topSpeed = 400.0 / BogusCore.getTargetSPS();
        return previousKeyboardSpeed.accelerateTowards(rawKeyboardUnit.multiply(topSpeed), topSpeed * 0.33);
    }


    /**
     * Also the upper bound of the x clamp in beginStep(), so the mouse mapping and the movement
     * area share one width.
     */
    protected float getMouseXScalar() {
        return 864.0f;
    }

    protected float getMouseYScalar() {
        return 486.0f;
    }

    @Override
    public V2D getPosition() {
        return position;
    }

    // Mouse button ids: 1 is the left button, 3 the right button
    @Override
    public ButtonEdgeState getEdgeState(PointerButton pointerButton) {
        switch (pointerButton) {
            case PRIMARY: {
                // Keyboard edges come from the stored flags and mouse edges from Input, either one
                // is enough to report an edge, and a press is tested before a release.
                if ((!previousPrimaryKeyDown && primaryKeyDown) || Input.checkFrameButton(1))
                    return ButtonEdgeState.JUST_WENT_DOWN;

                if ((previousPrimaryKeyDown && !primaryKeyDown) || Input.checkButtonReleased(1))
                    return ButtonEdgeState.JUST_WENT_UP;

                return ButtonEdgeState.NONE;
            }
            case SECONDARY: {
                if ((!previousSecondaryKeyDown && secondaryKeyDown) || Input.checkFrameButton(3))
                    return ButtonEdgeState.JUST_WENT_DOWN;

                if ((previousSecondaryKeyDown && !secondaryKeyDown) || Input.checkButtonReleased(3))
                    return ButtonEdgeState.JUST_WENT_UP;

                return ButtonEdgeState.NONE;
            }
            default:
                // Reachable only if PointerButton gains a value not handled here.
                throw new IllegalStateException("Unexpected value: " + pointerButton);
        }
    }

    @Override
    public ButtonState getState(PointerButton pointerButton) {
        switch (pointerButton) {
            case PRIMARY: {
                // Down if either the key or the mouse button is held.
                return primaryKeyDown || Input.checkButton(1)
                        ? ButtonState.DOWN
                        : ButtonState.UP;
            }
            case SECONDARY: {
                return secondaryKeyDown || Input.checkButton(3)
                        ? ButtonState.DOWN
                        : ButtonState.UP;
            }
            default:
                throw new IllegalStateException("Unexpected value: " + pointerButton);
        }
    }

    @Override
    public void beginStep() {
        // The flags must shift before new keys are sampled, or previous and current would always
        // match and no keyboard edge would be reported.
        previousPrimaryKeyDown = primaryKeyDown;
        previousSecondaryKeyDown = secondaryKeyDown;

        primaryKeyDown = isPrimaryKeyDown();
        secondaryKeyDown = isSecondaryKeyDown();

        if (shouldApplyKeyboardPosition()) {
            final V2D keyboardUnit = getKeyboardUnit();
            final V2D scaledKeyboardSpeed = getScaledKeyboardSpeed(keyboardUnit, position, previousKeyboardSpeed);

            // Moves by this step's velocity and stores it so the next step accelerates from it.
            position.add(scaledKeyboardSpeed);
            previousKeyboardSpeed.set(scaledKeyboardSpeed);
        }

        // The mouse overrides the position only when its normalized coordinates changed since the
        // last step, so a still mouse doesn't undo keyboard movement; normalized (0.5, 0.5) maps
        // to (432, 243).
        if (shouldApplyMousePosition()
                && (Input.normalizedMouseX != previousNormalizedMouseX
                || Input.normalizedMouseY != previousNormalizedMouseY))
            position.set(
                    Input.normalizedMouseX * getMouseXScalar(),
                    Input.normalizedMouseY * getMouseYScalar());

        // Updated even when mouse input is switched off, so switching it back on doesn't snap the
        // pointer until the mouse actually moves.
        previousNormalizedMouseX = Input.normalizedMouseX;
        previousNormalizedMouseY = Input.normalizedMouseY;

        // Applied after both keyboard and mouse moved the position, keeping it within 0..864 and
        // 0..486 with the default scalars.
        position.x(Calc.limit(position.x(), 0.0, getMouseXScalar()));
        position.y(Calc.limit(position.y(), 0.0, getMouseYScalar()));
    }

    @Override
    public void step() {
    }

    @Override
    public void endStep() {
    }

    @Override
    public void render() {
    }
}
