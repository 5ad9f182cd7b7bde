/*
 * Immutable pairing of a count with the TimeUnit it is measured in.
 */
package fenlanix.util;

import java.util.concurrent.TimeUnit;

public final class TimeSpan
{
    public TimeSpan(long units, TimeUnit timeUnit)
    {
        this.units = units;
        this.timeUnit = timeUnit;
    }

    public final long units;
    public final TimeUnit timeUnit;
}
