/*
 * Queue entry that carries either a value or, when built with the no-argument constructor, a stop
 * marker with a null value.
 */
package fenlanix.util.tex;

final class Signal<T>
{
    public Signal(T value)
    {
        this.value = value;
        this.isStopSignal = false;
    }

    public Signal()
    {
        this.value = null;
        this.isStopSignal = true;
    }

    public final T value;
    public final boolean isStopSignal;
}
