/*
 * Signals a conversation line with a bad prefix, or an empty file.
 */
package mini.pet.scene;

public class MalformedDialogException extends Exception{
	private static final long serialVersionUID = 3471881261126020188L;
}
