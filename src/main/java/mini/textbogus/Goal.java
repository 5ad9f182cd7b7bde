/*
 * Lists the achievements a player can earn, each carrying a past-tense line describing it.
 */
package mini.textbogus;

/**
 * Represents possible goals for the player to do or discover.
 */
public enum Goal {
	REMEMBER_OBJECTIVE ("Remembered what you were doing"),
	REMOVE_PAINTING("Tore down the ugly painting"), 
	SMOKE_GRASS ("Smoked a grass straw"),
	BREAK_OPEN_MANSION ("Broke open Borgus' mansion"),
	BREAK_OPEN_TOOLSHED ("Broke open the toolshed"),
	BURN_TOOLSHED ("Burned down the toolshed"),
	OPEN_LOCKER ("Opened the locker"),
	EMIT_HAIRBALL ("Coughed up a hairball"),
	OPEN_FRIDGE ("Left the fridge open"),
	CONSUME_WORM_FOOD ("Smoked or ate worm food"),
	TAKE_PAPER_NOTE ("Took the paper note"),
	LOOK_AT_TRAFFIC ("Saw bogus in traffic");
		
	/**
	 * Human-readable past-tense line for the goal, e.g. "Opened the locker".
	 */
	public String description;

	private Goal(String description) {
		this.description = description;
	}
}
