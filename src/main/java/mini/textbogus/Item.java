/*
 * Defines each object the player can carry or examine as an enum constant. Each constant both
 * recognizes its own name in player input and reacts to actions applied to it. The constructor
 * compiles the name and aliases into a pattern. consume matches that pattern against the
 * lowercased command and, on a hit, appends the constant to the sentence's arguments. Constants
 * with special behavior override execute, handle their own actions first, then fall back to the
 * shared execute below, which falls back to the Interactable default. Inventory, goals and
 * counters live in the game state reached through textBogus, so effects persist across commands.
 */
package mini.textbogus;

import java.util.EnumSet;
import java.util.Locale;

public enum Item implements Interactable {

	/**
	 * Description is null, so getDescription yields null; examining prints the player's inventory
	 * instead.
	 */
	INVENTORY(EnumSet.of(Action.INVENTORY), null, "Inventory", "Bag", "Items") {
		@Override
		public boolean execute(TextBogus textBogus, Sentence sentence) {
			if (sentence.is(Action.EXAMINE)) {
				textBogus.printInventory();
				return true;
			}
			return super.execute(textBogus, sentence);
		}
	},
	/**
	 * Same shape as INVENTORY: no description, and examining prints the credits.
	 */
	CREDITS(EnumSet.of(Action.CREDITS), null, "Credits") {
		@Override
		public boolean execute(TextBogus textBogus, Sentence sentence) {
			if (sentence.is(Action.EXAMINE)) {
				textBogus.printCredits();
				return true;
			}
			return super.execute(textBogus, sentence);
		}
	},
	LIGHTER(EnumSet.of(Action.IGNITE, Action.SMOKE), "Good for committing arson", "lighter"){
		@Override
		public boolean execute(TextBogus textBogus, Sentence sentence) {
			// Igniting or smoking the lighter with itself is refused and returns false instead of
			// reaching the shared handling.
			if (sentence.is(Action.IGNITE) || sentence.is(Action.SMOKE)) {
				textBogus.out.println("You tried to use the lighter on itself, but you couldn't make it happen. You feel really stupid for even trying.");
				return false;
			}
			// Break, hit and kill are refused here as well, returning false.
			if(sentence.is(Action.BREAK) || sentence.is(Action.HIT) || sentence.is(Action.KILL)){
				textBogus.out.println("You can't possibly bring yourself to harm your trusty " + name.toUpperCase() + ".");
				return false;
			}
			return super.execute(textBogus, sentence);
		}
	},
	/**
	 * No override, so every action goes straight to the shared execute: eating it kills the player
	 * and taking it follows the generic path.
	 */
	SCREWDRIVER(EnumSet.of(Action.FASTEN, Action.REMOVE), "Good for unscrewing things", "screwdriver"),
	SIGN(EnumSet.of(Action.HIT), "Good for nothing", "No Crossing sign", "signpost", "sign"){
		@Override
		public boolean execute(TextBogus textBogus, Sentence sentence) {
			// Only the sign still standing in the world gets this description; once carried,
			// EXAMINE falls through to the shared handling.
			if(sentence.is(Action.EXAMINE) && !textBogus.state.inventory.contains(this)){
				textBogus.out.println("You examine the " + name.toUpperCase() + ".");
				textBogus.out.println("[img SIGN]");
				textBogus.out.println("You don't like it one bit.");
				return true;
			}
			if(sentence.is(Action.SMOKE)){
				textBogus.out.println("You smoke the "+ name.toUpperCase()+". It has a metallic taste with a hint of paint.");
				return true;
			}
			// Replaces the generic take with its own message but does the same bookkeeping: add to
			// the inventory, remove from the current location. Unlike the shared path it prints no
			// warning when the sign was not listed there.
			if (sentence.is(Action.TAKE)){
				if (textBogus.state.inventory.contains(this)) {
					textBogus.out.println(name.toUpperCase() + " is already in your inventory. There is no need to take it.");
					return false;
				}
				textBogus.out.println("[img SIGN]");
				textBogus.out.println("You rip the " + name.toUpperCase() + " out of the ground.");
				textBogus.state.inventory.add(this);
				textBogus.state.currentLocation.things.remove(this);
				return true;
			}
			return super.execute(textBogus, sentence);
		}
	},
	CROWBAR(EnumSet.of(Action.BREAK), "Good for breaking things open", "crowbar"){
		public boolean execute(TextBogus textBogus, Sentence sentence) {
			// Only adds a picture before the generic take, which still does the duplicate check
			// and the inventory move.
			if(sentence.is(Action.TAKE)){
			textBogus.out.println("[img CROWBAR]");
		}
		return super.execute(textBogus, sentence);
			}
	},
	GRASS_STRAW(EnumSet.noneOf(Action.class), "Good for nothing", "grass straw", "grass", "straw"){
		@Override
		public boolean execute(TextBogus textBogus, Sentence sentence) {
			// Smoking records the SMOKE_GRASS goal and uses up the straw, as burning and eating
			// also do.
			if(sentence.is(Action.SMOKE)){
				textBogus.out.println("You smoked the " + name.toUpperCase() + ". It burned quite quickly and was not very fulfilling.");
				textBogus.state.goals.add(Goal.SMOKE_GRASS);
				textBogus.state.inventory.remove(this);
				return true;
			}
			if(sentence.is(Action.IGNITE)){
				textBogus.out.println("You burned the " + name.toUpperCase() + " and it disappears in a flash.");
				textBogus.state.inventory.remove(this);
				return true;
			}
			if(sentence.is(Action.EAT)){
				// The hairball goal works as a first-time flag: the first eat adds it and prints
				// the hairball line, and later eats only print the taste.
				if(textBogus.state.goals.contains(Goal.EMIT_HAIRBALL)){
					textBogus.out.println("You eat the " + name.toUpperCase() + ". It tastes like grass.");
				}else {
					textBogus.out.println("You eat the " + name.toUpperCase() + " and you cough up a hairball.");
					textBogus.state.goals.add(Goal.EMIT_HAIRBALL);
				}
				textBogus.state.inventory.remove(this);
				return true;
			}
			return super.execute(textBogus, sentence);
		}
	},
	BODY(EnumSet.noneOf(Action.class), null, "body", "self", "bogus", "bogus body", "bogus' body", "fur"){
		// The key for a counter kept in the game state. Eating and smoking share it, so it counts
		// both and caps total fur consumption at three.
		CounterInfo furCounter = new CounterInfo("consumedFur", "Smoked or ate fur ", " times");

		@Override
		public boolean execute(TextBogus textBogus, Sentence sentence) {
			if(sentence.is(Action.KILL)){
				textBogus.out.println("You killed yourself!");
				textBogus.die();
				return true;
			}
			if(sentence.is(Action.EAT)){
				// Values 0, 1 and 2 each print a stage and add one; at 3 the fur is gone. Example:
				// eat, smoke, eat moves the counter 0 to 1 to 2 to 3, the last step printing the
				// entirety line, and any later eat or smoke is refused.
				if(textBogus.state.getCounterValue(furCounter) < 3){
					int f = textBogus.state.getCounterValue(furCounter);
					if(f == 0){
						textBogus.out.println("You take a small nibble out of your fur. It's not very tasty but you sincerely hope that its nutritional value outweighs the flavor. Fur levels are at 99%.");
					}else if(f == 1){
						textBogus.out.println("You take a larger bite out of your fur. You're starting to get accustomed to the taste. Fur levels are at 75%.");
					}else {
						textBogus.out.println("You eat the entirety of your fur, dooming you to a dreadful winter! Fur levels are at 0%.");
					}
					textBogus.state.modifyCounter(furCounter, 1);
					return true;
				}else {
					textBogus.out.println("You have no fur left to eat...");
					return false;
				}
			}
			// While any fur remains (counter below 3), setting yourself alight is fatal; once all
			// fur is consumed, it is refused and returns false.
			if(sentence.is(Action.IGNITE)){
				if(textBogus.state.getCounterValue(furCounter) < 3){
					textBogus.out.println("You set yourself on fire. You find that your fur burns exceptionally well, and you subsequently burn to death.");
					textBogus.die();
					return true;
				}else {
					textBogus.out.println("You attempt to set yourself on fire, but you find that without your fur, you do not burn well at all.");
					return false;
				}
			}
			if(sentence.is(Action.SMOKE)){
				if(textBogus.state.getCounterValue(furCounter) < 3){
					int f = textBogus.state.getCounterValue(furCounter);
					if(f == 0){
						textBogus.out.println("You rip off some of your fur and smoke it. It's great. Fur levels are at 99%.");
					}else if(f == 1){
						textBogus.out.println("You rip off some more of your fur and smoke it. Fur levels are at 75%.");
					}else {
						textBogus.out.println("You smoke the entirety of your fur, dooming you to a dreadful winter! Fur levels are at 0%.");
					}
					textBogus.state.modifyCounter(furCounter, 1);
					return true;
				}else {
					textBogus.out.println("You have no fur left to smoke...");
					return false;
				}
			}
			return super.execute(textBogus, sentence);
		}
	},
	PAPER_NOTE(EnumSet.noneOf(Action.class), "A paper note which reads \"8061\"", "paper note",
"paper", "note"){
		// Shown when the note is smoked, burned or eaten while the OPEN_LOCKER goal is not yet in
		// the state.
		public static final String REMORSE = "You briefly consider the possibility that you just screwed yourself over by destroying valuable info" +
				"rmation, then forget about the whole thing.";
		@Override
		public boolean execute(TextBogus textBogus, Sentence sentence) {
			if(sentence.is(Action.EXAMINE)){
				textBogus.out.println("You examine the paper note.");
				textBogus.out.println("[img PAPER_NOTE]");
				textBogus.out.println("It has the numbers \"8061\" on it. What could they mean???");
				return true;
			}
			if(sentence.is(Action.SMOKE)){
				textBogus.out.println("You attempted to smoke the " + name.toUpperCase() + ", but it burned too quickly.");
				if(!textBogus.state.goals.contains(Goal.OPEN_LOCKER)) {
					textBogus.out.println(REMORSE);
				}
				textBogus.state.inventory.remove(this);
				return true;
			}
			if(sentence.is(Action.IGNITE)){
				textBogus.out.println("You burned the " + name.toUpperCase() + ".");
				if(!textBogus.state.goals.contains(Goal.OPEN_LOCKER)) {
					textBogus.out.println(REMORSE);
				}
				textBogus.state.inventory.remove(this);
				return true;
			}
			if(sentence.is(Action.EAT)){
				textBogus.out.println("You eat the " + name.toUpperCase() + ". It tastes like paper with a hint of worm food.");
				if(!textBogus.state.goals.contains(Goal.OPEN_LOCKER)) {
					textBogus.out.println(REMORSE);
				}
				return true;
			}
			return super.execute(textBogus, sentence);
		}
	},
	WORM_FOOD(EnumSet.noneOf(Action.class), "Good for nothing", "worm food"){
		@Override
		public boolean execute(TextBogus textBogus, Sentence sentence) {
			if(sentence.is(Action.SMOKE) || sentence.is(Action.EAT)) {
				// One branch serves both verbs, with the printed verb chosen from the action.
				// Either verb records CONSUME_WORM_FOOD and removes the item.
				textBogus.out.println("You " + (sentence.is(Action.EAT) ? "eat" : "smoke") + " the " + name.toUpperCase() + ".");
				textBogus.state.goals.add(Goal.CONSUME_WORM_FOOD);
				textBogus.state.inventory.remove(this);
				return true;
			}
			if(sentence.is(Action.IGNITE)){
				textBogus.out.println("The " + name.toUpperCase() + " goes up in flames.");
				textBogus.state.inventory.remove(this);
				return true;
			}
			return super.execute(textBogus, sentence);
		}
	};

