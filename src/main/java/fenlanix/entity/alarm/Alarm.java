/*
 * Ticker that, when its countdown reaches zero, passes itself to the callback as a Restartable, so
 * the callback can restart it to repeat.
 */
package fenlanix.entity.alarm;

import fenlanix.entity.FenlanixEntity;

import java.util.function.Consumer;

public class Alarm extends Ticker implements Ringable
{
    private final Consumer<Restartable> event;

    public Alarm(FenlanixEntity entity, Consumer<Restartable> event)
    {
        super(entity);
        this.event = event;
    }

    @Override
    public void ring()
    {
        event.accept(this);
    }
}
