/*
 * Contract for things that report whether they can be targeted and can be handed an Item.
 */
package mini.shepherd;

public interface Targetable
{
	boolean isTargetable();
	
	void receiveItem(Item item);
}
