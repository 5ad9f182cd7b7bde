/*
 * Unchecked exception with no data, declared by MinigameBase step as a flow signal.
 */
package bogus.core.flow;

public class ReturnToMapException extends RuntimeException {
	private static final long serialVersionUID = 7248961441171845335L;
}
