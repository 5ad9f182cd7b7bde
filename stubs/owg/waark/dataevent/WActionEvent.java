// Replaces the waark widget library's action event (owg.waark.dataevent.WActionEvent): a button pressed, a text edited or a frame closed.
package owg.waark.dataevent;

public class WActionEvent
{
	public final Object source;
	
	public WActionEvent(Object source)
	{
		this.source = source;
	}
}
