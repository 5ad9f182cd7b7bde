/*
 * Revives or destroys an entity and adds effects only when it is visible. Create plays a sound
 * and, for a WorldEntrance, posts a notification with that world's minimap icon. Destroy explodes
 * the entity and plays a sound.
 */
package mini.track.event;

import audio.Audio;

import mini.track.Minimap;
import mini.track.fx.Exploder;
import mini.track.placeable.WorldEntrance;

import owg.util.editor2d.EntityBase;

import world.Notification;

public final class EventFx {

	public static void create(EntityBase entityBase) {
		entityBase.revive();
		if (!entityBase.isVisible()) {
			return;
		}
		Audio.play("environment create", null, 0.9, null, 1);
		if (entityBase instanceof WorldEntrance) {
			new Notification(Minimap.getWorldIconTex(((WorldEntrance) entityBase).world.get()), "New grame", null, 5000);
		}
	}

	public static void destroy(EntityBase entityBase) {
		entityBase.destroy();
		if (!entityBase.isVisible()) {
			return;
		}
		Exploder.explode(entityBase);
		Audio.play("environment destroy", null, 0.9, null, 1);
	}

	private EventFx() {
	}
}
