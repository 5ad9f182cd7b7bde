/*
 * Health bar contract: setHealth forwards to setHealthImpl, and getHealthUnit gives health as a
 * fraction of maximum, for example 30 of 120 gives 0.25.
 */
package mini.bossmulti;

import owg.util.euclidian.V2F;

public interface Hurtable {
	V2F getHealthbarOrigin();

	default void setHealth(float health) {
		setHealthImpl(health);
	}
	void setHealthImpl(float health);
	float getHealth();
	float getMaxHealth();

	default float getWidth() { return 48; }
	default float getHeight() { return 12; }
	default float getHealthUnit() { return getHealth() / getMaxHealth(); }
}
