/*
 * Harder CopyCat: the target is built from independent random names, including both colour names,
 * and it pays more and uses frame 1 for the pointer and prompt.
 */
package mini.pet.game;

import mini.pet.Character;
import mini.pet.Pet;

public class CopyCatPlus extends CopyCat
{
	
	@Override
	protected Character toMatch()
	{
		return new Character(
				pet.getRandomName(),
				pet.getRandomName(),
				pet.getRandomName(),
				pet.getRandomName(),
				pet.getRandomName() + " #1",
				pet.getRandomName() + " #2",
				Pet.Outline.NORMAL);
	}
	
	@Override
	protected int subimage()
	{
		return 1;
	}
	
	@Override
	protected int perfectWinnings()
	{
		return 500;
	}
	
	@Override
	protected int multiplier()
	{
		return 35;
	}
	
	@Override
	public String perfectKey()
	{
		return "find mutant completed";
	}
	
	@Override
	public boolean keyUnlockScene()
	{
		return false;
	}
	
	@Override
	protected int mutationSeverity(int score)
	{
		// Never below 1, so at least one decoy always gets HAT_OR_TWO; score 0 gives 3, score 2 or
		// more gives 1.
		return Math.max(1, 3 - score);
	}
	
}