	/**
	 * Display name, also returned by toString and used uppercased in the messages.
	 */
	public String name;
	private Pattern pattern;
	/**
	 * Null for INVENTORY, CREDITS and BODY, in which case getDescription returns null.
	 */
	public String description;
	public EnumSet<Action> actions;

	/**
	 * aliases may be empty; the name is placed first in the match list, so it is tried before any
	 * alias.
	 */
	private Item(EnumSet<Action> actions, String description, String name, String... aliases){
		this.actions = actions;
		this.description = description;
		this.name = name;
		String[] allNames = new String[1 + aliases.length];
		allNames[0] = name;
		System.arraycopy(aliases, 0, allNames, 1, aliases.length);
		// Mandatoryness 1 with two parts makes the leading "the" optional and the name mandatory.
		// Example: "the grass straw" consumes "the", then matches "grass straw" (listed before
		// "grass"), leaving an empty remainder.
		pattern = new Pattern.CombinationPattern(1, new String[] { "the" }, allNames);
	}

	@Override
	public String toString(){
		return name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String consume(State currentState, Sentence sentence, String lowerCaseTrimStr) {
		// The remainder is the text following the matched words, or null if the name did not
		// match. Only a match records this item as an argument.
		String mod = pattern.consume(currentState, sentence, lowerCaseTrimStr);
		if(mod != null){
			sentence.args.add(this);
		}
		return mod;
	}

	@Override
	public String getDescription(State state) {
		if(description == null){
			return null;
		}
		// Example: SCREWDRIVER gives "It is good for unscrewing things."; the fixed English locale
		// keeps the lowercasing independent of the platform default.
		return "It is " + description.toLowerCase(Locale.ENGLISH) + ".";
	}

	@Override
	public boolean execute(TextBogus textBogus, Sentence sentence) {
		// Shared fallback for every constant: eating anything not handled earlier kills the
		// player.
		if(sentence.is(Action.EAT)){
			textBogus.out.println("You eat the " + name.toUpperCase() + 
					" and it gets stuck in your throat. As you choke to death you can't help but think that this wasn't one of your best ideas.");
			textBogus.die();
			return true;
		}
		if(sentence.is(Action.REMOVE)){
			textBogus.out.println("You consider discarding " + name.toUpperCase() + ", but it might still be useful. Or it " +
					"might not. Who knows?");
			return false;
		}
		// A duplicate take is refused with false; otherwise the item moves from the current
		// location's things into the inventory.
		if(sentence.is(Action.TAKE)){
			if (textBogus.state.inventory.contains(this)) {
				textBogus.out.println(name.toUpperCase() + " is already in your inventory. There is no need to take it.");
				return false;
			}
			textBogus.out.println("You take the " + (name.toUpperCase()) + ".");
			textBogus.state.inventory.add(this);
			boolean b = textBogus.state.currentLocation.things.remove(this);
			// The item was taken even though the location did not list it. A stack trace is
			// printed as a warning, not thrown, and the take still returns true.
			if(!b){
				new Throwable("Warning: Took " + this + ", but it was not found in the place " + textBogus.state.currentLocation).printStackTrace();
			}
			return true;
		}
		return Interactable.super.execute(textBogus, sentence);
	}

}
