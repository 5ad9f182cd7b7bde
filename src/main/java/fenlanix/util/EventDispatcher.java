/*
 * Delivers events to a set of listeners and passes each one the dispatcher's fixed source object.
 * Dispatch iterates over a snapshot copy of the set, so listeners may add or remove listeners
 * while an event is being dispatched. Adding the same listener twice has no effect, and
 * addFilteredEventListener wraps a listener so that it only sees events of one type. The main
 * method checks removal and addition during dispatch.
 */
package fenlanix.util;

import java.util.ArrayList;
import java.util.Set;

import owg.util.data.IOrderHashSet;

public class EventDispatcher<TSource, TEvent> {

    private final TSource source;

    private final Set<EventListener<TSource, TEvent>> listeners = new IOrderHashSet<>();

    public EventDispatcher(TSource source) {
        this.source = source;
    }

    public void dispatch(TEvent event)
    {
        // Copying first avoids concurrent modification when a listener changes the set; a listener
        // removed during dispatch still gets the current event if it was in the snapshot, and
        // listeners added during dispatch wait for the next event.
        final ArrayList<EventListener<TSource, TEvent>> asList = new ArrayList<>(listeners);
        for (EventListener<TSource, TEvent> listener : asList) {
            listener.onEventDispatched(source, event);
        }
    }

    public boolean addListener(EventListener<TSource, TEvent> listener) {
        return listeners.add(listener);
    }

    public boolean removeListener(EventListener<TSource, TEvent> listener) {
        return listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public <TEventSub> boolean addFilteredEventListener(Class<TEventSub> filterOn, EventListener<TSource, TEventSub> listener)
    {
        // Each call creates a new wrapper, so passing the original listener to removeListener does
        // not remove it.
        final EventListener<TSource, TEvent> filteredListener = (source, event) -> {
            if (filterOn.isInstance(event)) {
                listener.onEventDispatched(source, filterOn.cast(event));
            }
        };
        return this.addListener(filteredListener);
    }

    public static void main(String[] args) {
        final Object source = new Object();
        final EventDispatcher<Object, Object> t1 = new EventDispatcher<>(source);
        for (int i = 0; i < 2; ++i) {
            t1.addListener(new EventListener<Object, Object>() {
               @Override
               public void onEventDispatched(Object source, Object action){
                   t1.removeListener(this);
               }
            });
        }
        t1.dispatch(new Object());
        assert t1.listeners.isEmpty();
        System.out.println("Safely removes during dispatch.");

        final EventDispatcher<Object, Object> t2 = new EventDispatcher<>(source);
        for (int i = 0; i < 2; ++i) {
            t2.addListener(new EventListener<Object, Object>() {
                @Override
                public void onEventDispatched(Object source, Object action){
                    t2.addListener((a, b) -> System.err.println("Shouldn't print."));
                }
            });
        }
        t2.dispatch(new Object());
        // The two original listeners plus the one each of them added; the added listeners were not
        // in the snapshot, so nothing prints.
        assert t2.listeners.size() == 4;
        System.out.println("Safely adds during dispatch.");
    }

}
