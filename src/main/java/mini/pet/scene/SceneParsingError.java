/*
 * Reports which style entry failed, by zero-based array index, and why; SUCCESS, marked with index
 * -1, is returned when parsing succeeds.
 */
package mini.pet.scene;

public class SceneParsingError
{
	public static final SceneParsingError SUCCESS = new SceneParsingError(-1, "you shouldnt see this");
	
	private final int lineNumber;
	private final String message;
	
	SceneParsingError(final int lineNumber, final String message)
	{
		this.lineNumber = lineNumber;
		this.message = message;
	}
	@Override
	public String toString()
	{
		return "at line " + lineNumber + ": " + message;
	}
}
