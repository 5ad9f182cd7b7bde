/*
 * Matches the player's text against held items, trying each inventory item in iteration order and
 * returning the remainder from the first that matches, or null when none does or the inventory is
 * empty.
 */
package mini.textbogus;

import java.util.Iterator;
import java.util.Set;

public class InventoryPattern implements SentencePattern {
		@Override
		public String consume(State currentState,Sentence sentence, String lowerCaseTrimStr) {
			Set<Item> inventory = currentState.inventory;
			Iterator<Item> iterator = inventory.iterator();
			String mod;
			do {
				if (!iterator.hasNext()) return null;
				Item item = iterator.next();
				mod = item.consume(currentState,sentence, lowerCaseTrimStr);
			} while (mod == null);
			return mod;
		}
	}
