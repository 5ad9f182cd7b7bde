// Replaces the waark widget library's mouse event (owg.waark.inputevent.WMouseEvent): what the mouse did over a widget, at a position relative to the widget.
package owg.waark.inputevent;

public class WMouseEvent
{
	public enum Type
	{
		PRESS, RELEASE, MOVE, DRAG, ENTER, EXIT, WHEEL
	}
	
	public enum Button
	{
		NONE, LEFT, MIDDLE, RIGHT
	}
	
	public final Type type;
	public final Button button;
	public final int x, y;
	/** Wheel notches, positive towards the user. */
	public final int wheelRotation;
	
	public WMouseEvent(Type type, Button button, int x, int y, int wheelRotation)
	{
		this.type = type;
		this.button = button;
		this.x = x;
		this.y = y;
		this.wheelRotation = wheelRotation;
	}
}
