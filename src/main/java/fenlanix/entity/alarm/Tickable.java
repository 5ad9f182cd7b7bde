/*
 * Minimal countdown view: read the ticks left, or cancel it.
 */
package fenlanix.entity.alarm;

public interface Tickable
{
    int getRemainingTicks();
    void abort();
}
