/*
 * Shared countdown state for alarms: remainingTicks starts at zero, abort clears it, and start
 * simply calls the subclass's restart.
 */
package fenlanix.entity.alarm;

public abstract class AlarmBase implements Startable, Restartable
{
    protected int remainingTicks = 0;

    public int getRemainingTicks()
    {
        return remainingTicks;
    }

    public void abort()
    {
        remainingTicks = 0;
    }

    @Override
    public Restartable start(int ticks)
    {
        return restart(ticks);
    }
}
