/*
 * Powered editor entities that announce on and off changes. dispatchPower first sends an Event to
 * the source's listeners, then calls onFresh or offFresh on each Powerable. It adds toggledFresh
 * except during initialization.
 */
package mini.bossmulti;

import fenlanix.util.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Link;
import owg.util.euclidian.V2F;

public interface PowerSource extends Placeable2D, Startable2D {

	enum Status {
		ON, OFF;
	}
	
	class Event {
		public final Status status;
		public final boolean initializing;
		
		/**
		 * Private, so events are only made inside this interface, by dispatchPower.
		 */
		private Event(Status status, boolean initializing) {
			this.status = status;
			this.initializing = initializing;
		}
	}
	
	/**
	 * Collects the owner of each link reached by iterating the given link, cast to Powerable.
	 */
	static List<Powerable> makePowerableList(Link<? extends PowerSource, ? extends Powerable> link) {
		List<Powerable> result = new ArrayList<>();
		for (Link<?, ?> l : link)
			result.add((Powerable) l.getOwner());
		return result;
	}
	
	EventDispatcher<PowerSource, Event> getEventDispatcher();
	
	Iterable<Powerable> getPowerables();
	
	default void dispatchPower(boolean powered, boolean initializing) {
		final EventDispatcher<PowerSource, Event> events = getEventDispatcher();
		final Event event = new Event(powered ? Status.ON : Status.OFF, initializing);
		events.dispatch(event);
		dispatchPower(getPowerables(), powered, initializing);
	}
	
	static void dispatchPower(Iterable<Powerable> powerables, boolean powered, boolean initializing) {
		for (Powerable p : powerables) {
			if (powered)
				p.onFresh(initializing);
			else
				p.offFresh(initializing);
			// Setting the initial power state does not count as a toggle, so toggledFresh is
			// skipped for it.
			if (!initializing)
				p.toggledFresh();
		}
	}
	
	V2F getPowerOutletPos();
	
}
