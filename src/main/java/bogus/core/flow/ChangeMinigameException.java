/*
 * Unchecked exception carrying the next world, one of the exceptions MinigameBase step declares
 * for switching minigames.
 */
package bogus.core.flow;

import bogus.core.WorldImpl;

public class ChangeMinigameException extends RuntimeException {
	private static final long serialVersionUID = -1911843545716701168L;

	public final WorldImpl next;

	public ChangeMinigameException(WorldImpl next) {
		this.next = next;
	}
}
