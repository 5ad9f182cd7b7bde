/*
 * Goes through every PlaceableEnvironmentEvent in the track's instance list in ascending
 * precedence order. runEventsImmediately rebuilds state: events whose key EventKeys already holds
 * run forward, and all others run inverse. getEventCutscenes gathers cutscenes for events that are
 * due and whose key EventKeys.add accepts.
 */
package mini.track.event;

import bogus.main.BogusMkII;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import mini.track.EventKeys;
import mini.track.Track;
import mini.track.cutscene.CutsceneTask;
import mini.track.placeable.PlaceableEnvironmentEvent;

import owg.util.editor2d.SuperInstanceList;

public final class GlobalEventRunner {

	public static void runEventsImmediately() {
		for (PlaceableEnvironmentEvent placeableEnvironmentEvent : getPlaceableEnvironmentEvents(Track.track().list())) {
			final EnvironmentEvent environmentEvent = placeableEnvironmentEvent.getImmediateEnvironmentEvent();
			try {
				if (EventKeys.has(placeableEnvironmentEvent.key.get())) {
					EnvironmentEventRunner.runImmediately(environmentEvent);
				} else {
					EnvironmentEventRunner.runInverseImmediately(environmentEvent);
				}
			} catch (Exception e) {
				System.err.println("Failed to run " + placeableEnvironmentEvent.getNameWithProperties());
				e.printStackTrace();
			}
		}
	}

	public static Iterable<CutsceneTask> getEventCutscenes() {
		final Collection<CutsceneTask> cutscenes = new ArrayList<>();
		for (PlaceableEnvironmentEvent placeableEnvironmentEvent : getPlaceableEnvironmentEvents(Track.track().list())) {
			final EnvironmentEvent environmentEvent = placeableEnvironmentEvent.getCutsceneEnvironmentEvent();
			final String eventKey = placeableEnvironmentEvent.key.get();
			// In dev mode devForceShouldRun bypasses shouldRun. Because && short-circuits,
			// EventKeys.add is called only for qualifying events, and it must return true for the
			// cutscene to be queued.
			if (((BogusMkII.dev && placeableEnvironmentEvent.devForceShouldRun) || environmentEvent.shouldRun()) && EventKeys.add(eventKey)) {
				cutscenes.add(EnvironmentEventRunner.makeCutscene(environmentEvent));
			}
		}
		return cutscenes;
	}

	private static Iterable<PlaceableEnvironmentEvent> getPlaceableEnvironmentEvents(SuperInstanceList list) {
		// Copying first means the sort leaves the instance list untouched. List.sort is stable, so
		// events with equal precedence keep their list order.
		List<PlaceableEnvironmentEvent> instances = new ArrayList<>(list.getInstances(PlaceableEnvironmentEvent.class));
		instances.sort(Comparator.comparingInt(o -> o.precedence.get()));
		return instances;
	}

	private GlobalEventRunner() {
	}
}
