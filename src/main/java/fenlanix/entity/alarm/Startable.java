/*
 * Begins a countdown of the given length and returns a Restartable.
 */
package fenlanix.entity.alarm;

public interface Startable extends Tickable
{
    Restartable start(int ticks);
}
