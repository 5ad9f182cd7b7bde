// Replaces the waark widget library's action listener (owg.waark.dataevent.WActionListener).
package owg.waark.dataevent;

@FunctionalInterface
public interface WActionListener
{
	public void actionPerformed(WActionEvent e);
}
