/*
 * Unchecked exception with no data, declared by MinigameBase step as a flow signal.
 */
package bogus.core.flow;

public class WinMinigameException extends RuntimeException {
	private static final long serialVersionUID = 2937507003146651897L;
}
