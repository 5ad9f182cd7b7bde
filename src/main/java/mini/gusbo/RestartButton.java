/*
 * Bottom-left button that replaces any complaint with a new one and recreates both puzzle pieces.
 */
package mini.gusbo;

import owg.util.euclidian.V2D;

public class RestartButton extends Button
{

	public RestartButton(Gusbo g)
	{
		super(g, new V2D(0, g.height()), "restart");
	}

	@Override
	protected void doThing()
	{
		if (g.complaint != null)
			g.complaint.destroy();
		g.complaint = new Complaint(g);
		g.restart();
	}

}
