/*
 * Common price accessor, implemented by food and item properties.
 */
package mini.pet.props;

public interface Priced {
	public int getPrice();
}
