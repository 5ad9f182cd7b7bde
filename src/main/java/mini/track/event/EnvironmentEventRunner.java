/*
 * Runs environment events either at once or as cutscenes. Immediate runs pass an EventContext that
 * maps create and destroy straight onto entity revival and destruction, with no effects. The
 * inverse run swaps the two and reports isInverse, so the same event undoes itself. Cutscene runs
 * hand the event the EventScriptCutsceneTask's own context instead.
 */
package mini.track.event;

import mini.track.Track;
import mini.track.cutscene.CutsceneTask;
import mini.track.cutscene.EventScriptCutsceneTask;
import mini.track.util.VariantIterator;

import owg.util.editor2d.EntityBase;

public final class EnvironmentEventRunner {

	public static void runImmediately(EnvironmentEvent environmentEvent) {
		environmentEvent.run(new EventContext() {
			@Override
			public void create(Object entityBase) {
				// Only entities that are already destroyed are revived, and live ones are left as
				// they are.
				VariantIterator.forEach(EntityBase.class, entityBase, EnvironmentEventRunner::reviveIfDestroyed);
			}

			@Override
			public void destroy(Object entityBase) {
				VariantIterator.forEach(EntityBase.class, entityBase, EntityBase::destroy);
			}
		});
	}

	public static void runInverseImmediately(EnvironmentEvent environmentEvent) {
		environmentEvent.run(new EventContext() {
			@Override
			public void create(Object entityBase) {
				VariantIterator.forEach(EntityBase.class, entityBase, EntityBase::destroy);
			}

			@Override
			public void destroy(Object entityBase) {
				VariantIterator.forEach(EntityBase.class, entityBase, EnvironmentEventRunner::reviveIfDestroyed);
			}

			@Override
			public boolean isInverse() {
				return true;
			}
		});
	}

	private static void reviveIfDestroyed(EntityBase entityBase) {
		if (entityBase.isDestroyed()) {
			entityBase.revive();
		}
	}

	public static CutsceneTask makeCutscene(EnvironmentEvent environmentEvent) {
		return new EventScriptCutsceneTask(
				(context) -> {
					// Pauses 15 before the event and 30 after it, through context.sleep.
					context.sleep(15);
					environmentEvent.run(context);
					context.sleep(30);
				},
				Track.track().list()
		);
	}

	private EnvironmentEventRunner() {
	}
}
