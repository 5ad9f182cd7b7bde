// Replaces the waark widget library's value change event (owg.waark.dataevent.WChangeEvent): a widget's value before and after a change.
package owg.waark.dataevent;

public class WChangeEvent<T>
{
	public final Object source;
	public final T oldValue, newValue;
	
	public WChangeEvent(Object source, T oldValue, T newValue)
	{
		this.source = source;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
}
