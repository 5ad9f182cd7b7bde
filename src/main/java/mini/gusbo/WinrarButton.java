/*
 * Win button; creating it also spawns a Verdict. A click awards the medal and throws
 * WinMinigameException to end the minigame.
 */
package mini.gusbo;

import bogus.core.flow.WinMinigameException;

import owg.util.euclidian.V2D;

public class WinrarButton extends Button
{

	public WinrarButton(Gusbo g)
	{
		super(g, new V2D(g.width() * 3 / 4 - 64, g.height() - 32), "winrar");
		new Verdict(new V2D(16, g.height()));
	}

	@Override
	protected void doThing()
	{
		GusboSpawner.win.award();
		throw new WinMinigameException();
	}

}
