/*
 * Interface with a single hook, infrontShadow, for entities to implement.
 */
package mini.payment;

public interface InfrontShadow{

	void infrontShadow();
}
