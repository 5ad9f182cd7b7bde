/*
 * Countdown driven by the owning entity's end step. restart registers it as an end-step listener
 * once and sets remainingTicks, and each onEndStep decrements the count and calls ring when it
 * reaches zero. isListening reports false once the count is zero.
 */
package fenlanix.entity.alarm;

import fenlanix.entity.EndStepListener;
import fenlanix.entity.FenlanixEntity;

public class Ticker extends AlarmBase implements EndStepListener
{
    private final FenlanixEntity entity;
    private boolean isRegistered = false;

    public Ticker(FenlanixEntity entity)
    {
        this.entity = entity;
    }

    @Override
    public void stopListening(boolean forced)
    {
        isRegistered = false;
    }

    @Override
    public Restartable restart(int ticks)
    {
        // isRegistered prevents a second registration while it is still listening; stopListening
        // clears it, so a later restart registers again.
        if (!isRegistered)
        {
            entity.addEndStepListener(this);
            isRegistered = true;
        }
        remainingTicks = ticks;

        return this;
    }

    @Override
    public void onEndStep()
    {
        if (remainingTicks <= 0) return;
        // Example: restart(2) rings on the second end step, while a count of 0 or less never
        // rings.
        if (--remainingTicks == 0) ring();
    }

    @Override
    public boolean isListening()
    {
        if (remainingTicks > 0) return true;
        else return false;
    }

    protected void ring()
    {
    }
}
