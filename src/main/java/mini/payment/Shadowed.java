/*
 * Contract for entities that draw their own shadow through shadow().
 */
package mini.payment;

public interface Shadowed {

	void shadow();
}
