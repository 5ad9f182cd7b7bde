/*
 * Callback that receives an event together with the object it came from.
 */
package fenlanix.util;

public interface EventListener<TSource, TEvent> {

    void onEventDispatched(TSource source, TEvent action);

}
