/*
 * A countdown that can be set again to a new tick count.
 */
package fenlanix.entity.alarm;

public interface Restartable extends Tickable
{
    Restartable restart(int ticks);
}
