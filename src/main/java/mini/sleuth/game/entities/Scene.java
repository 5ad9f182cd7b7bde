/*
 * Background entity at depth just above the minimum whose constructor gives the Borgus a
 * disability check that always returns false.
 */
package mini.sleuth.game.entities;

import mini.owg.MinEntity;
import mini.sleuth.game.entities.placeable.Borgus;

public abstract class Scene extends MinEntity {
	public Scene(Borgus borgus) {
		super(null);
		borgus.setDisability(() -> false);
		setDepth(Integer.MIN_VALUE + 5);
	}
}
