/*
 * Callback run when a countdown finishes; Alarm implements it.
 */
package fenlanix.entity.alarm;

public interface Ringable
{
    void ring();
}
