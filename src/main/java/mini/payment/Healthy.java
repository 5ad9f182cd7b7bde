/*
 * Reports current and maximum health. getHealthPercent returns their float ratio, so 30 of 60
 * gives 0.5.
 */
package mini.payment;

public interface Healthy{

	int getHealth();

	int getMaxHealth();

	default float getHealthPercent(){
		return getHealth() / (float) getMaxHealth();
	}
}
