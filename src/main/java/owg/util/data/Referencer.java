package owg.util.data;

/**
 * Holds strong references to objects that others hold only weakly, such as weak property
 * listeners, so they live as long as the referencer.
 */
public interface Referencer {
	/**
	 * Must keep o strongly reachable for as long as this referencer is.
	 */
	public void addReference(Object o);
}
