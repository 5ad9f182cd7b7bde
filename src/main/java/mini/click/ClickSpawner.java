/*
 * Registers the click minigame: it creates Click instances, describes its single control and ties
 * it to the CLICK world. initialize has to run before play, because it creates the static medal
 * that Bogus awards when the pleading Bogus is clicked.
 */
package mini.click;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class ClickSpawner extends DetailedMinigameSpawner
{
	public static Medal win;
	
	@Override 
	public MinigameBase makeMinigameInstance()
	{
		return new Click();
	}

	@Override 
	protected Controls getControls()
	{
		// Button 1 matches the button number Bogus checks for clicks.
		return new Controls("A classic, remastered in beautiful high definition.", new Button(1, "Click the Bogus"));
	}
	
	@Override 
	public byte[] getCursors()
	{
		return new byte[] { 5 };
	}
	
	@Override
	public World getAssociatedWorld()
	{
		return World.CLICK;
	}
	
	@Override
	protected void initialize(MinigameSpawnerInitializationContext g)
	{
		win = g.medal("A new age clicking experience");
	}
}
