// Replaces the waark widget library's value change listener (owg.waark.dataevent.WChangeListener).
package owg.waark.dataevent;

@FunctionalInterface
public interface WChangeListener<T>
{
	public void valueChanged(WChangeEvent<T> e);
}
