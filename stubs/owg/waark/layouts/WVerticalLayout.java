// Replaces the waark widget library's vertical layout (owg.waark.layouts.WVerticalLayout): a panel's widgets from top to bottom.
package owg.waark.layouts;

import owg.waark.widgets.WPanel;

public class WVerticalLayout extends WLayout
{
	public WVerticalLayout(WPanel panel)
	{
		super(panel, 1);
	}
}
