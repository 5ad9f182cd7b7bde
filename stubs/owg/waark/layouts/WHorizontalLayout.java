// Replaces the waark widget library's horizontal layout (owg.waark.layouts.WHorizontalLayout): a panel's widgets from left to right.
package owg.waark.layouts;

import owg.waark.widgets.WPanel;

public class WHorizontalLayout extends WLayout
{
	public WHorizontalLayout(WPanel panel)
	{
		super(panel, 0);
	}
}
