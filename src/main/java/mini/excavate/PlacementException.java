/*
 * A checked exception that only carries a message string.
 */
package mini.excavate;

public class PlacementException extends Exception {

	private static final long serialVersionUID = 3283299000360424333L;

	public PlacementException(String message) {
		super(message);
	}
	
}
