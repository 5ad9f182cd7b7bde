/*
 * Parses one conversation line of the form C:text or F:text into a speaker flag and the text after
 * the colon; F:Hello gives FRIEND and Hello.
 */
package mini.pet.scene;

public class Dialog{
    private static final boolean CHARACTER = true;
    static final boolean FRIEND = false;

    private static final char CHARACTER_MARKER = 'C';
    private static final char FRIEND_MARKER = 'F';
    private static final char SEPARATOR = ':';

    final boolean speaker;
    final String dialog;

    Dialog(String line) throws MalformedDialogException{
	// A missing colon or any other marker letter throws MalformedDialogException.
	if(line.charAt(1) != SEPARATOR){
	    throw new MalformedDialogException();
	}
	char marker = line.charAt(0);

	if(marker == CHARACTER_MARKER){
	    speaker = CHARACTER;
	}else if(marker == FRIEND_MARKER){
	    speaker = FRIEND;
	}else{
	    throw new MalformedDialogException();
	}

	dialog = line.substring(2);
    }
}
