/*
 * Contract for minigames shown as Displayables: each supplies its payout, perfect test and key.
 * The default finish turns these into happiness, a key, an optional unlock scene and the winnings
 * display.
 */
package mini.pet.game;

import mini.pet.Pet;
import mini.pet.displayable.Displayable;
import mini.pet.displayable.DisplayableChangedException;
import mini.pet.displayable.Unlock;
import mini.pet.displayable.Winnings;
import mini.pet.displayable.menu.Menu;
import mini.pet.scene.Scene;

public interface Game extends Displayable
{
	
	public int getWinnings();
	
	public boolean isPerfect();
	
	public String perfectKey();
	
	public boolean keyUnlockScene();
	
	public default void finish() throws DisplayableChangedException
	{
		boolean p = this.isPerfect();
		if (p)
		{
			Pet pp = Pet.instance(Pet.class);
			pp.status.setHappiness((byte) (pp.status.getHappiness() + 1));
			// The key is added only once; later perfect runs only raise happiness and push no
			// unlock scene.
			if (!pp.status.hasKey(this.perfectKey()))
			{
				pp.status.addKey(this.perfectKey());
				if (this.keyUnlockScene())
				{
					Scene unlock = Unlock.makeUnlockScene(pp, this.perfectKey());
					unlock.onEnd = () -> Menu.menuStack.pop().throwChange(false);
					unlock.reset();
					Menu.menuStack.push(unlock);
				}
			}
		}
		// Runs on every finish, perfect or not, after any unlock scene has been pushed.
		Winnings.win(this.getWinnings(), p);
	}
	
	@Override
	public default void throwChange(boolean reset)
	{
		// reset is ignored; the change waits until the "grame on" scene ends, whose onEnd throws
		// the DisplayableChangedException for this game.
		Scene on = Pet.instance(Pet.class).scenes.get("grame on");
		on.onEnd = () -> {
			throw new DisplayableChangedException(this, true);
		};
		on.throwChange(true);
	}
	
}
