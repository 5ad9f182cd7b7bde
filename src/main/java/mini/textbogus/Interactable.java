package mini.textbogus;

public interface Interactable extends Pattern.NamedPattern {
	
	/**
	 * Executes this interactable with the action of the given sentence.
	 * @return true if the interaction succeeded, false if it did not succeed (e.g. "That didn't work").
	 */
	default boolean execute(TextBogus textBogus, Sentence sentence) {
		// Examining is the only interaction that can succeed by default. Every other action prints
		// a failure line and returns false.
		if (sentence.is(Action.EXAMINE)) {
			String d = getDescription(textBogus.state);
			if (d == null) {
				// getDescription is null only when an override returns null. The default
				// implementation always returns text.
				textBogus.out.println("You try to look at the "+getName().toUpperCase() + ", but fail to find a suitable description.");
				return false;
			} else {
				textBogus.out.println("You examine the " + getName().toUpperCase() + ".");
				textBogus.out.println(d);
				return true;
			}
		} else {
			String reason;
			if (sentence.is(Action.IGNITE)) reason = "it doesn't seem to be made out of flammable materials.";
			else if (sentence.is(Action.HIT)) reason = "nothing happened.";
			else reason = "it didn't work.";
			textBogus.out.println("You tried to "+sentence.toString(true)+", but "+reason);
			return false;
		}
	}
	
	default String getDescription(State state) {
		return "A generic "+getName()+".";
	}

	default boolean hasArticle() {
		return true;
	}
}
