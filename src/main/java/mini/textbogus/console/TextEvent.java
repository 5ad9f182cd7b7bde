/*
 * Names two outcomes of the text game: dying and quitting.
 */
package mini.textbogus.console;

public enum TextEvent {
	
	DEATH, QUIT

}
