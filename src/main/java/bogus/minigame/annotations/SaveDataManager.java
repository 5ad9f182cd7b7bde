/*
 * Single-method contract for an object whose saved data can be erased.
 */
package bogus.minigame.annotations;

public interface SaveDataManager {
	
	void erase();
	
}
